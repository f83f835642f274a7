/*
 * Draws a BitMatrix into an RGB image turned a quarter turn to the left, so the image is as wide
 * as the matrix is tall.
 */
package com.zaldavan.sword.extensions.barcode;

import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;

class TurnLeft implements Encoder.BarCodeImageDrow {

    @Override
    public BufferedImage drow(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        BufferedImage image = new BufferedImage(height, width, BufferedImage.TYPE_INT_RGB);
        for (int x = 0, y = width - 1; x < matrix.getWidth(); x++, y--) {
            for (int y2 = 0; y2 < matrix.getHeight(); y2++) {
                // Module (x, y2) lands at (y2, width-1-x); in a 3-wide matrix, (0, 1) goes to (1,
                // 2).
                image.setRGB(y2, y, matrix.get(x, y2) ? BLACK : WHITE);
            }
        }
        return image;
    }
}
