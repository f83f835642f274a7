/*
 * Writes one PDF_417 barcode image, plus four copies with each rotation setting, from Base64 text.
 * It then decodes the first image and prints the recovered text.
 */
package com.zaldavan.sword.extensions.barcode;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.utils.SwordSecurityUtils;

public class BarcodeDemo {

    public static void main(String[] args) throws SwordBaseCheckedException {
        String imgFile = "d:/barcode.png";

        String contents = "a二维条码测试b";
        // Base64 turns the mixed-script text into plain ASCII before encoding. getBytes here and
        // new String below both use the platform default charset, so the two must match.
        contents = SwordSecurityUtils.encodeBase64(contents.getBytes());
        new Encoder((byte) 7, "UTF-8", 300, 300).encode(contents, "d:/barcode.png");

        new Encoder((byte) 7, "UTF-8", 300, 300).setRotation(Encoder.Rotation.TURN_NONE).encode(contents,
                "d:/barcode_none.png");
        new Encoder((byte) 7, "UTF-8", 300, 300).setRotation(Encoder.Rotation.TURN_RIGHT).encode(contents,
                "d:/barcode_right.png");
        new Encoder((byte) 7, "UTF-8", 300, 300).setRotation(Encoder.Rotation.TURN_OVER).encode(contents,
                "d:/barcode_over.png");
        new Encoder((byte) 7, "UTF-8", 300, 300).setRotation(Encoder.Rotation.TURN_LEFT).encode(contents,
                "d:/barcode_left.png");

        // Reads back the unrotated file. The decoded text is still Base64 and is reversed before
        // printing.
        contents = new Decoder().decode("d:/barcode.png");
        System.out.println(new String(SwordSecurityUtils.decodeBase64(contents.getBytes())));
    }
}
