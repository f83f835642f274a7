/*
 * Builds one nested message map and checks the exact XML that SwordObjectToXMLTransformer writes
 * for it. It then checks that MessageXMLToObjectTransformer parses that XML, from a string or a
 * stream, back into an equal map. It also checks that one writer instance gives the same output
 * twice, and how abstract nodes and blank elements are mapped.
 */
package com.zaldavan.sword.extensions.transformer.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** A taxML message map turned into XML by SwordObjectToXMLTransformer and back into the map by MessageXMLToObjectTransformer. */
class XmlTransformerTest {

    /**
     * LinkedHashMaps fix the key order, which sets the order of attributes and elements in the
     * expected XML.
     */
    static Map<String, Object> message() {
        // The taxML entry holds the root element's attributes; payload holds its child elements.
        Map<String, Object> taxML = new LinkedHashMap<String, Object>();
        taxML.put("type", "sbxx");
        taxML.put("bbh", "1.0");
        taxML.put("xmlbh", "SAMPLE");
        taxML.put("xmlmc", "示例申报表");
        taxML.put("schemaLocation", "http://www.chinatax.gov.cn/dataspec/ TAXML_SAMPLE_V1.0.xsd");
        taxML.put("xmlns", "http://www.chinatax.gov.cn/dataspec/");

        Map<String, Object> nsrxx = new LinkedHashMap<String, Object>();
        nsrxx.put("nsrsbh", "110101000000001");
        // Holds <, > and &, which must come out escaped and be unescaped on the way back.
        nsrxx.put("nsrmc", "示例<公司>&");
        // A List value becomes a repeated element: each row is written as an lrow element inside
        // mxGrid.
        List<Object> rows = new ArrayList<Object>();
        for (int i = 1; i <= 2; i++) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("xh", String.valueOf(i));
            row.put("je", i + "00.50");
            rows.add(row);
        }
        Map<String, Object> payload = new LinkedHashMap<String, Object>();
        payload.put("nsrxx", nsrxx);
        payload.put("sbrq", "2024-01-31");
        payload.put("mxGrid", rows);

        Map<String, Object> message = new LinkedHashMap<String, Object>();
        message.put("taxML", taxML);
        message.put("payload", payload);
        return message;
    }

    @Test
    void messageMapGoesToXmlAndBack() throws Exception {
        // type and schemaLocation get the xsi prefix and xmlns:xsi is added last; it is not a map
        // entry, yet the parsed map still equals message().
        String xml = (String) new SwordObjectToXMLTransformer(null).transform(message(), "UTF-8");
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><taxML xsi:type=\"sbxx\" bbh=\"1.0\" xmlbh=\"SAMPLE\" xmlmc=\"示例申报表\""
                + " xsi:schemaLocation=\"http://www.chinatax.gov.cn/dataspec/ TAXML_SAMPLE_V1.0.xsd\" xmlns=\"http://www.chinatax.gov.cn/dataspec/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<nsrxx><nsrsbh>110101000000001</nsrsbh><nsrmc>示例&lt;公司&gt;&amp;</nsrmc></nsrxx><sbrq>2024-01-31</sbrq>"
                + "<mxGrid><lrow><xh>1</xh><je>100.50</je></lrow><lrow><xh>2</xh><je>200.50</je></lrow></mxGrid></taxML>", xml);

        // Naming lrow tells the parser these elements are list rows, so mxGrid comes back as a
        // List of maps.
        Object back = new MessageXMLToObjectTransformer("lrow", null).transform(xml, "UTF-8");
        assertEquals(message(), back);
        Object fromStream = new MessageXMLToObjectTransformer(Set.of("lrow"), null)
                .transform(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "UTF-8");
        assertEquals(message(), fromStream);
    }

    @Test
    void aTransformerUsedTwiceWritesTheSameDocumentTwice() throws Exception {
        SwordObjectToXMLTransformer transformer = new SwordObjectToXMLTransformer(null);
        // Equal output shows the second call carries over nothing written by the first.
        assertEquals(transformer.transform(message(), "UTF-8"), transformer.transform(message(), "UTF-8"));
    }

    @Test
    void abstractNodesAddNoLevelAndEmptyElementsAreNull() throws Exception {
        // head and body are passed as abstract nodes, so their children go straight into payload
        // with no level of their own; the blank bz becomes null.
        String xml = "<taxML bbh=\"1.0\" xmlbh=\"X\"><head><code>A1</code></head><body><bz> </bz><nsrmc>n</nsrmc></body></taxML>";
        @SuppressWarnings("unchecked")
        Map<String, Object> back = (Map<String, Object>) new MessageXMLToObjectTransformer((String) null, Set.of("head", "body")).transform(xml, null);
        Map<String, Object> payload = new LinkedHashMap<String, Object>();
        payload.put("code", "A1");
        payload.put("bz", null);
        payload.put("nsrmc", "n");
        assertEquals(payload, back.get("payload"));
        // Root attributes still go to the taxML map, whatever the abstract nodes.
        assertEquals("X", ((Map<?, ?>) back.get("taxML")).get("xmlbh"));
    }
}
