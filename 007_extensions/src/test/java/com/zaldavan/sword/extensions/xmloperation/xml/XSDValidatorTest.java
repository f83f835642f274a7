/*
 * Checks XSDValidator against a sample schema. A conforming document passes, and a bad value fails
 * with a message naming the schema and the validator's error. The bundled sample files pass and
 * fail as expected. No check is made with no schema name, an unknown schema or an empty document.
 * xml builds the sample document that ExtensionServicesTest also stores as voucher data.
 */
package com.zaldavan.sword.extensions.xmloperation.xml;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** XSDValidator checks a document against a schema in xsd.zip, found on the class path (the module's resources). */
class XSDValidatorTest {

    /**
     * File name of the schema looked up in xsd.zip.
     */
    static final String XSD = "TAXML_SAMPLE_V1.0.xsd";

    /**
     * je fills the one detail amount and extra is appended just before the closing root tag; lxr
     * is present but nil.
     */
    static String xml(String je, String extra) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><taxML xsi:type=\"sbxx\" xmlbh=\"SAMPLE\" bbh=\"1.0\" xmlmc=\"示例申报表\""
                + " xsi:schemaLocation=\"http://www.chinatax.gov.cn/dataspec/ TAXML_SAMPLE_V1.0.xsd\" xmlns=\"http://www.chinatax.gov.cn/dataspec/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<nsrxx><nsrsbh>110101000000001</nsrsbh><nsrmc>示例公司</nsrmc></nsrxx><sbrq>2024-01-31</sbrq><lxr xsi:nil=\"true\"></lxr>"
                + "<mxGrid><mxxx><xh>1</xh><je>" + je + "</je></mxxx></mxGrid>" + extra + "</taxML>";
    }

    @Test
    void documentMatchingTheSchemaPasses() throws Exception {
        XSDValidator.validateXMLByXSD(false, XSD, xml("100.50", ""));
        // elements missing at the end or out of place are let through
        XSDValidator.validateXMLByXSD(false, XSD, xml("100.50", "<bz>x</bz>"));
    }

    @Test
    void wrongValueFailsAndNamesTheSchema() {
        // With no xsd.zip in the working directory, the schema can only come from the class path.
        assertFalse(new java.io.File("xsd.zip").exists(), "no archive in the working directory");
        SwordBaseCheckedException ex = assertThrows(SwordBaseCheckedException.class,
                () -> XSDValidator.validateXMLByXSD(false, XSD, xml("1.005", "")));
        assertTrue(ex.getMessage().startsWith("XML不符合XSD文件:" + XSD + "定义的格式"), ex.getMessage());
        // The message carries the validator's own error code after the schema name.
        assertTrue(ex.getMessage().contains("cvc-fractionDigits-valid"), ex.getMessage());
    }

    /** the sample vouchers of the README (samples/xml) */
    @Test
    void sampleVouchersPassAndFail() throws Exception {
        XSDValidator.validateXMLByXSD(false, XSD, Files.readString(Path.of("samples", "xml", "TAXML_SAMPLE.xml")));
        String invalid = Files.readString(Path.of("samples", "xml", "TAXML_SAMPLE-invalid.xml"));
        String message = assertThrows(SwordBaseCheckedException.class, () -> XSDValidator.validateXMLByXSD(false, XSD, invalid)).getMessage();
        // Both faults of the invalid sample are reported in one message.
        assertTrue(message.contains("'2024-02-30' is not a valid value for 'date'") && message.contains("Value '200.005' has 3 fraction digits"), message);
    }

    @Test
    void nothingIsCheckedWithoutSchemaNameOrWithASchemaNotInTheArchive() throws Exception {
        // None of these three calls throws: the check is skipped, even for a je the schema would
        // reject.
        XSDValidator.validateXMLByXSD(false, null, xml("1.005", ""));
        XSDValidator.validateXMLByXSD(false, "NO_SUCH_V1.0.xsd", xml("1.005", ""));
        XSDValidator.validateXMLByXSD(false, XSD, "");
    }
}
