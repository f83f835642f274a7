/*
 * Boots the platform. main finds an XML description of remote configuration and turns it into a
 * map of the root URL plus the config file URLs. It then prefixes the log4j configuration path
 * with that root, hands the map to SwordPlatformManager and starts the platform. A failure while
 * reading the description prints the stack trace and returns without starting.
 */
package com.zaldavan.sword.core.kernel.platform;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class SwordBootloader {
    /**
     * Set only by main, and only when a description URL was found; before that, getInstance
     * returns null.
     */
    private static SwordBootloader loader = null;
    
    static SwordBootloader getInstance(){
        return loader;
    }

	static Map<String, Object> getRemoteConfig(URL url) throws Exception {
		Map<String, Object> remoteConfig = new HashMap<String, Object>();
		SAXReader reader = new SAXReader();
		//禁止解析外部实体
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = reader.read(url);
		Element rootElement=doc.getRootElement();
		// Expects a share/root-url element with a url attribute and a files element; if either is
		// missing this dereference throws, and main catches it.
		String rootURL = rootElement.element("share").element("root-url").attributeValue("url");
		remoteConfig.put("root-url", rootURL);
		
		//读取需要访问的文件地址
		List<URL> remoteConfigFiles = new LinkedList<URL>();
		Iterator<Element> itr = rootElement.element("files").elementIterator();
		while (itr.hasNext()) {
			Element file = itr.next();
			String text = file.getTextTrim();
			if(text.toLowerCase().startsWith("http://") || text.toLowerCase().startsWith("https://")){
				//直接配置文件地址
				remoteConfigFiles.add(new URL(text));
			}else{
				//配置在文件中的只有文件名，拼装文件完整 路径
				remoteConfigFiles.add(new URL(rootURL + text));
			}
		}
		remoteConfig.put("files", Collections.unmodifiableList(remoteConfigFiles));

		return remoteConfig;
	}
	
	private static void setLog4jConfig(Map<String, Object> remoteConfig) {
		System.setProperty("log4j.configuration", remoteConfig.get("root-url") + System.getProperty("log4j.configuration", "log4j.xml"));
	}

    public static void main(String[] args) throws SwordBaseCheckedException {
        try {
			URL url = null;
			if(args == null || args.length <1){
				url = SwordBootloader.class.getResource("/remote-config-files.xml");
			}else{
				url = new File(args[0]).toURI().toURL();
			}
			// With no argument and no classpath resource, url is null and the platform still
			// starts, without any remote config.
			if(url != null){
				loader = new SwordBootloader();
				Map<String, Object> remoteConfig = getRemoteConfig(url);
				setLog4jConfig(remoteConfig);
				SwordPlatformManager.setRemoteConfig(remoteConfig);
			}
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
        // 实例化平台基础类
        SwordPlatformManager.startPlatform();
    }
}
