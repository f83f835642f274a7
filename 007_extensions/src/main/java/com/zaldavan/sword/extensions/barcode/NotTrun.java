/*
 * Draws a ZXing BitMatrix into an RGB image of the same size, one pixel per module, set cells
 * BLACK and clear cells WHITE, with no rotation.
 */
package com.zaldavan.sword.extensions.barcode;

import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;

/**
 * 不旋转，按条码矩阵原样绘制
 */
class NotTrun implements Encoder.BarCodeImageDrow {

    @Override
    public BufferedImage drow(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // get(x, y) takes column then row, as setRGB does, so the image keeps the matrix's
                // orientation.
                image.setRGB(x, y, matrix.get(x, y) ? BLACK : WHITE);
            }
        }
        return image;
    }
}
