/*
 * Gives JPA only the providers registered through addProvider instead of searching the class path.
 * A copy-on-write list keeps iteration by JPA undisturbed while providers are added.
 * clearCachedProviders empties it, after which every data source's provider must be added again.
 */
package com.zaldavan.sword.core.components.persistence.jpa;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.persistence.spi.PersistenceProvider;
import javax.persistence.spi.PersistenceProviderResolver;

/**
 * JPA提供者解析器：只返回由addProvider登记的提供者(每个数据源一个SwordPersistenceProvider)，
 * 不在类路径上查找提供者
 */
public class SwordPersistenceProviderResolver implements PersistenceProviderResolver {

	private final List<PersistenceProvider> providers = new CopyOnWriteArrayList<PersistenceProvider>();

	@Override
	public List<PersistenceProvider> getPersistenceProviders() {
		// Returns the live list, not a copy.
		return providers;
	}

	@Override
	public void clearCachedProviders() {
		providers.clear();
	}

	public void addProvider(PersistenceProvider provider) {
		providers.add(provider);
	}
}
