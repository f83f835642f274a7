/*
 * Turns text into a barcode image. The constructor fixes the format, charset and size. Every
 * encode overload funnels into encode(String, String, OutputStream, boolean), which builds a ZXing
 * BitMatrix and hands it to ImageWriter together with the optional rotation. The overloads differ
 * only in the image format (png unless named or taken from a file extension), the target (a byte
 * array, a file or a stream), and whether the stream is closed afterwards. Rotation is the one
 * mutable setting, and it is set through the chaining setRotation.
 */
package com.zaldavan.sword.extensions.barcode;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 条形码生成器
 */
public class Encoder {

    /**
     * 默认生成条形码图形的宽度，单位为像素
     */
    public static final int DEFAULT_WIDTH = 300;
    /**
     * 默认生成条形码图形的高度，单位为像素
     */
    public static final int DEFAULT_HEIGHT = 300;

    /** 条形码格式 */
    private final com.google.zxing.BarcodeFormat format;
    /** 输入文本编码 */
    private final String charSet;
    /** 指定生成图像的宽度 */
    private final int width;
    /** 指定生成图像的高度 */
    private final int height;
    /**
     * Null until setRotation is called; ImageWriter treats null as TURN_NONE.
     */
    private Rotation rotation;

    /**
     * Implemented by the drawer classes that copy a BitMatrix into an RGB image. BLACK and WHITE
     * are opaque ARGB values for set and unset modules.
     */
    interface BarCodeImageDrow {

        public static final int BLACK = 0xFF000000;
        public static final int WHITE = 0xFFFFFFFF;

        BufferedImage drow(BitMatrix matrix);
    }

    /**
     * Selects which way ImageWriter turns the drawn image. TURN_LEFT swaps the output's width and
     * height.
     */
    public static enum Rotation {
        TURN_NONE, TURN_LEFT, TURN_RIGHT, TURN_OVER
    }

    /**
     * 默认二维条码的格式和和文本编码，QR_CODE GBK
     * @throws SwordBaseCheckedException 
     */
    public Encoder() throws SwordBaseCheckedException {
        this(BarcodeFormat.QR_CODE);
    }

    /**
     * 默认文本编码 GBK
     * @param format
     * @throws SwordBaseCheckedException 
     */
    public Encoder(byte format) throws SwordBaseCheckedException {
        this(format, "GBK");
    }

    /**
     * 使用默认的图形大小
     * @param format
     * @throws SwordBaseCheckedException 
     */
    public Encoder(byte format, String charSet) throws SwordBaseCheckedException {
        this(format, charSet, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * @param format 条形码格式，只能是{@link BarcodeFormat}以内的数值
     * @param charSet 生成条形码时图形文件的编码
     * @param width 条形码图形的宽度
     * @param height 条形码图形的高度
     * @throws SwordBaseCheckedException 
     */
    public Encoder(byte format, String charSet, int width, int height) throws SwordBaseCheckedException {
        // convert runs first and throws for an unknown code, so an Encoder is never created with
        // an invalid format.
        this.format = BarcodeFormat.convert(format);
        this.charSet = charSet;
        this.width = width;
        this.height = height;
    }

    /**
     * 按照已经制定好的条形码格式和图像大小等参数生成条形码数据，并以png格式的字节数组返回
     * @param contents 条形码数据
     * @return 条形码图形数据
     * @throws SwordBaseCheckedException
     */
    public byte[] encode(String contents) throws SwordBaseCheckedException {
        // Writes PNG into an in-memory buffer that starts at 5 KB and grows as needed, so there is
        // no stream to close.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024 * 5);
        encode(contents, "png", baos, false);
        return baos.toByteArray();
    }

    /**
     * 按照已经制定好的条形码格式和图像大小等参数生成条形码数据，并将其保存到指定的文件内
     * @param contents 条形码数据
     * @param imgPath 条形码图形存放位置
     * @throws SwordBaseCheckedException
     */
    public void encode(String contents, String imgPath) throws SwordBaseCheckedException {
        try {
            // The image format is the text after the last dot, so "d:/barcode_left.png" gives
            // "png". A path with no dot gives lastIndexOf -1, so the whole path becomes the format
            // name and ImageIO finds no writer for it.
            String formatName = imgPath.substring(imgPath.lastIndexOf(".") + 1);
            // The new file stream is owned by this method, so autoClose is true.
            encode(contents, formatName, new FileOutputStream(new File(imgPath)), true);
        } catch (FileNotFoundException e) {
            SwordBaseCheckedException ex = new SwordBaseCheckedException("创建条形码图形文件时发生错误:" + e.getMessage());
            ex.setStackTrace(e.getStackTrace());
            throw ex;
        }
    }

    /**
     * 按照已经制定好的条形码格式和图像大小等参数生成条形码数据，并将其保存到指定的输出流内
     * 默认为png
     * @param contents 条形码数据
     * @param os 条形码数据输出流
     * @throws SwordBaseCheckedException
     */
    public void encode(String contents, OutputStream os) throws SwordBaseCheckedException {
        this.encode(contents, "png", os, true);
    }

    /**
     * 按照已经制定好的条形码格式和图像大小等参数生成条形码数据，并将其保存到指定的输出流内
     * @param contents 条形码数据
     * @param imgFormat 条形码图像格式
     * @param os 条形码数据输出流
     * @throws SwordBaseCheckedException
     */
    public void encode(String contents, String imgFormat, OutputStream os) throws SwordBaseCheckedException {
        this.encode(contents, imgFormat, os, true);
    }

    /**
     * 按照已经制定好的条形码格式和图像大小等参数封装条形码数据，并将其保存到指定的输出流内
     * 默认的条形码图形格式为png
     * @param contents 条形码数据
     * @param os 条形码数据输出流
     * @param autoClose 在生成条形码完成后，是否自动关闭字节输出流
     * @throws SwordBaseCheckedException
     */
    public void encode(String contents, OutputStream os, boolean autoClose) throws SwordBaseCheckedException {
        this.encode(contents, "png", os, autoClose);
    }

    /**
     * 按照已经制定好的条形码格式和图像大小等参数封装条形码数据，并将其保存到指定的输出流内
     * @param contents 条形码数据
     * @param imgFormat 条形码图像格式
     * @param os 条形码数据输出流
     * @param autoClose 在生成条形码完成后，是否自动关闭字节输出流
     * @throws SwordBaseCheckedException
     */
    public void encode(String contents, String imgFormat, OutputStream os, boolean autoClose)
            throws SwordBaseCheckedException {
        Map<EncodeHintType, Comparable<?>> hints = new HashMap<EncodeHintType, Comparable<?>>(2);
        // Level L is the lowest QR error-correction level.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        hints.put(EncodeHintType.CHARACTER_SET, this.charSet);
        try {
            // ZXing picks the writer for this.format. Its exceptions, and ImageWriter's
            // IOException for an unknown image format, are rewrapped below with the original stack
            // trace.
            BitMatrix bitMatrix = new MultiFormatWriter().encode(contents, this.format, this.width, this.height, hints);
            // Lowercased so that mixed case such as "Png" taken from a file name still matches a
            // registered writer name.
            ImageWriter.writeToStream(bitMatrix, imgFormat.toLowerCase(), os, this.rotation);
        } catch (Exception ex) {
            SwordBaseCheckedException e = new SwordBaseCheckedException("生成条形码图形时发生错误:" + ex.getMessage());
            e.setStackTrace(ex.getStackTrace());
            throw e;
        } finally {
            // Runs after success or failure, so a stream this call owns is closed even when
            // encoding throws.
            if (autoClose) {
                try {
                    os.close();
                } catch (IOException ex) {
                    SwordBaseCheckedException e = new SwordBaseCheckedException("关闭输出流时发生错误:" + ex.getMessage());
                    e.setStackTrace(ex.getStackTrace());
                    throw e;
                }
            }
        }
    }

    public static int getDefaultWidth() {
        return DEFAULT_WIDTH;
    }

    public static int getDefaultHeight() {
        return DEFAULT_HEIGHT;
    }

    public String getCharSet() {
        return charSet;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Rotation getRotation() {
        return rotation;
    }

    /**
     * Returns this so that a rotation can be chained onto construction, as in new
     * Encoder(...).setRotation(...).encode(...).
     */
    public Encoder setRotation(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }
}
