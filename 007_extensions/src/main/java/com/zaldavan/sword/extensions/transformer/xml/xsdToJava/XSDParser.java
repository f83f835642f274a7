/*
 * Reads an XML Schema file, following its include elements recursively, and fills four shared
 * collections: complexIndex with each complexType and its sequence elements, typeIndex with each
 * simpleType, abstractNodeList with element names declared in annotations, and xsdFiles with the
 * files already read. A caller builds it with a base path and a top file name, then calls
 * parseXSD, and every included file is resolved against that same base path. Within each file the
 * steps run in a fixed order: abstract names, then includes, then simple types, then complex
 * types. That order lets elements in a file's sequences see the complex types and abstract names
 * of the files it includes. getRootComplex rereads the top file by itself and needs no earlier
 * parse.
 */
package com.zaldavan.sword.extensions.transformer.xml.xsdToJava;

import com.zaldavan.sword.kernel.utils.SwordFileUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

class XSDParser {
	
	/**
	 * The path is joined to each file name by plain concatenation, so it must end with its own
	 * separator; for example, path "xsd/" and file "a.xsd" open "xsd/a.xsd".
	 */
	public XSDParser(String path,String xsdFile) {
		this.path = path;
		this.xsdFile = xsdFile;
	}

	final String path;
	
	final String xsdFile;
	
	/**
	 * Keyed by complexType name across every parsed file, and shared with parseSequenceElement,
	 * which reads it to find the file that defined an element's type.
	 */
	final Map<String,ComplexTypeInfo> complexIndex = new HashMap<String,ComplexTypeInfo>();
	
	/**
	 * Names are kept exactly as written in schemaLocation and never normalized, so one file
	 * reached through two different spellings is read twice.
	 */
	final Set<String> xsdFiles = new HashSet<String>();
	
	/**
	 * Keyed by simpleType name; a later simpleType with the same name replaces the earlier entry,
	 * because put overwrites.
	 */
	final Map<String,ElementTypeInfo>  typeIndex = new HashMap<String,ElementTypeInfo>();

	/**
	 * Holds element names, not type names, and parseSequenceElement tests each element's name
	 * attribute against it.
	 */
	final Set<String> abstractNodeList= new HashSet<String>();
	
	/**
	 * May be called again on the same instance, but it then skips every file recorded by an
	 * earlier successful call.
	 */
	public void parseXSD() throws Exception{
		parseXSD(path,xsdFile);
		
	}
	/**
	 * Recursion through include elements stops here, since a file is skipped once recorded in
	 * xsdFiles. A file is recorded before its includes are parsed, so an include cycle is
	 * caught by this check.
	 */
	private void parseXSD(String path,String xsdFile) throws Exception{
		
		//已解析过的文件不再重复解析
		if(xsdFiles.contains(xsdFile)) return;
		xsdFiles.add(xsdFile);
		InputStream is = null;
		try {
			is = SwordFileUtils.getInputStream(path + xsdFile,
						null);
			if (is == null) {
				throw new Exception("\u627e\u4e0d\u5230\u6587\u4ef6" + path + xsdFile);
			}
			
			SAXReader reader = new SAXReader();
			//禁止外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = reader.read(is);
			Element rootElement = doc.getRootElement();
			//解析抽象节点
			parseAbstractNode(rootElement);
			//解析包含文件
			parseIncludeXSD(path,rootElement);
			//解析简单类型
			parseDeType(rootElement,xsdFile);
			
			
			//解析复杂类型
			parseComplexType(rootElement,xsdFile);
			
			
			// The file stays recorded when parsing succeeds. A thrown exception removes it from
			// the record, so a later call parses it again.
			xsdFiles.add(xsdFile);
			
		}catch(Exception ex){
			// As the exception climbs, each level of the include chain runs this catch, so every
			// file from the top one down to the failing one is unrecorded.
			xsdFiles.remove(xsdFile);
			throw ex;
		}finally{
			// Closed on success and on failure; the stream stays open while the included files are
			// parsed, because those calls run inside this try block.
			if(is != null)
				is.close();
		}
		
		
	}
	
	
	
	
	private void parseIncludeXSD(String path,Element rootElement) throws Exception{
		
		
		//处理包含文件
		@SuppressWarnings("unchecked")
		List<Element> includes = rootElement.elements("include");
		// Includes are read depth-first, before this file's own types, and always against the top
		// call's base path, never a path relative to the including file.
		for(Element e:includes){
			String subXSDFile = e.attributeValue("schemaLocation");
			
			
			parseXSD(path,subXSDFile);
		}
	}
	
	private void parseAbstractNode(Element rootElement){
		@SuppressWarnings("unchecked")
		List<Element> annotations = rootElement.elements("annotation");
		for(Element annotation:annotations){
			@SuppressWarnings("unchecked")
			List<Element> docs = annotation.elements("documentation");
			for(Element doc:docs){
				String text = doc.getTextTrim();
				// For example, the text "an:A,B" records A and B; the parts are not trimmed, so
				// "an:A, B" records " B" with its leading space.
				if(text != null&&text.startsWith("an:")){
					text = text.substring(3);
					abstractNodeList.addAll(Arrays.asList(text.split(",")));
				}
			}
			
		}
		
	}
	
	@SuppressWarnings("unchecked")
	private void parseDeType(Element rootElement,String xsdFile){
		List<Element> list = rootElement.elements("simpleType");
		for(Element e:list){
			ElementTypeInfo elementType = new ElementTypeInfo();
			elementType.xsdFile = xsdFile;
			elementType.name = e.attributeValue("name");
			// The first three characters of the restriction base are dropped, so a base of
			// "xs:string" is stored as "string".
			elementType.type = e.element("restriction").attributeValue("base").substring(3);
			Element temp = e.element("annotation");
			if(temp != null){
				// Only the first documentation element under the annotation is read, and its text
				// is trimmed.
				elementType.annotation = temp.element("documentation").getTextTrim();
			}
			
			typeIndex.put(elementType.name, elementType);
		}
		
	}
	
	@SuppressWarnings("unchecked")
	private void parseComplexType(Element rootElement,String xsdFile) throws Exception{
		List<Element> list = rootElement.elements("complexType");
		for(Element e:list){
			ComplexTypeInfo complexType = new ComplexTypeInfo();
			complexType.xsdFile = xsdFile;
			complexType.name = e.attributeValue("name");
			
			// A name already in complexIndex, whether from an included file or from an earlier
			// call, is reported on standard error together with both file names.
			if(complexIndex.containsKey(complexType.name)){
				ComplexTypeInfo errorInfo = complexIndex.get(complexType.name);
				System.err.println("ComplexType\u7c7b\u578b"+complexType.name+ "\u5df2\u7ecf\u5728"+errorInfo.xsdFile
						+"\u6587\u4ef6\u4e2d\u5b9a\u4e49\uff0c\u4e0d\u80fd\u5728"+complexType.xsdFile+"\u6587\u4ef6\u4e2d\u91cd\u65b0\u8fdb\u884c\u5b9a\u4e49");
				return;
			}
			Element temp = e.element("annotation");
			if(temp != null){
				complexType.annotation = temp.element("documentation").getTextTrim();
			}
			
			// With complexContent, the sequence is read from inside the extension element, so only
			// the fields the extension adds are listed and none from the base type are copied in.
			temp = e.element("complexContent");
			if(temp != null){
				e = temp.element("extension");
			}
			temp = e.element("sequence");
			// A complexType that has no sequence never enters complexIndex.
			if(temp == null){
				continue;
			}
			
			
			parseSequenceElement(complexType.name,temp,complexType,xsdFile);
			
			
			
			complexIndex.put(complexType.name, complexType);
			
		}
		
		
		
		
		
	}
	
	@SuppressWarnings("unchecked")
	private void parseSequenceElement(String parent,Element e,ComplexTypeInfo complexType,String xsdFile)  throws Exception{
		
		// The sequence's own occurrence attributes decide the shape: with neither attribute the
		// type is Map, and with either one present it is List, so minOccurs="1" alone still gives
		// List.
		String minOccurs = e.attributeValue("minOccurs");
		String maxOccurs = e.attributeValue("maxOccurs");
		
		
			
		if(minOccurs == null && maxOccurs == null)
			complexType.type = "Map";
		else
			complexType.type = "List";

		
		
		// Only the exact string "0" sets emptyDelete; a missing value or "00" leaves the field
		// unchanged.
		if(minOccurs != null && "0".equals(minOccurs) )
			complexType.emptyDelete = true;				
		
		
			
		
		
		List<Element> temps = e.elements("element");
		
		for(Element temp:temps){
			ElementTypeInfo elementType = new ElementTypeInfo();
			elementType.name = temp.attributeValue("name");
			elementType.parent = parent;
			elementType.type = temp.attributeValue("type");
			
			// Types from included files and from complexTypes earlier in this file are already in
			// complexIndex, so their defining file is taken from there; any other type gets the
			// current file.
			elementType.xsdFile = complexIndex.containsKey(elementType.type)
					?complexIndex.get(elementType.type).xsdFile:xsdFile;
			
			String eMaxOccurs = temp.attributeValue("maxOccurs");
			
			// Any maxOccurs other than the literal "1", such as "unbounded" or "2", aborts the
			// whole parse; leaving the attribute out is allowed.
			if(eMaxOccurs != null && !eMaxOccurs.equals("1")){
				throw new Exception("\u6587\u4ef6"+elementType.xsdFile+"\u7684Element\u7ed3\u70b9"+elementType.name+"\u7684maxOccurs\u5c5e\u6027\u503c\u4e0d\u662f1");
			}
			
			
			
			
			// The name is used as the type only after the complexIndex lookup above, so that
			// lookup never sees the element name.
			if(elementType.type == null)
				elementType.type = elementType.name;
			
			minOccurs = temp.attributeValue("minOccurs");
//			emptyDelete
			if(minOccurs != null && "0".equals(minOccurs) )
				elementType.emptyDelete = true;
			//可以为空
			
			String nillable = temp.attributeValue("nillable");
			// Only the exact value "true" sets nillable; a value of "1" leaves it unchanged.
			if(nillable != null && "true".equals(nillable))
				elementType.nillable = true;
			
			//是否为抽象节点
			if(abstractNodeList.contains(elementType.name)){
				elementType.isAbstractNode = true;
			}
				
			
			
			// The list is created only on the first element, so a sequence with no element
			// children leaves subElements null.
			if(complexType.subElements == null)
				complexType.subElements = new ArrayList<ElementTypeInfo>();
			
			complexType.subElements.add(elementType);
		}
		
		
	}

	/**
	 * Reads the top file by itself, independent of parseXSD and xsdFiles, and returns the name of
	 * the first complexType directly under the root; included files are ignored.
	 */
	public String getRootComplex() throws Exception {
		InputStream is = SwordFileUtils.getInputStream(path + xsdFile,
				null);
		try{
			SAXReader reader = new SAXReader();
			//禁止外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = reader.read(is);
			Element rootElement = doc.getRootElement();
			
			return rootElement.element("complexType").attributeValue("name");
		}finally{
			if(is != null){
				is.close();
			}
		}
		
		
	}
	
}
