/*
 * Reads the optional aop.xml configuration into two static tables: advices keyed by name, and the
 * list of AOP bindings. loadConfig parses the advices section first and then the aops section.
 * Both tables are shared process-wide and only clear() empties them, so calling loadConfig twice
 * without clear() appends the bindings again.
 */
package com.zaldavan.sword.core.components.ioc.guice;

import com.zaldavan.sword.core.components.ioc.guice.aop.SwordAOPAdviceCreator;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.platform.component.exception.SwordExceptionParser;
import com.zaldavan.sword.core.kernel.utils.SwordFileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aopalliance.intercept.MethodInterceptor;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * AOP管理器
 */
class AOPManager {
	/**
	 * 按名字索引的Advice
	 */
	static final Map<String, MethodInterceptor> index = new HashMap<String, MethodInterceptor>();;

	/**
	 * aop绑定
	 */
	static final List<AOPInfo> aops = new ArrayList<AOPInfo>();;

	/**
	 * 加载配置文件
	 */
	static void loadConfig() throws SwordBaseCheckedException {
		Document doc;

		// rootElement
		Element rootElement;
		// Any failure to locate or read the file, and a null document, ends loading quietly and
		// leaves both tables untouched.
		try {
			doc = SwordFileUtils.getConfigXmlDoc("aop.xml", false);
			if (doc == null)
				return;
			rootElement = doc.getRootElement();
		} catch (Throwable ex) {
			// aop配置文件不存在或无法读取
			return;
		}

		// adviceconfig
		loadAdviceConfig(rootElement);

		// aopconfig
		loadAOPConfig(rootElement);
	}

	/**
	 * 解析Advices配置
	 */
	@SuppressWarnings("unchecked")
	private static void loadAdviceConfig(Element rootElement) throws SwordBaseCheckedException {
		// aop选择元素
		Element advicesElement = (Element) rootElement.element("advices");

		// The advices element must be present once the file exists, since its result is used
		// without a null check.
		for (Element element : (List<Element>) advicesElement
				.elements()) {
			try {
				// 对每一个aop节点属性，构建aop
				String name = element.attributeValue("name");
				// Each advice class is instantiated through its no-argument constructor.
				Object advice = Class.forName(element.attributeValue("class")).newInstance();

				String temp = element.attributeValue("singleton");
				// A missing attribute, or any value other than true ignoring case, yields false.
				boolean singleton = (Boolean.parseBoolean(temp));

				// A repeated name replaces the earlier advice.
				index.put(name, SwordAOPAdviceCreator.createAdvice(advice, singleton));
			} catch (Exception e) {
				// The first failing entry aborts the whole load; entries added before it stay in
				// the tables.
				throw SwordExceptionParser.processException(e);
			}
		}
	}

	/**
	 * 解析AOP配置
	 */
	@SuppressWarnings("unchecked")
	private static void loadAOPConfig(Element rootElement) throws SwordBaseCheckedException {
		// aop选择元素
		Element aopsElement = (Element) rootElement.element("aops");

		for (Element element : (List<Element>) aopsElement
				.elements()) {
			try {
				String adviceNames = element.attributeValue("adviceNames");
				String inPackage = element.attributeValue("inPackage");
				String classAnnotationWitch = element.attributeValue("classAnnotationWitch");
				String subClassOf = element.attributeValue("subClassOf");
				String methodAnnotationWitch = element.attributeValue("methodAnnotationWitch");
				String methodPointName = element.attributeValue("methodPointName");
				// Absent attributes arrive as null; a missing adviceNames makes the AOPInfo
				// constructor fail, and that error is rethrown below like any other.
				aops.add(new AOPInfo(adviceNames, inPackage, classAnnotationWitch, subClassOf, methodAnnotationWitch, methodPointName));
			} catch (Exception e) {
				throw SwordExceptionParser.processException(e);
			}
		}

	}

	/**
	 * 清理缓存
	 */
	static void clear() {
		index.clear();
		aops.clear();
	}
}
