/*
 * Turns unit test job XML files into dom4j trees and into maps of job data, and restores a
 * platform session from such a map. getRootElement reads a file as UTF-8. The two getTestJobInfos
 * overloads convert each child element of the root into a map through SwordXml2ObjectWalker and
 * return them as an ordered list. The two getTestJobInfosIndexServiceName overloads return the
 * same maps keyed by service name. recoverSession writes a job's SessionInfo entry into the
 * current server session.
 */
package com.zaldavan.sword.unitTest.runner;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.platform.component.utils.serialize.xml.SwordXml2ObjectWalker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class SwordUnitTestDataParser {

	/**
	 * 获得xml文档的根节点
	 * 
	 * @param file
	 */
	static Element getRootElement(File file) throws SwordBaseCheckedException {

		SAXReader reader = new SAXReader();
		// 不解析外部实体
		reader.setEntityResolver(new EntityResolver() {
			// Every external entity or DTD reference resolves to empty input, so reading never
			// fetches files or URLs named in the document.
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});

		try {
			reader.setEncoding("UTF-8");
			// The stream is wrapped in an explicit UTF-8 reader, so the parser gets characters and
			// the encoding declared inside the document does not decide how the bytes are decoded.
			Document doc = reader.read(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			return doc.getRootElement();

		} catch (DocumentException ex) {
			throw new SwordBaseCheckedException("读取测试任务文件" + file.getName() + "时发生错误", ex);
		} catch (FileNotFoundException ex) {
			throw new SwordBaseCheckedException("测试任务文件" + file.getName() + "已被删除", ex);
		} catch (UnsupportedEncodingException ex) {
			throw new SwordBaseCheckedException("不支持UTF-8字符集", ex);
		}
	}

	/**
	 * 解析测试任务数据
	 * 
	 * @param rootElement
	 */
	@SuppressWarnings("unchecked")
	public static LinkedList<Map<String, Object>> getTestJobInfos(Element rootElement) throws SwordBaseCheckedException {
		LinkedList<Map<String, Object>> testDatas = new LinkedList<Map<String, Object>>();
		// One map is built per direct child of the root, kept in document order.
		for (Element jobInfo : (List<Element>) rootElement.elements()) {
			Map<String, Object> data = (Map<String, Object>) SwordXml2ObjectWalker.processStart(jobInfo);
			// 输入参数、会话信息以"<CUSTOM_XML_FLAG>:"加XML文本保存，还原为对象
			for (Map.Entry<String, Object> entry : data.entrySet()) {
				// Example: a value "<CUSTOM_XML_FLAG>:<x>...</x>" has its 18-character marker
				// stripped and the rest parsed again into an object; setValue is allowed during
				// this loop because it does not change the map's structure.
				if (entry.getValue() instanceof String && ((String) entry.getValue()).startsWith("<CUSTOM_XML_FLAG>:")) {
					entry.setValue(SwordXml2ObjectWalker.processStart(((String) entry.getValue()).substring("<CUSTOM_XML_FLAG>:".length())));
				}
			}
			testDatas.add(data);
		}

		return testDatas;
	}

	/**
	 * 解析测试任务数据
	 * 
	 * @param testJobFile
	 */
	public static LinkedList<Map<String, Object>> getTestJobInfos(File testJobFile) throws SwordBaseCheckedException {
		return getTestJobInfos(getRootElement(testJobFile));
	}

	/**
	 * 解析测试任务数据(Map索引是服务名)
	 * 
	 * @param rootElement
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Map<String, Object>> getTestJobInfosIndexServiceName(Element rootElement)
			throws SwordBaseCheckedException {

		Map<String, Map<String, Object>> testDatas = new HashMap<String, Map<String, Object>>();

		for (Element jobInfo : (List<Element>) rootElement.elements()) {
			Map<String, Object> data = (Map<String, Object>) SwordXml2ObjectWalker.processStart(jobInfo);
			// Unlike the list form, marker-prefixed values are not parsed again here. Jobs with
			// the same service_name replace each other, so only the last one in the file survives,
			// and a job without service_name is stored under a null key.
			testDatas.put((String) data.get("service_name"), data);
		}

		return testDatas;
	}

	/**
	 * 解析测试任务数据(Map索引是服务名)
	 * 
	 * @param testJobFile
	 */
	public static Map<String, Map<String, Object>> getTestJobInfosIndexServiceName(File testJobFile)
			throws SwordBaseCheckedException {
		return getTestJobInfosIndexServiceName(getRootElement(testJobFile));
	}

	/**
	 * 根据测试任务数据恢复Session
	 */
	public static void recoverSession(Map<String, Object> testData) {
		// A job map without a SessionInfo entry leaves the session untouched.
		if (testData.containsKey("SessionInfo")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> session = (Map<String, Object>) testData.get("SessionInfo");
			// UserID and OrgID must be present, since toString is called on both values.
			SwordServerContext.getSession().setUserID(session.get("UserID").toString());
			SwordServerContext.getSession().setOrgID(session.get("OrgID").toString());
			// These casts require the restored context maps to be ConcurrentHashMap instances or
			// null.
			SwordServerContext.getSession().setSystemContext((ConcurrentHashMap<String, Object>) session.get("SystemContext"));
			SwordServerContext.getSession().setApplicationContext(
					(ConcurrentHashMap<String, Object>) session.get("ApplicationContext"));
			SwordServerContext.getSession().setTmpData((ConcurrentHashMap<String, Object>) session.get("TmpData"));
		}
	}
}
