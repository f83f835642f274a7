/*
 * Round-trips barcodes through Encoder and Decoder. Each parameter row encodes one format in every
 * Rotation to a PNG file and a GIF stream, checks the image size, checks that both outputs agree
 * and decodes them back. Other tests cover the default encoder, formats that fail, and missing or
 * blank images. quarterTurn and png are helpers that rotate an image back and turn it into bytes
 * for Decoder.
 */
package com.zaldavan.sword.extensions.barcode;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Encoder writes a barcode of each format ZXing 3.5.3 can write, in each rotation; Decoder reads it back. */
class BarcodeTest {

    /**
     * Static, so one temporary directory serves every test and parameter row; file names carry
     * format and rotation to stay distinct.
     */
    @TempDir
    static Path dir;

    /** format, contents, text read back, 2D (rotations readable as they are); UPC-E is read back at width 400 */
    @ParameterizedTest
    @CsvSource({
            "0,  1234567,          12345670,         false",
            "1,  123456789012,     1234567890128,    false",
            "2,  12345678901,      123456789012,     false",
            "3,  Sword 二维条码,   Sword 二维条码,   true",
            "4,  SWORD-39,         SWORD-39,         false",
            "5,  Sword-128,        Sword-128,        false",
            "6,  123456,           123456,           false",
            "8,  A40156B,          40156,            false",
            "9,  Sword DataMatrix, Sword DataMatrix, true",
            "11, SWORD-93,         SWORD-93,         false",
            "15, 0425261,          04252614,         false" })
    void eachRotationIsWrittenToAFileAndAStreamAndReadBack(byte format, String contents, String read, boolean twoD) throws Exception {
        int width = format == BarcodeFormat.UPC_E ? 400 : Encoder.DEFAULT_WIDTH;
        for (Encoder.Rotation rotation : Encoder.Rotation.values()) {
            Encoder encoder = new Encoder(format, "UTF-8", width, Encoder.DEFAULT_HEIGHT).setRotation(rotation);
            String file = dir.resolve("barcode-" + format + "-" + rotation + ".png").toString();
            encoder.encode(contents, file);
            BufferedImage image = ImageIO.read(new File(file));
            boolean quarterTurn = rotation == Encoder.Rotation.TURN_LEFT || rotation == Encoder.Rotation.TURN_RIGHT;
            // A quarter turn swaps the sides: with TURN_LEFT the PNG is DEFAULT_HEIGHT wide,
            // otherwise it keeps the requested width.
            assertEquals(quarterTurn ? Encoder.DEFAULT_HEIGHT : width, image.getWidth());

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The same encoder writes to a GIF stream; comparing the centre pixel with the PNG
            // shows both outputs draw the same image.
            encoder.encode(contents, "gif", stream, false);
            BufferedImage fromStream = ImageIO.read(new ByteArrayInputStream(stream.toByteArray()));
            assertEquals(image.getRGB(image.getWidth() / 2, image.getHeight() / 2), fromStream.getRGB(image.getWidth() / 2, image.getHeight() / 2));

            Decoder decoder = new Decoder("UTF-8");
            // 2D symbols decode in any orientation and 1D ones only when not turned a quarter;
            // otherwise the image is turned back, clockwise for TURN_LEFT.
            if (twoD || !quarterTurn) {
                assertEquals(read, decoder.decode(file), rotation.toString());
                assertEquals(read, decoder.decode(stream.toByteArray()), rotation.toString());
            } else {
                // a 1D reader scans rows only: turned back a quarter, the image is the unrotated one
                assertEquals(read, decoder.decode(png(quarterTurn(image, rotation == Encoder.Rotation.TURN_LEFT))), rotation.toString());
            }
        }
        // no rotation set draws as TURN_NONE
        assertArrayEquals(new Encoder(format, "UTF-8", width, Encoder.DEFAULT_HEIGHT).encode(contents),
                new Encoder(format, "UTF-8", width, Encoder.DEFAULT_HEIGHT).setRotation(Encoder.Rotation.TURN_NONE).encode(contents));
    }

    @Test
    void defaultEncoderWritesAGbkQrCodeToAStreamItCloses() throws Exception {
        File file = dir.resolve("default.png").toFile();
        FileOutputStream out = new FileOutputStream(file);
        // The two-argument encode closes the stream, so the later write throws IOException.
        new Encoder().encode("a二维条码测试b", out);
        assertThrows(java.io.IOException.class, () -> out.write(0));
        // Both no-argument constructors are used, so the default charset and format of Encoder and
        // Decoder must match for the Chinese text to come back.
        assertEquals("a二维条码测试b", new Decoder().decode(file.getPath()));
        assertEquals(Encoder.DEFAULT_WIDTH, ImageIO.read(file).getWidth());
    }

    /** ZXing 3.5.3 has no writer for these; PDF417 and Aztec read the error-correction hint as a number, and Encoder passes QR's level L. */
    @ParameterizedTest
    @CsvSource({ "7, 'For input string: \"L\"'", "10, 'For input string: \"L\"'", "12, No encoder available for format MAXICODE",
            "13, No encoder available for format RSS_14", "14, No encoder available for format RSS_EXPANDED",
            "16, No encoder available for format UPC_EAN_EXTENSION" })
    void formatsZXingCannotWriteWithThisEncoderFail(byte format, String message) {
        // The failure arrives wrapped in SwordBaseCheckedException; only the end of its message is
        // checked, taken from the ZXing or number-parsing error beneath.
        SwordBaseCheckedException ex = assertThrows(SwordBaseCheckedException.class, () -> new Encoder(format, "UTF-8").encode("12345"));
        assertTrue(ex.getMessage().endsWith(message), ex.getMessage());
        // Code 17 is rejected by the constructor itself, before any encoding.
        assertThrows(SwordBaseCheckedException.class, () -> new Encoder((byte) 17));
    }

    @Test
    void missingFileOrNoBarcodeFails() throws Exception {
        // A missing file fails up front with its own message, before any decoding.
        assertTrue(assertThrows(SwordBaseCheckedException.class, () -> new Decoder().decode(dir.resolve("none.png").toString())).getMessage()
                .contains("条形码数据文件不存在"));
        // A new TYPE_INT_RGB image is all black, so it holds no barcode and decoding fails.
        BufferedImage blank = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
        assertTrue(assertThrows(SwordBaseCheckedException.class, () -> new Decoder().decode(png(blank))).getMessage()
                .contains("解析条形码信息时发生错误"));
    }

    /**
     * Rotates by 90 degrees into an image of swapped size; clockwise sends (x, y) to (h-1-y, x),
     * so in a 4-wide, 2-high image the top-left (0,0) lands at (1,0), the top-right of the 2-wide
     * result.
     */
    static BufferedImage quarterTurn(BufferedImage image, boolean clockwise) {
        BufferedImage turned = new BufferedImage(image.getHeight(), image.getWidth(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (clockwise) {
                    turned.setRGB(image.getHeight() - 1 - y, x, image.getRGB(x, y));
                } else {
                    // Counter-clockwise sends (x, y) to (y, w-1-x): the same (0,0) lands at (0,3),
                    // the bottom-left.
                    turned.setRGB(y, image.getWidth() - 1 - x, image.getRGB(x, y));
                }
            }
        }
        return turned;
    }

    /**
     * PNG bytes let the byte-array decode path read images built in memory.
     */
    static byte[] png(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
