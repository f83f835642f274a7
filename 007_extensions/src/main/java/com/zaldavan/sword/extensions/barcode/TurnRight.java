/*
 * Draws a ZXing BitMatrix into an RGB image turned a quarter clockwise, so a w-by-h matrix gives
 * an h-by-w image.
 */
package com.zaldavan.sword.extensions.barcode;

import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;

/**
 * 将条码矩阵顺时针旋转90度绘制
 */
class TurnRight implements Encoder.BarCodeImageDrow{

	@Override
	public BufferedImage drow(BitMatrix matrix) {
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		BufferedImage image = new BufferedImage(h, w, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			int d = h-1;
			for (int y = 0; y < h; y++) {
				// Module (x, y) lands at column h-1-y, row x; with h = 3, y = 0 goes to column 2.
				image.setRGB(d, x, matrix.get(x, y) ? -16777216 : -1);
				d--;
			}
		}
		
		return image;
	}

	
}
