/*
 * Pretty-prints an XML string with dom4j. It parses the text into a Document and stamps the given
 * encoding on both the document declaration and the pretty-print output format. It then writes the
 * result back through an XMLWriter into an in-memory string. Any failure while parsing or writing,
 * or while closing the buffer or the writer, is thrown as SwordBaseCheckedException with the cause
 * attached.
 */
package com.zaldavan.sword.kernel.platform.component.utils.serialize.formater;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class SwordDataFormatUtils {
	
	public static String formatXML(final String xml, final String encoding) throws SwordBaseCheckedException {
		SAXReader reader = new SAXReader();
		StringReader in = new StringReader(xml);
		
		StringWriter out = new StringWriter();
		XMLWriter writer = null;
		
		String formatXml = xml;
		
		try {
			// 禁止解析外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			// 设置样式美观的formate
			Document doc = reader.read(in);
			// The encoding only changes the declaration text in the returned string, because
			// output goes to a StringWriter as characters and no bytes are encoded here.
			doc.setXMLEncoding(encoding);
			OutputFormat formater = OutputFormat.createPrettyPrint();
			formater.setEncoding(encoding);
			
			// 格式化XML
			writer = new XMLWriter(out, formater);
			writer.write(doc);
			formatXml = out.toString();
		} catch (Exception e) {
			throw new SwordBaseCheckedException("格式化XML数据时发生错误", e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				throw new SwordBaseCheckedException("关闭XML格式化输出流时发生错误", e);
			} finally {
				try {
					if (writer != null)
						writer.close();
				} catch (IOException e) {
					throw new SwordBaseCheckedException("关闭XML格式化器时发生错误", e);
				}
			}
		}
		return formatXml;
	}
}
