/*
 * Builds and caches one JPA EntityManagerFactory per data source name and returns a new
 * EntityManager from it on each call. The singleton's constructor installs a
 * SwordPersistenceProviderResolver as the global JPA resolver. The first request for a name adds a
 * provider for that name to it, then creates the factory from only the hibernate-prefixed settings
 * of that data source.
 */
package com.zaldavan.sword.core.components.persistence.jpa;

import com.zaldavan.sword.core.components.persistence.dataSource.SwordDatasourceConf;
import com.zaldavan.sword.core.components.persistence.dataSource.conf.SwordDatasourceInfo;
import com.zaldavan.sword.core.components.persistence.dataSource.conf.SwordPersistenceInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.spi.PersistenceProviderResolverHolder;

public class SwordEntityManagerFactory {
	private static final SwordEntityManagerFactory instance = new SwordEntityManagerFactory();
	/**
	 * Thread-safe map; creation itself is further serialized by the lock in createEntityManager.
	 */
	private Map<String, EntityManagerFactory> allEmf = new ConcurrentHashMap<String, EntityManagerFactory>();
	private SwordEntityManagerFactory() {
		SwordPersistenceProviderResolver resolver = new SwordPersistenceProviderResolver();
		PersistenceProviderResolverHolder.setPersistenceProviderResolver(resolver);
	}
	
	/**
	 * 通过该方法可以获取到SwordEntityManagerFactory实例。
	 * @return SwordEntityManagerFactory
	 */
	public static SwordEntityManagerFactory getInstance() {
		return instance;
	}
	
	/**
	 * 通过该方法可以创建出Sword的EntityManager实例。
	 * @param dataSourceName -- 需要返回的数据库连接的名字
	 * @return Sword的EntityManager实例。
	 */
	public EntityManager createEntityManager(String dataSourceName) {
		// Double-checked: the outer test skips locking once a factory exists, and the inner one
		// stops two threads that both missed from each building a factory for the same name.
		if(!allEmf.containsKey(dataSourceName)) {
			synchronized(allEmf) {
				if(!allEmf.containsKey(dataSourceName)) {
					SwordPersistenceProvider provider = new SwordPersistenceProvider(dataSourceName);
					// The cast holds as long as nothing replaces the resolver the constructor
					// installed.
					SwordPersistenceProviderResolver resolver = (SwordPersistenceProviderResolver)PersistenceProviderResolverHolder.getPersistenceProviderResolver();
					resolver.addProvider(provider);
					
					SwordPersistenceInfo swordPersistenceInfo = SwordDatasourceConf.getInfo();
					SwordDatasourceInfo dsInfo = swordPersistenceInfo.getSwordDatasourceInfo(dataSourceName);
					Map<String, String> properties = dsInfo.getAllProperties();
					// 只把以hibernate开头的属性交给JPA
					Map<String, String> jpaProperties = new HashMap<String, String>();
					Iterator<String> it = properties.keySet().iterator();
					while(it.hasNext()) {
						String key = it.next();
						// The test trims the key but the untrimmed key is copied; keys such as url
						// or username are left out.
						if(key.trim().startsWith("hibernate"))
							jpaProperties.put(key, properties.get(key));
					}
					
					EntityManagerFactory emf = Persistence.createEntityManagerFactory(dataSourceName, jpaProperties);
					allEmf.put(dataSourceName, emf);
				}
			}
		}
		EntityManagerFactory emf = allEmf.get(dataSourceName);
		return emf.createEntityManager();
	}
}
