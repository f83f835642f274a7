/*
 * Starts the NoSQL component from sword-nosql.xml. start turns each child element of
 * nosql-component into a map of its attributes. startMultiNosqlManager creates the class named by
 * the manager attribute, starts it with that map and indexes it under the name attribute. The
 * managers sit in a static concurrent map shared by all instances, and getNosqlManager reads from
 * it. The state field becomes 1 on entry, then 2 on success, when this object is published through
 * SwordComponentRef, or 3 when the file is missing.
 */
package com.zaldavan.sword.core.components.nosql;

import com.zaldavan.sword.core.components.nosql.manager.AbsSwordNosqlManager;
import com.zaldavan.sword.core.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.nosql.ISwordNosqlComponentManager;
import com.zaldavan.sword.core.kernel.base.nosql.ISwordNosqlManager;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.utils.SwordFileUtils;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * 类说明 Sword Nosql组件管理器
 * 
 * 
 */
public class SwordNosqlComponentManager extends AbsSwordComponentManager implements ISwordNosqlComponentManager {
	/**
	 * 按名称索引的Nosql Manager
	 */
	private static final Map<String, AbsSwordNosqlManager> nosqlManagerIndexByManagerName = new ConcurrentHashMap<String, AbsSwordNosqlManager>();
	private static final SwordLogUtils logger = SwordLogUtils.getLogger(SwordNosqlComponentManager.class);

	public SwordNosqlComponentManager() {
	}

	@Override
	public void start(Map<String, String> parameter) throws SwordBaseCheckedException {

		state = 1;

		List<Map<String, String>> cacheManagerInfos = new ArrayList<Map<String, String>>();

		Document doc = SwordFileUtils.getConfigXmlDoc("sword-nosql.xml", false);
		if (doc != null) {
			@SuppressWarnings("unchecked")
			List<Element> nosqlComponent = doc.getRootElement().element("nosql-component").elements();

			/* 读取每个Manager配置的属性 */
			for (Element element : nosqlComponent) {
				Map<String, String> cacheInfo = new HashMap<String, String>();
				// Every attribute is copied as it stands, so the map passed to the manager's start
				// holds the manager and name keys plus any extra settings.
				for (Object tmp : element.attributes()) {
					Attribute attrib = (Attribute) tmp;
					cacheInfo.put(attrib.getName(), attrib.getValue());
				}
				cacheManagerInfos.add(cacheInfo);
			}
			// If any manager fails here, the exception leaves start, state stays 1 and the
			// component reference is not set.
			startMultiNosqlManager(cacheManagerInfos);
			state = 2;
			SwordComponentRef.nosqlManager = this;

		} else {
			logger.error("Nosql组件启动时未找到配置文件!!");
			state = 3;
		}

	}

	@Override
	public void startMultiNosqlManager(List<Map<String, String>> cacheInfos) throws SwordBaseCheckedException {

		for (Map<String, String> cacheInfo : cacheInfos) {
			String manager = cacheInfo.get("manager");
			String nosqlManagerName = cacheInfo.get("name");

			try {
				// The named class needs a no-argument constructor and must extend
				// AbsSwordNosqlManager, or the cast fails. A missing manager attribute makes
				// Class.forName fail as well.
				AbsSwordNosqlManager nosqlManager = (AbsSwordNosqlManager) Class.forName(manager).newInstance();
				nosqlManager.start(cacheInfo);
				// A repeated name replaces the earlier manager. A missing name makes
				// ConcurrentHashMap.put throw, and that error is wrapped like any other failure.
				// Managers started before a failure stay registered.
				nosqlManagerIndexByManagerName.put(nosqlManagerName, nosqlManager);
			} catch (Exception ex) {
				Map<String, Object> infoParams = new HashMap<String, Object>();
				infoParams.put("p0", nosqlManagerName);
				// Every failure is rethrown with the same error code, with the manager's name
				// passed as parameter p0.
				throw new SwordBaseCheckedException(2000040001, infoParams, ex);
			}
		}
	}

	@Override
	public ISwordNosqlManager getNosqlManager(String name) {
		if (nosqlManagerIndexByManagerName != null) {
			return nosqlManagerIndexByManagerName.get(name);
		}
		return null;
	}

}
