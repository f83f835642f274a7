/*
 * Checks XML against an XSD, with the XML taken from a file path or from a string, and reports the
 * outcome as a boolean instead of throwing. Failures to load the schema or to validate are logged
 * and give false. Both public methods build the schema the same way, get a validator from
 * newValidator, and set result to true only after validate returns normally. main runs both
 * methods on address.xml and address.xsd, looked up through the context class loader.
 */
package com.zaldavan.sword.core.kernel.base.transformer.xml;

import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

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


public class XmlValidator  
{
	private static final SwordLogUtils log = SwordLogUtils.getLogger(XmlValidator.class);

	/**
	 * Sets the JAXP ACCESS_EXTERNAL_DTD property on each validator. If the validator rejects the
	 * property, the error is only logged and the validator is still returned and used.
	 */
	private static Validator newValidator(Schema schema) {
		Validator validator = schema.newValidator();
		try {
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		} catch (SAXException e) {
			log.error("validator property error"+e);
		}
		return validator;
	}
	public static boolean ValidationXmlByPath(String filePath,String xsdPath){
		boolean result = false;
		
		SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		Schema schema = null;
		// A non-empty xsdPath loads that schema file. A null or empty path falls back to the
		// factory's no-argument newSchema.
		if(xsdPath!=null&&!"".equals(xsdPath)){
			File schemaLocation = new File(xsdPath);
			
			try {
				schema = factory.newSchema(schemaLocation);
			} catch (SAXException e) {
				log.error("xsd file:"+xsdPath+"解析错误"+e);
			}
		}else{
			try {
				schema = factory.newSchema();
			} catch (SAXException e) {
				log.error("xsd file:"+xsdPath+"解析错误"+e);
			}
		}
		// A schema that failed to load leaves schema null, so the method returns false without
		// validating anything.
		if(schema==null){
			return result;
		}
		Validator validator = newValidator(schema);
		// filePath is passed as a system ID, so the parser resolves it as a URI.
		Source source = new StreamSource(filePath);
		try {
			validator.validate(source);
			// This line is reached only when validate throws nothing, so true means the document
			// conformed.
			result = true;
		} catch (IOException e) {
			log.error("xml file:"+filePath+"Io错误"+e);
		} catch (SAXException e) {
			log.error("xml file:"+filePath+"验证错误"+e);
		}
		
		
		
		return result;
	}
	
	/**
	 * Builds the schema exactly as ValidationXmlByPath does, but validates XML held in a string.
	 */
	public static boolean ValidationXmlString(String xml,String xsdPath){
		boolean result = false;
		
		SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		Schema schema = null;
		if(xsdPath!=null&&!"".equals(xsdPath)){
			File schemaLocation = new File(xsdPath);
			
			try {
				schema = factory.newSchema(schemaLocation);
			} catch (SAXException e) {
				log.error("xsd file:"+xsdPath+"解析错误"+e);
			}
		}else{
			try {
				schema = factory.newSchema();
			} catch (SAXException e) {
				log.error("xsd file:"+xsdPath+"解析错误"+e);
			}
		}
		if(schema==null){
			return result;
		}
		Validator validator = newValidator(schema);

		// The string's characters are read as they are, whatever encoding the XML declares.
		Reader sbin = new StringReader(xml);
		Source source = new StreamSource(sbin);
		
		try {
			validator.validate(source);
			result = true;
		} catch (IOException e) {
			// The entire XML text is written into the log message on failure.
			log.error("xml :"+xml+"Io错误"+e);
		} catch (SAXException e) {
			log.error("xml:"+xml+"验证错误"+e);
		}
		
		
		
		return result;
	}


	public static void main(String[] args) 
	{
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
	    String xsdPath = loader.getResource("address.xsd").getPath();
	   
	    String sourcePath = loader.getResource("address.xml").getPath();
	    // The boolean results are discarded here, so the outcomes appear only in the log.
	    ValidationXmlByPath(sourcePath,xsdPath);
	  
    String xml = "<address><addressLine1>1501 ACity</addressLine1><addressLine2>UCity</addressLine2><city>SFO</city><state>CA</state><country>US</country></address>";
	
	ValidationXmlString(xml,xsdPath);
	
  }

	
}
