/*
 * Maps the extension's own byte codes for barcode types onto ZXing's BarcodeFormat enum. convert
 * is package-private, so outside code works only with the byte codes. Encoder calls convert in its
 * constructor, so an unknown code fails when the Encoder is built rather than at encode time.
 */
package com.zaldavan.sword.extensions.barcode;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * 条件格式
 */
public final class BarcodeFormat {

    /**
     * EAN-8，Electronic Article Number，欧洲物品编码（条形码的一种），EAN的缩短版。
     */
    public static final byte EAN_8 = 0;
    /**
     * EAN-13
     */
    public static final byte EAN_13 = 1;
    /**
     * UPC-A，Universal Product Code，统一产品代码（条形码的一种）。
     */
    public static final byte UPC_A = 2;
    /**
     * QR Code，Quick Response Code，快速响应矩阵图码（2D条形码的一种，中国是两维条码），由数字、字母和汉字组成。
     */
    public static final byte QR_CODE = 3;
    /**
     * CODE 39
     */
    public static final byte CODE_39 = 4;
    /**
     * CODE 128，由一个起始符、数据和校验字符组成。
     */
    public static final byte CODE_128 = 5;
    /**
     * ITF，Interleaved Two of Five bar code（Dense Interleaved 2of5），交叉25条码（条形码的一种），常用于储运码，下游物流包装箱。由偶数个数字组成。
     */
    public static final byte ITF = 6;
    /**
     * PDF417，二维条码的一种，名字的意思是：每一符号字符都由4个条和4个空共17个模块构成。
     */
    public static final byte PDF_417 = 7;
    /**
     * Codabar，库德巴条码。
     */
    public static final byte CODABAR = 8;
    /**
     * Data Matrix，二维矩阵条码，主要用于电子、汽车行业零件的标识。
     */
    public static final byte DATA_MATRIX = 9;
    /**
     * Aztec Code，二维条码的一种。
     */
    public static final byte AZTEC = 10;
    /**
     * Code 93，类似于Code 39的条码，它是为提高条码的密度而产生的。
     */
    public static final byte CODE_93 = 11;
    /**
     * MaxiCode，二维条码的一种。用于包裹自动化分拣。
     */
    public static final byte MAXICODE = 12;
    /**
     * DataBarCode 14
     */
    public static final byte RSS_14 = 13;
    /**
     * DataBarExpanded
     */
    public static final byte RSS_EXPANDED = 14;

    /**
     * UPC-E，缩短版的UPC码，用0压缩UPC码。
     */
    public static final byte UPC_E = 15;
    /**
     * UPC/EAN 2 digits
     */
    public static final byte UPC_EAN_EXTENSION = 16;

    /**
     * A switch over every constant above, codes 0 through 16, each returning the ZXing value of
     * the same name. A new constant also needs a case here, or convert rejects it.
     */
    static com.google.zxing.BarcodeFormat convert(byte format) throws SwordBaseCheckedException {
        switch (format) {
          case EAN_8:
            return com.google.zxing.BarcodeFormat.EAN_8;
          case EAN_13:
            return com.google.zxing.BarcodeFormat.EAN_13;
          case UPC_A:
            return com.google.zxing.BarcodeFormat.UPC_A;
          case QR_CODE:
            return com.google.zxing.BarcodeFormat.QR_CODE;
          case CODE_39:
            return com.google.zxing.BarcodeFormat.CODE_39;
          case CODE_128:
            return com.google.zxing.BarcodeFormat.CODE_128;
          case ITF:
            return com.google.zxing.BarcodeFormat.ITF;
          case PDF_417:
            return com.google.zxing.BarcodeFormat.PDF_417;
          case CODABAR:
            return com.google.zxing.BarcodeFormat.CODABAR;
          case DATA_MATRIX:
            return com.google.zxing.BarcodeFormat.DATA_MATRIX;
          case AZTEC:
            return com.google.zxing.BarcodeFormat.AZTEC;
          case CODE_93:
            return com.google.zxing.BarcodeFormat.CODE_93;
          case MAXICODE:
            return com.google.zxing.BarcodeFormat.MAXICODE;
          case RSS_14:
            return com.google.zxing.BarcodeFormat.RSS_14;
          case RSS_EXPANDED:
            return com.google.zxing.BarcodeFormat.RSS_EXPANDED;
          case UPC_E:
            return com.google.zxing.BarcodeFormat.UPC_E;
          case UPC_EAN_EXTENSION:
            return com.google.zxing.BarcodeFormat.UPC_EAN_EXTENSION;
          // Any other byte, such as 17 or -1, is rejected with a checked exception whose message
          // contains the value. A code that converts here can still fail later if ZXing has no
          // writer for that format; that failure surfaces in Encoder.encode.
          default:
            throw new SwordBaseCheckedException("不支持条件格式:" + format);
        }
    }
}
