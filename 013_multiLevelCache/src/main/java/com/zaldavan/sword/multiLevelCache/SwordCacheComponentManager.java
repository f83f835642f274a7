/*
 * Starts the multi-level cache component: it reads an XML config file and turns it into plain
 * maps. It then creates the master cache manager, publishes it in SwordComponentRef and starts it
 * with those maps. state moves from 1 (starting) to 2 (running) only if every step succeeds. The
 * key-value data manager's start needs the master manager published here first.
 */
package com.zaldavan.sword.multiLevelCache;

import com.zaldavan.sword.kernel.base.annotation.ComponentManager;
import com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.utils.SwordFileUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * @Title:多级缓存组件主类
 *
 */
@ComponentManager
public class SwordCacheComponentManager extends AbsSwordComponentManager{

	public void start(Map<String, String> parameter)
			throws SwordBaseCheckedException {
		//更新状态：启动中
		state = 1;
		SAXReader reader = new SAXReader();
		//禁止解析外部实体
		try {
			// External general and parameter entities are switched off before parsing; a parser
			// that rejects these features keeps its defaults.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException ex) {
			//解析器不支持时使用默认设置
		}
		Document doc = null;
		try {
			//读取配置文件
			InputStream is = SwordFileUtils.getInputStream("/cache.xml", null);
			if (is == null) {
				is = SwordFileUtils.getInputStream("/cache-config.xml",null);
			}
			doc = reader.read(is);
		} catch (DocumentException ex) {
			throw new SwordBaseCheckedException("MC-00001:"
					+"读取缓存配置文件cache-config.xml时发生错误", ex);
		}
		List<Map<String,String>> cacheManagerInfos = new ArrayList<Map<String,String>>();
		List<Map<String,String>> dataLoaderInfos = new ArrayList<Map<String,String>>();
		List<Element> cacheComponentElement = 
			doc.getRootElement().element("cache-component").elements();
		Map<String,String> cacheInfo; 
		// Each child of cache-component becomes a map of its attributes, e.g. <m name="a"
		// timeOut="5"/> gives {name=a, timeOut=5}, with values kept as strings.
		for(Element element : cacheComponentElement){
			cacheInfo = new HashMap<String, String>();
			for(Object tmp : element.attributes()){
				Attribute attrib = (Attribute)tmp;
				cacheInfo.put(attrib.getName(), attrib.getValue());
			}
			cacheManagerInfos.add(cacheInfo);
		}
		SwordComponentRef.cacheMasterManager 
			= new SwordCacheMasterManager();
		// dataLoaderInfos is passed on empty, because nothing in this method fills it.
		SwordComponentRef.cacheMasterManager.
			startMultiLevelCacheManager(cacheManagerInfos, dataLoaderInfos);
		//更新状态：运行中
		state = 2;
	}

	public void stop() throws SwordBaseCheckedException {
		SwordComponentRef.cacheMasterManager.stopMultiLevelCacheManager();
	}

	public void reload() throws SwordBaseCheckedException {
	}

}
