/*
 * Renders a ZXing BitMatrix into a BufferedImage, rotated by one of the drawer classes, and writes
 * it through ImageIO to a file or a stream.
 */
package com.zaldavan.sword.extensions.barcode;

import com.zaldavan.sword.extensions.barcode.Encoder.Rotation;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

final class ImageWriter {

    public static BufferedImage toBufferedImage(BitMatrix matrix, Rotation rotation) {
        // Null and TURN_NONE both draw the image unrotated. The final else does the same for any
        // enum value not listed.
        if (rotation == null || rotation == Rotation.TURN_NONE) {
            return new NotTrun().drow(matrix);
        } else if (rotation == Rotation.TURN_LEFT) {
            return new TurnLeft().drow(matrix);
        } else if (rotation == Rotation.TURN_RIGHT) {
            return new TurnRight().drow(matrix);
        } else if (rotation == Rotation.TURN_OVER) {
            return new TurnOver().drow(matrix);
        } else {
            return new NotTrun().drow(matrix);
        }
    }

    public static void writeToFile(BitMatrix matrix, String format, File file, Rotation rotation) throws IOException {
        BufferedImage image = toBufferedImage(matrix, rotation);
        // ImageIO.write returns false, rather than throwing, when no writer handles the format
        // name. That case is turned into an IOException here.
        if (!ImageIO.write(image, format, file)) {
            throw new IOException("无法生成格式为" + format + "的图形文件" + file);
        }
    }

    public static void writeToStream(BitMatrix matrix, String format, OutputStream stream, Rotation rotation)
            throws IOException {
        BufferedImage image = toBufferedImage(matrix, rotation);
        if (!ImageIO.write(image, format, stream)) {
            throw new IOException("无法生成格式为" + format + "的图形");
        }
    }
}
