/*
 * Runs XSDCodeGenerater's main to write Java sources from sample schemas, then compiles them with
 * the system compiler into target/xsd-classes. ConvertCodeFactoryGenerater runs over those classes
 * in a child JVM, and the factory source it prints is compiled too. That factory is loaded through
 * a URLClassLoader, and the converter it returns is fed nested maps; its XML is compared with a
 * fixed string and checked against the schema. run() and the checkNull switch both change JVM-wide
 * static state and put it back in finally blocks. The second test only inspects the generated code
 * for list rows, in its own output directory.
 */
package com.zaldavan.sword.extensions.transformer.xml.xsdToJava;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.extensions.xmloperation.xml.XSDValidator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

/**
 * XSDCodeGenerater turns the sample schemas on the test class path (with /xsd2java.xml) into Java that compiles;
 * ConvertCodeFactoryGenerater (run as a program) prints the factory of the compiled classes, which compiles too, and the converter it
 * returns writes XML that the schema accepts.
 */
class CodeGenerationTest {

    /** the generator writes next to the class path root target/test-classes: target/xsd-src */
    static final Path SRC = Path.of("target", "xsd-src");
    /** the classes compiled from the generated sources */
    static final Path CLASSES = Path.of("target", "xsd-classes");

    static void compile(Path... sources) throws Exception {
        // getSystemJavaCompiler gives null when the tests run on a JRE without a compiler, so a
        // JDK is needed here.
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // Putting CLASSES on the class path lets a later compile, the factory's, see classes
        // compiled earlier. -proc:none skips annotation processing.
        List<String> args = new ArrayList<String>(Arrays.asList("-encoding", "UTF-8", "-proc:none", "-cp", CLASSES + File.pathSeparator + System.getProperty("java.class.path"),
                "-d", CLASSES.toString()));
        for (Path source : sources) {
            args.add(source.toString());
        }
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // javac returns 0 on success; its diagnostics go to err and become the failure message.
        assertEquals(0, javac.run(null, null, err, args.toArray(new String[0])), err.toString());
    }

    static String run(Runnable main) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Capturing as UTF-8 keeps the generator's Chinese log lines comparable. Autoflush pushes
        // each println into the buffer.
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            main.run();
        } finally {
            // Restoring in finally keeps System.out working for later tests even when main throws.
            System.setOut(out);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }

    @Test
    void schemaBecomesJavaThatCompilesAndWritesValidXml() throws Exception {
        Files.createDirectories(SRC);
        Files.createDirectories(CLASSES);
        String log = run(() -> {
            try {
                // The fifth argument is the output directory, resolved next to
                // target/test-classes, which gives SRC.
                XSDCodeGenerater.main(new String[] { "/", "TAXML_SAMPLE_V1.0.xsd", "taxML", "true", "xsd-src", "ALL" });
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        Path sample = SRC.resolve("TAXML_SAMPLE.java");
        Path common = SRC.resolve("TAXML_COMMON.java");
        // Each generated file is logged with its absolute path, so the expected line is built from
        // toAbsolutePath.
        assertTrue(log.contains("成功生成Java源代码文件:" + sample.toAbsolutePath()), log);
        assertTrue(log.contains("成功生成Java源代码文件:" + common.toAbsolutePath()), log);
        String code = Files.readString(sample);
        assertTrue(code.startsWith("/**\n示例申报表\n*/\n@SuppressWarnings(\"unused\")\npublic class TAXML_SAMPLE extends " + AbsObjectToXml.class.getName()), code);
        // Elements shared through TAXML_COMMON are written by a static method of that class, so
        // both sources have to be compiled together.
        assertTrue(code.contains("TAXML_COMMON.nsrxx(xml,\"nsrxx\",map.get(\"nsrxx\"));"), code);
        // nsrmc is in the IgnoreCheckNullList of xsd2java.xml: no null check
        String commonCode = Files.readString(common);
        assertTrue(commonCode.contains("throw new IllegalArgumentException(\"结点nsrsbh不允许为空\")"), commonCode);
        assertFalse(commonCode.contains("结点nsrmc不允许为空"), commonCode);
        compile(sample, common);

        // the factory generator loads the classes it finds by name: it runs with them on its class path
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                CLASSES + File.pathSeparator + System.getProperty("java.class.path"), ConvertCodeFactoryGenerater.class.getName(), CLASSES.toString())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Reading all of stdout before waitFor keeps the child from stalling on a full pipe.
        String factory = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor());
        // the first line is the number of converters found
        assertTrue(factory.startsWith("1\npublic class XMLGeneraterFactory{"), factory);
        // The switch is keyed on String.hashCode of "SAMPLE1.0", which is computed here so the
        // expected text needs no literal number.
        assertTrue(factory.contains("//TAXML_SAMPLE_V1.0.xsd\ncase " + "SAMPLE1.0".hashCode() + " : {\n\treturn new TAXML_SAMPLE();"), factory);
        Path factorySource = SRC.resolve("XMLGeneraterFactory.java");
        // The first line holds the converter count and is dropped, leaving only the class source.
        Files.writeString(factorySource, factory.substring(factory.indexOf('\n') + 1));
        compile(factorySource);

        // The test's loader is the parent, so AbsObjectToXml resolves to the same class and the
        // cast works.
        URLClassLoader loader = new URLClassLoader(new URL[] { CLASSES.toUri().toURL() }, getClass().getClassLoader());
        AbsObjectToXml converter = (AbsObjectToXml) loader.loadClass("XMLGeneraterFactory").getMethod("getConvert", String.class)
                .invoke(null, "taxml_sample_v1.0.xsd");
        assertEquals("TAXML_SAMPLE_V1.0.xsd", converter.getXSDFileName());
        Map<String, Object> nsrxx = new LinkedHashMap<String, Object>();
        nsrxx.put("nsrsbh", "110101000000001");
        nsrxx.put("nsrmc", "示例公司");
        // mxGrid takes a list of row maps, each written as an mxxx element. lxr has no entry in
        // the map and comes out as an element with xsi:nil="true".
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("xh", 1);
        row.put("je", "100.50");
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("nsrxx", nsrxx);
        data.put("sbrq", "2024-01-31");
        data.put("mxGrid", List.of(row));
        String xml = converter.toXML(data);
        assertEquals("<taxML xsi:type=\"sbxx\" xmlbh=\"SAMPLE\" bbh=\"1.0\" xmlmc=\"示例申报表\" xsi:schemaLocation=\"http://www.chinatax.gov.cn/dataspec/"
                + " TAXML_SAMPLE_V1.0.xsd\" xmlns=\"http://www.chinatax.gov.cn/dataspec/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<nsrxx><nsrsbh>110101000000001</nsrsbh><nsrmc>示例公司</nsrmc></nsrxx><sbrq>2024-01-31</sbrq><lxr xsi:nil=\"true\"></lxr>"
                + "<mxGrid><mxxx><xh>1</xh><je>100.50</je></mxxx></mxGrid></taxML>", xml);
        // Besides the exact text, the output also goes through the schema check.
        XSDValidator.validateXMLByXSD(false, converter.getXSDFileName(), xml);

        // with checkNull on, an empty element that may not be empty stops the conversion
        nsrxx.put("nsrsbh", "");
        // checkNull is static, so it is reset in finally, and the new instance is made from the
        // loaded converter's class.
        AbsObjectToXml.checkNull = true;
        try {
            AbsObjectToXml next = (AbsObjectToXml) converter.getClass().getConstructor().newInstance();
            assertEquals("结点nsrsbh不允许为空", assertThrows(IllegalArgumentException.class, () -> next.toXML(data)).getMessage());
        } finally {
            AbsObjectToXml.checkNull = false;
        }
        assertTrue(new File(CLASSES.toFile(), "TAXML_COMMON.class").exists());
    }

    @Test
    void listRowsAreWrittenUnderTheirElementName() throws Exception {
        // A separate output directory keeps this generation from touching SRC, which the first
        // test compiles.
        Path src = Files.createDirectories(Path.of("target", "xsd-grid-src"));
        run(() -> {
            try {
                XSDCodeGenerater.main(new String[] { "/", "TAXML_GRID_V1.0.xsd", "taxML", "true", "xsd-grid-src", "PRIVATE" });
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        String code = Files.readString(src.resolve("TAXML_GRID.java"));
        // The row method hzmx is called with the element name "hz".
        assertTrue(code.contains("TAXML_GRID.hzmx(xml,\"hz\",temp);"), code);
    }
}
