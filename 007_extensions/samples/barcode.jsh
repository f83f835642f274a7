// Run from 007_extensions: jshell --class-path target/classes:$(cat target/cp.txt) samples/barcode.jsh
// Encoder writes a QR code turned left and a Code 128 barcode as PNG files; Decoder reads them back.
import com.zaldavan.sword.extensions.barcode.*;
new Encoder(BarcodeFormat.QR_CODE, "UTF-8").setRotation(Encoder.Rotation.TURN_LEFT).encode("Sword 二维条码", "target/sample-qr.png");
new Encoder(BarcodeFormat.CODE_128, "UTF-8", 400, 120).encode("SWORD-007", "target/sample-code128.png");
System.out.println("target/sample-qr.png: " + new Decoder("UTF-8").decode("target/sample-qr.png"));
System.out.println("target/sample-code128.png: " + new Decoder().decode("target/sample-code128.png"));
/exit
