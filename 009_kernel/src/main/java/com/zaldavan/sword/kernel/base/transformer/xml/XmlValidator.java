/*
 * Checks XML against a W3C XML Schema, either an XML file named by path or an XML string, and
 * returns true only when validation passes. Both methods load the schema from the xsd file when a
 * path is given, and otherwise use a schema built from location hints inside the document itself.
 * Schema load, IO and validation errors are logged and turn into false rather than an exception.
 * Each call builds its own factory, schema and validator, so calls share no state. main runs both
 * methods on sample classpath resources.
 */
package com.zaldavan.sword.kernel.base.transformer.xml;

import com.zaldavan.sword.kernel.utils.SwordLogUtils;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

/**
 * <p>
 * Description : xml验证类
 * </p>
 */
public class XmlValidator {
	private static final SwordLogUtils log = SwordLogUtils
			.getLogger(XmlValidator.class);

	public static boolean ValidationXmlByPath(String filePath, String xsdPath) {
		boolean result = false;
		// step 1.组织成Schema实例
		SchemaFactory factory = SchemaFactory
				.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		Schema schema = null;
		// A null xsdPath and an empty one both fall back to the no-argument schema.
		if (xsdPath != null && !"".equals(xsdPath)) {
			File schemaLocation = new File(xsdPath);
			try {
				// 装载一个文件验证结构
				schema = factory.newSchema(schemaLocation);
			} catch (SAXException e) {
				log.error("xsd file:" + xsdPath + "解析错误" + e);
			}
		} else {
			try {
				// 从xml的XMLSchema-instance属性来获取结构
				schema = factory.newSchema();
			} catch (SAXException e) {
				log.error("xsd file:" + xsdPath + "解析错误" + e);
			}
		}
		// The schema could not be loaded, so false is returned without reading the XML.
		if (schema == null) {
			return result;
		}
		// step 2.验证
		Validator validator = schema.newValidator();

		// StreamSource takes filePath as a system ID, so the path is resolved like a URI.
		Source source = new StreamSource(filePath);
		try {
			// 禁止加载外部DTD及实体
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			validator.validate(source);
			// Reached only when validate throws nothing, so true means the document conformed.
			result = true;
		} catch (IOException e) {
			log.error("xml file:" + filePath + "Io错误" + e);
		} catch (SAXException ex) {
			log.error("xml file:" + filePath + "验证错误" + ex);
		}
		return result;
	}

	public static boolean ValidationXmlString(String xml, String xsdPath) {
		boolean result = false;
		// step 1.组织成Schema实例
		SchemaFactory factory = SchemaFactory
				.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		Schema schema = null;
		if (xsdPath != null && !"".equals(xsdPath)) {
			File schemaLocation = new File(xsdPath);
			try {
				// 装载一个文件验证结构
				schema = factory.newSchema(schemaLocation);
			} catch (SAXException e) {
				log.error("xsd file:" + xsdPath + "解析错误" + e);
			}
		} else {
			try {
				// 从xml的XMLSchema-instance属性来获取结构
				schema = factory.newSchema();
			} catch (SAXException e) {
				log.error("xsd file:" + xsdPath + "解析错误" + e);
			}
		}
		if (schema == null) {
			return result;
		}
		// step 2.验证
		Validator validator = schema.newValidator();
		// The string's characters are read as they are, whatever encoding the XML declares.
		Reader sbin = new StringReader(xml);
		Source source = new StreamSource(sbin);
		try {
			// 禁止加载外部DTD及实体
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			validator.validate(source);
			result = true;
		} catch (IOException e) {
			log.error("xml :" + xml + "Io错误" + e);
		} catch (SAXException ex) {
			log.error("xml:" + xml + "验证错误" + ex);
		}
		return result;
	}

	public static void main(String[] args) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();

		// getResource returns null when a resource is absent, and getPath would then throw.
		String xsdPath = loader.getResource("address.xsd").getPath();
		String sourcePath = loader.getResource("address.xml").getPath();
		// The boolean results are discarded, so the outcomes show only in the log.
		ValidationXmlByPath(sourcePath, xsdPath);
		String xml = "<address><addressLine1>1501 ACity</addressLine1><addressLine2>UCity</addressLine2><city>SFO</city><state>CA</state><country>US</country></address>";
		ValidationXmlString(xml, xsdPath);
	}
}
