// Run from 007_extensions (XSDValidator finds xsd.zip on the class path, in target/classes): jshell --class-path target/classes:$(cat target/cp.txt) samples/validate.jsh
// Checks the sample vouchers against TAXML_SAMPLE_V1.0.xsd in xsd.zip: the first passes, the second fails.
import com.zaldavan.sword.extensions.xmloperation.xml.XSDValidator;
import java.nio.file.*;
for (String f : new String[] { "samples/xml/TAXML_SAMPLE.xml", "samples/xml/TAXML_SAMPLE-invalid.xml" }) {
    try {
        XSDValidator.validateXMLByXSD(false, "TAXML_SAMPLE_V1.0.xsd", Files.readString(Path.of(f)));
        System.out.println(f + ": valid");
    } catch (Exception ex) {
        System.out.println(f + ": " + ex.getMessage());
    }
}
/exit
