/*
 * Reads cache manager definitions from sword-cache.xml and creates each manager class by
 * reflection. Each manager is registered by name in a shared static map and started, and then the
 * background cleaner is launched. Registration, default selection and lookup all go through static
 * fields, so every instance of this class sees the same managers. The component publishes itself
 * as the platform's master manager before any manager starts, because managers resolve their next
 * level through it.
 */
package com.zaldavan.sword.core.components.cache;

import com.zaldavan.sword.core.components.cache.manager.AbsSwordCacheManager;
import com.zaldavan.sword.core.kernel.base.annotation.ComponentManager;
import com.zaldavan.sword.core.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.multiLevelCache.ISwordCacheManager;
import com.zaldavan.sword.core.kernel.base.multiLevelCache.ISwordCacheMasterManager;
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

@ComponentManager
public class SwordCacheComponentManager extends AbsSwordComponentManager implements
		ISwordCacheMasterManager {
	
	/**
	 * Keyed by each entry's name attribute. A repeated name replaces the earlier manager in the
	 * map, and ConcurrentHashMap rejects a null name.
	 */
	private static final Map<String, ISwordCacheManager> cacheManagerIndexByManagerName = new ConcurrentHashMap<String, ISwordCacheManager>();
	
	private static final SwordLogUtils log = SwordLogUtils
			.getLogger(SwordCacheComponentManager.class);
	
	private static ISwordCacheManager defaultCacheManager = null;

	@Override
	public void start(Map<String,String> parameter) throws SwordBaseCheckedException {
		// state is 1 while the configuration is read, 2 after a successful start and 3 when the
		// configuration file is absent.
		this.state = 1;
		Document doc = SwordFileUtils.getConfigXmlDoc("sword-cache.xml",false);
		
		if(doc != null) {
			List<Map<String, String>> cacheManagerInfos = new ArrayList<Map<String, String>>();
			
			// Each child element of cache-component becomes one map of attribute names to values,
			// in document order. Child text and nested elements are not read.
			@SuppressWarnings("unchecked")
			List<Element> cacheComponentElement = doc.getRootElement().element("cache-component").elements();
			
			for(Element element:cacheComponentElement){
				Map<String,String> cacheInfo = new HashMap<String, String>();
				for(Object tmp:element.attributes()){
					Attribute attrib = (Attribute)tmp;
					cacheInfo.put(attrib.getName(), attrib.getValue());
				}
				
				cacheManagerInfos.add(cacheInfo);
			}
			
			// Must be assigned before the managers start, since AbsSwordCacheManager.start looks
			// up its next cache through this reference.
			SwordComponentRef.cacheMasterManager = this;
			SwordComponentRef.cacheMasterManager.startMultiLevelCacheManager(cacheManagerInfos);
			// The cleaner sleeps 60000 ms between sweeps, so timed-out local pools are cleared
			// about once a minute.
			SwordCacheDataCleaner.start(60000);
			this.state = 2;
		} else {
			this.state = 3;
			log.error("缓存启动时没有找到缓存的配置文件");
		}
	}

	@Override
	public void stop() throws SwordBaseCheckedException {
		SwordComponentRef.cacheMasterManager.stopMultiLevelCacheManager();

	}
	
	@Override
	public void reload() throws SwordBaseCheckedException{
		
	}

	@Override
	public void startMultiLevelCacheManager(List<Map<String, String>> cacheInfos) throws SwordBaseCheckedException {
		for(Map<String, String> cacheInfo:cacheInfos){
			String manager = cacheInfo.get("manager");
			String cacheManagerName = cacheInfo.get("name");
			try {
				
				AbsSwordCacheManager cacheManager = (AbsSwordCacheManager)Class.forName(manager).newInstance();
				//start前就需要注册
				cacheManagerIndexByManagerName.put(cacheManagerName, cacheManager);
				
				// An absent attribute, or any value other than a case-insensitive "true", counts
				// as false: "TRUE" selects the default, "yes" does not.
				boolean tempDefault = (cacheInfo.get("isDefault")==null?false:("true".equalsIgnoreCase(cacheInfo.get("isDefault"))));//缺省就是false
				if(tempDefault){//主动设置
					if(defaultCacheManager != null){//不能设置2次都是true
						Map<String, Object> infoParams = new HashMap<String, Object>();
						String key = "p0";
						Object value = defaultCacheManager.getName();
						infoParams.put(key, value);
						throw new SwordBaseCheckedException(2000070001, infoParams);
					} else {
						defaultCacheManager = cacheManager;
					}
				}

				cacheManager.start(cacheInfo);
				
			} catch (Exception ex) {
				// Any failure, including the duplicate-default exception thrown above, is rethrown
				// with the manager name as p0. The loop stops there, so later entries are neither
				// registered nor started.
				Map<String, Object> infoParams = new HashMap<String, Object>();
				String key = "p0";
				Object value = cacheManagerName;
				infoParams.put(key, value);
				throw new SwordBaseCheckedException(2000070002, infoParams,
						ex);
			}
		}
		
		// Looks up the manager registered under the first entry's name. An empty list leaves the
		// default null.
		if(defaultCacheManager == null && !cacheInfos.isEmpty()){//默认为第一个
			defaultCacheManager = cacheManagerIndexByManagerName.get(cacheInfos.get(0).get("name"));
		}

	}

	@Override
	public void stopMultiLevelCacheManager() throws SwordBaseCheckedException {
		// ConcurrentHashMap iteration has no defined order, so the levels stop in no particular
		// sequence.
		for(ISwordCacheManager cacheManager:cacheManagerIndexByManagerName.values()){
			cacheManager.stop();
		}

	}

	@Override
	public ISwordCacheManager getCacheManager(String name) {
		// The guard is needed because ConcurrentHashMap.get throws NullPointerException on a null
		// key.
		if(name != null){
			return cacheManagerIndexByManagerName.get(name);
		} else {
			return null;
		}
	}

	@Override
	public ISwordCacheManager getDefaultManager() {
		return defaultCacheManager;
	}

	@Override
	public Map<String, ISwordCacheManager> getAllCacheManagers() {
		// Returns the live shared map, which the cleaner thread iterates while managers may still
		// be added.
		return cacheManagerIndexByManagerName;
	}
	

}
