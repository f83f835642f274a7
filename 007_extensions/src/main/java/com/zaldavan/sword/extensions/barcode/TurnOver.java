/*
 * Draws a BitMatrix into an RGB image of the same size turned half a turn, so it appears upside
 * down and mirrored left to right.
 */
package com.zaldavan.sword.extensions.barcode;

import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;

class TurnOver implements Encoder.BarCodeImageDrow {

    @Override
    public BufferedImage drow(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0, x2 = width - 1; x < matrix.getWidth(); x++, x2--) {
            for (int y = 0, y2 = height - 1; y < matrix.getHeight(); y++, y2--) {
                // Module (x, y) lands at (width-1-x, height-1-y); in a 300x300 matrix, (0, 0) goes
                // to (299, 299).
                image.setRGB(x2, y2, matrix.get(x, y) ? BLACK : WHITE);
            }
        }
        return image;
    }

}
