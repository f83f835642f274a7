/*
 * Validates an XML string against a schema held inside a zip archive whose location is resolved
 * once, when the class loads. The static block tries three places in order: a matching entry on
 * the scanned classpath, then a temporary-file copy of the class path resource, then a file in the
 * working directory. If none is found, xsdZipFile stays null. validateXMLByXSD skips checking in
 * production unless asked, and also when the archive, schema name or XML is missing. Otherwise it
 * parses the XML with external entities off, validates it with a schema-aware SAX parser, drops
 * two kinds of structural errors and throws with what remains.
 */
package com.zaldavan.sword.extensions.xmloperation.xml;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.SwordClassScanner;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.platform.component.utils.serialize.formater.SwordDataFormatUtils;
import com.zaldavan.sword.kernel.utils.SwordFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.io.SAXValidator;
import org.dom4j.util.XMLErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * xml xsd检验
 * 
 */
public class XSDValidator {

    /**
     * Archive name used three ways: as the suffix matched against classpath entries, as the class
     * path resource name and as the working-directory file name.
     */
    public static final String XSD_FILE_NAME = "xsd.zip";

    //xsd压缩文件的路径
    private static String xsdZipFile;

    static {
        // Only the "classpath" key of the scanner's map is read; a null or empty map skips
        // straight to the resource lookup.
        Map<String, String> classPahts = new SwordClassScanner().getClassAndJar();

        if (classPahts != null && !classPahts.isEmpty()) {
            //从classpath中查找xsd.zip
            String classpath = classPahts.get("classpath");
            // The substring test only avoids splitting when the name cannot appear at all; the
            // suffix test below decides the actual match.
            if (classpath != null && classpath.indexOf(XSD_FILE_NAME) != -1) {
                // The value is treated as a bracketed, comma-separated list: the first and last
                // characters are dropped before splitting, so "[a.jar, lib/xsd.zip]" gives "a.jar"
                // and " lib/xsd.zip", and the second trims to a match.
                String[] classpaths = classpath.substring(1, classpath.length() - 1).split(",");
                for (String f : classpaths) {
                    f = f.trim();
                    // The first entry ending in the archive name wins; any later ones are ignored.
                    if (f.endsWith(XSD_FILE_NAME)) {
                        xsdZipFile = f;
                        break;
                    }
                }
            }
        }

        // Next the archive as a class path resource, copied to a file (it may lie inside a jar).
        URL xsdZipResource = XSDValidator.class.getResource("/" + XSD_FILE_NAME);
        // Runs only when the classpath scan found nothing, so a classpath entry takes precedence
        // over the resource.
        if (xsdZipFile == null && xsdZipResource != null) {
            try (InputStream in = xsdZipResource.openStream()) {
                // A file path is needed because validation opens the archive with JarFile and
                // builds a jar:file: URL from this path.
                File copy = File.createTempFile("xsd", ".zip");
                // The copy is removed when the JVM exits normally, so each run creates its own
                // temporary file.
                copy.deleteOnExit();
                Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                xsdZipFile = copy.getPath();
            } catch (IOException e) {
                // not copied: the working directory is tried next
            }
        }

        // Fallback when the classpath has no match: look for the archive in the working directory.
        // If none is found, xsdZipFile stays null and every validation call returns without
        // checking.
        if (xsdZipFile == null) {
            // Resolved against the process working directory, so the result depends on where the
            // JVM was started.
            File f = new File("./" + XSD_FILE_NAME);
            if (f.exists()) {
                xsdZipFile = f.getPath();
            }
        }
    }

    /**
     * xml通过xsd校验
     * 
     * @param productModeDoCheck 生产环境是否进行校验
     * @param xsdFileName xsd文件名称
     * @param xml xml字符串
     * @throws SwordBaseCheckedException 
     */
    @SuppressWarnings("unchecked")
    public static void validateXMLByXSD(boolean productModeDoCheck, String xsdFileName, String xml)
            throws SwordBaseCheckedException {

        //生产环境默认不进行xml xsd检查
        if (SwordServerContext.isProductMode() && !productModeDoCheck) {
            // In production mode checking is opt-in per call; outside production the flag has no
            // effect.
            return;
        }

        // Missing inputs are not errors: an absent archive, an empty schema name or empty XML
        // makes the call return as if the XML were valid.
        if (xsdZipFile == null || xsdFileName == null || "".equals(xsdFileName) || xml == null || "".equals(xml)) {
            //为空时，无法校验
            return;
        }

        try {
            // Opening the archive first confirms the named schema entry exists; a missing entry or
            // any failure to read the archive returns without validating instead of throwing.
            JarFile xsdJar = new JarFile(xsdZipFile);
            if (xsdJar.getEntry(xsdFileName) == null) {
                xsdJar.close();
                return;
            }
            xsdJar.close();
        }
        catch (Exception ex) {
            return;
        }

        // The XML is parsed into a dom4j document by one reader and then replayed through a
        // second, validating parser; a malformed string surfaces as DocumentException from the
        // first step.
        try {
            // 错误处理类
            XMLErrorHandler errorHandler = new XMLErrorHandler();
            // 获取解析器工厂
            SAXParserFactory factory = SAXParserFactory.newInstance();
            //设置验证
            factory.setValidating(true);
            // Namespace awareness lets the validator match namespaced elements against the
            // schema's target namespace.
            factory.setNamespaceAware(true);
            // 创建解析器
            SAXParser parser = factory.newSAXParser();

            //获取待验证的xml文档，不解析外部实体
            SAXReader xmlReader = new SAXReader();
            // External general and parameter entities and external DTD loading are switched off on
            // the reader that parses the incoming string, so parsing does not pull in outside
            // content.
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document xmlDocument = xmlReader.read(new StringReader(xml));

            //设置xsd的属性
            parser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaLanguage",
                    "http://www.w3.org/2001/XMLSchema");
            parser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaSource", "jar:file:" + xsdZipFile + "!/"
                    + xsdFileName);

            // 设置文档校验实体类，并设置错误拦截器将错误处理类注册到该实体类中
            SAXValidator validator = new SAXValidator(parser.getXMLReader());
            // XMLErrorHandler records each reported problem as a child element, so the outcome is
            // read from getErrors after validate returns.
            validator.setErrorHandler(errorHandler);

            validator.validate(xmlDocument);

            Element errors = errorHandler.getErrors();

            if (errors.hasContent()) {

                List<Element> skip = new ArrayList<Element>();
                // Each collected message is matched on its trimmed text; incomplete-content and
                // unexpected-element messages are set aside, so missing or extra elements do not
                // fail the check while other schema errors still do.
                for (Element e : (List<Element>) errors.elements()) {
                    String errorMsg = e.getTextTrim();
                    //忽略元素内容不完整及出现意外元素的校验错误
                    if (errorMsg.matches(".+The content of element .+ is not complete\\..+")
                            || errorMsg.matches(".+Invalid content was found starting with element '.+'\\..+")) {
                        // Matches are gathered first and removed in a second pass, so the iterated
                        // list is not changed during the loop.
                        skip.add(e);
                    }
                }
                if (!skip.isEmpty()) {
                    for (Element e : skip) {
                        errors.remove(e);
                    }
                }

                // Only errors left after filtering are reported; the message names the schema and
                // appends the remaining error element as formatted XML.
                if (errors.hasContent()) {
                    throw new SwordBaseCheckedException(
                            "XML不符合XSD文件:" + xsdFileName + "定义的格式\n"
                                    + SwordDataFormatUtils.formatXML(errors.asXML(), "UTF-8"));
                }
            }
        }
        catch (SAXNotRecognizedException ex) {
            // Each parser setup, parse and validation exception is wrapped with the schema name in
            // the message.
            throw new SwordBaseCheckedException("XML通过XSD文件:" + xsdFileName + "检验失败", ex);
        }
        catch (SAXNotSupportedException ex) {
            throw new SwordBaseCheckedException("XML通过XSD文件:" + xsdFileName + "检验失败", ex);
        }
        catch (SAXException ex) {
            throw new SwordBaseCheckedException("XML通过XSD文件:" + xsdFileName + "检验失败", ex);
        }
        catch (ParserConfigurationException ex) {
            throw new SwordBaseCheckedException("XML通过XSD文件:" + xsdFileName + "检验失败", ex);
        }
        catch (DocumentException ex) {
            throw new SwordBaseCheckedException("XML通过XSD文件:" + xsdFileName + "检验失败", ex);
        }
    }

    /**
     * Runs one validation of a local XML file with the production flag off; the file path and
     * schema name are fixed in the code.
     */
    public static void main(String[] args) throws SwordBaseCheckedException, FileNotFoundException {
        String xml = SwordFileUtils.loadTxtFile(new FileInputStream(
                "D:\\projects\\eclipse\\Extensions\\xsd\\sb031\\ybnsrXml.xml"), "UTF-8");
        validateXMLByXSD(false, "TaxMLBw_zzssyybnsr_V1.0.xsd", xml);
    }
}
