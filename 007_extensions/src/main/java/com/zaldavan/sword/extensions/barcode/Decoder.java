/*
 * Reads a barcode image from a file, byte array or stream and returns the text ZXing finds in it.
 * The two convenience overloads supply a stream and delegate to decode(InputStream, boolean). That
 * method reads the image, binarizes it, lets MultiFormatReader try the formats it supports, and
 * wraps every failure in SwordBaseCheckedException.
 */
package com.zaldavan.sword.extensions.barcode;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * 条形码解析器
 */
public class Decoder {

    /** 字符编码 */
    private String charSet = "GBK";

    /**
     * Keeps the GBK default, which is passed to ZXing as the character-set hint when decoding text
     * bytes.
     */
    public Decoder() {
    }

    public Decoder(String charSet) {
        this.charSet = charSet;
    }

    /**
     * 从文件中读取条形码数据并解析其中的数据
     * @param imgFile 条形码图形文件
     * @return 条形码中的文本
     * @throws SwordBaseCheckedException
     */
    public String decode(String imgFile) throws SwordBaseCheckedException {
        FileInputStream fis = null;
        File f = new File(imgFile);
        // Checked up front so that a missing file gives a message naming the path. The stream
        // opened next is closed by the delegate, because autoClose is true.
        if (!f.exists()) {
            throw new SwordBaseCheckedException("条形码数据文件不存在:" + imgFile);
        }
        try {
            fis = new FileInputStream(f);
        } catch (FileNotFoundException e) {
        }
        return this.decode(fis, true);
    }

    /**
     * 从字节数组中读取条形码数据并解析其中的数据
     * @param imgData 条形码图形数据
     * @return 条形码中的文本
     * @throws SwordBaseCheckedException
     */
    public String decode(byte[] imgData) throws SwordBaseCheckedException {
        // autoClose is false here because a ByteArrayInputStream holds no system resource.
        return this.decode(new ByteArrayInputStream(imgData), false);
    }

    /**
     * 从字节输入流中读取条形码数据并解析其中的数据
     * @param is 条形码数据
     * @param autoClose 在读取结束时是否自动关闭字节输入流
     * @return 条形码中的文本
     * @throws SwordBaseCheckedException
     */
    public String decode(InputStream is, boolean autoClose) throws SwordBaseCheckedException {
        try {
            BufferedImage image = ImageIO.read(is);
            // ImageIO.read returns null when no installed reader recognises the data. Throwing
            // here sends that case through the same wrapping catch below.
            if (image == null) {
                throw new Exception("读取图型文件失败");
            }
            Map<DecodeHintType, Comparable<?>> hints = new HashMap<DecodeHintType, Comparable<?>>(2);
            hints.put(DecodeHintType.CHARACTER_SET, this.charSet);
            LuminanceSource source = new BufferedImageLuminanceSource(image);
            // HybridBinarizer turns the grey-level image into the black-and-white bitmap that the
            // readers need.
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            Reader reader = new MultiFormatReader();
            Result result = reader.decode(bitmap, hints);
            return result.getText();
        } catch (Exception ex) {
            SwordBaseCheckedException e = new SwordBaseCheckedException("解析条形码信息时发生错误:" + ex.getMessage(), ex
                    .getCause());
            e.setStackTrace(ex.getStackTrace());
            throw e;
        } finally {
            // Closes only a stream the caller handed over with autoClose. A failure to close is
            // wrapped the same way.
            if (autoClose && is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    SwordBaseCheckedException e = new SwordBaseCheckedException("关闭条形码数据流时发生错误:" + ex.getMessage(),
                            ex.getCause());
                    e.setStackTrace(ex.getStackTrace());
                    throw e;
                }
            }
        }
    }
}
