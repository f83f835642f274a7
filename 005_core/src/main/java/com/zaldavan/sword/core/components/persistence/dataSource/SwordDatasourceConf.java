/*
 * Parses sword-persistence.xml from the classpath into a SwordPersistenceInfo and caches it for
 * all later calls. It works in three passes over the root element. First come the named conf
 * blocks of shared properties. Next come the datasource elements, each taking its referenced
 * conf's properties before its own. Last come the multidatasource elements, which map keys to
 * inner datasource names.
 */
package com.zaldavan.sword.core.components.persistence.dataSource;

import com.zaldavan.sword.core.components.persistence.dataSource.conf.SwordDatasourceInfo;
import com.zaldavan.sword.core.components.persistence.dataSource.conf.SwordMultiDataSourceInfo;
import com.zaldavan.sword.core.components.persistence.dataSource.conf.SwordPersistenceInfo;
import com.zaldavan.sword.core.kernel.base.exception.SwordUnCheckedException;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.utils.SwordIF;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 持久层配置加载器
 *
 */

public class SwordDatasourceConf {
	private static SwordLogUtils logger = SwordLogUtils
			.getLogger(SwordDatasourceConf.class);

	private static SwordPersistenceInfo instance = null;

	@SuppressWarnings("unchecked")
	public synchronized static SwordPersistenceInfo getInfo() {

		// The method is synchronized on the class, so concurrent first callers parse the file only
		// once.
		if (instance == null) {
			logger.debug("第一次获取持久层配置信息，开始解析 sword-persistence.xml 文件...");
			instance = new SwordPersistenceInfo();
			SAXReader reader = new SAXReader();

			// The file is looked up at the classpath root through this class's loader.
			URL url = SwordDatasourceConf.class.getClassLoader().getResource(
					"sword-persistence.xml");

			Document doc = null;
			try {
				doc = reader.read(url);
			} catch (DocumentException e) {
				logger.error("读取sword-persistence.xml发生异常：{}", e.getMessage());
				// The parse error is wrapped as unchecked with code 11, so getInfo declares no
				// checked exception.
				throw new SwordUnCheckedException(11, e);
			}

			// 临时变量：<conf> 节点的属性按conf名称存入此。
			Map<String, Map<String, String>> allConfMap = new HashMap<String, Map<String, String>>();
			Element root = doc.getRootElement();

			// 读取conf节点到 allConfMap
			List<Element> confList = root.elements("conf");
			if (confList != null && confList.size() > 0) {
				for (Element ele : confList) {
					// A conf with no property children is not stored, so a datasource that names
					// it gets nothing from it; a repeated conf name replaces the earlier map.
					String name = ele.attributeValue("name");
					List<Element> properties = ele.elements("property");
					if (properties != null && properties.size() > 0) {
						Map<String, String> confMap = new HashMap<String, String>();
						for (Element proEle : properties) {
							String proName = proEle.attributeValue("name");
							String proValue = proEle.attributeValue("value");
							// Within one conf, a repeated property name keeps the last value.
							confMap.put(proName, proValue);
						}
						allConfMap.put(name, confMap);
					}
				}
			}

			// 读取datasource节点到 instance
			List<Element> datasourceList = root.elements("datasource");
			if (datasourceList != null && datasourceList.size() > 0) {
				for (Element dsEle : datasourceList) {
					String dsName = dsEle.attributeValue("name");
					String confName = dsEle.attributeValue("conf");

					SwordDatasourceInfo dsInfo = new SwordDatasourceInfo(dsName);
					// A missing or unknown conf name is ignored, and the datasource uses only its
					// own properties.
					if (confName != null && allConfMap.containsKey(confName)) {
						dsInfo.addAllProperties(allConfMap.get(confName));
					}
					// The datasource's own properties are applied after the shared conf's.
					List<Element> properties = dsEle.elements("property");
					if (properties != null && properties.size() > 0) {
						for (Element proEle : properties) {
							String proName = proEle.attributeValue("name");
							String proValue = proEle.attributeValue("value");
							dsInfo.addProperty(proName, proValue);
						}
					}
					
					//开发模式下，使用较小的连接池。
					if(SwordServerContext.isDevelopMode()){
						// These are applied last, after the conf and the datasource's own
						// properties, for initialSize, maxActive and minIdle.
						dsInfo.addProperty("initialSize", "2");
						dsInfo.addProperty("maxActive", "5");
						dsInfo.addProperty("minIdle", "2");						
					}
					
					instance.addSwordDataSourceInfo(dsInfo);
				}
			}

			// 读取multidatasource 节点到 instance
			List<Element> multidsList = root.elements("multidatasource");
			// An empty list skips this loop.
			for (Element multiDs : multidsList) {
				String name = multiDs.attributeValue("name");
				String isDefault = multiDs.attributeValue("isdefault");

				SwordMultiDataSourceInfo multiDsInfo = new SwordMultiDataSourceInfo(
						name);
				// Without an isdefault attribute, setDefault is not called and the object keeps
				// its constructor default.
				if (isDefault != null) {
					multiDsInfo.setDefault(SwordIF.isTrue(isDefault));
				}

				List<Element> entries = multiDs.elements("entry");
				if (entries != null && entries.size() > 0) {
					for (Element entry : entries) {
						String key = entry.attributeValue("key");
						String value = entry.attributeValue("value");
						// Entries map a key to an inner datasource name only; the names are not
						// checked against the datasources read above.
						multiDsInfo.addInnerDatasourceName(key, value);
					}
				}

				instance.addSwordMultiDataSourceInfo(multiDsInfo);
			}
		}
		return instance;
	}


	/**
	 * Loads the configuration and prints the JDBC URL of the datasource named 53mysql.
	 */
	public static void main(String[] args) {
		SwordPersistenceInfo info = SwordDatasourceConf.getInfo();
		System.out.println(info.getSwordDatasourceInfo("53mysql").getJdbcUrl());
	}
}
