/*
 * Gives access to persistence services, throwing an unchecked exception when the persistence
 * component is not loaded. It also caches persistence-object metadata per class in a shared
 * concurrent map. Metadata for a class is built the first time it is requested and the same
 * instance is returned afterwards.
 */
package com.zaldavan.sword.core.kernel.utils;

import com.zaldavan.sword.core.kernel.base.dataElement.IPersistObject;
import com.zaldavan.sword.core.kernel.base.exception.SwordUnCheckedException;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.base.persistence.SwordPersistObjectMetadata;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SwordPersistenceUtils {
	/**
	 * Keyed by fully qualified class name; entries are only added here, never removed.
	 */
	private static Map<String, SwordPersistObjectMetadata> poMetadataContainer = new ConcurrentHashMap<String, SwordPersistObjectMetadata>();

	/**
	 * 检查持久化构件是否加载
	 * 
	 * @throws SwordUnCheckedException
	 */
	private static void checkComponentLoad() throws SwordUnCheckedException {
		// Every getPersistenceService call runs this check first, so a missing component surfaces
		// as this error code and not as a NullPointerException.
		if (SwordComponentRef.persistenceManager == null) {
			throw new SwordUnCheckedException(2000010201);
		}
	}

	/**
	 * 获取持久化服务,默认数据源
	 * 
	 * @throws SwordUnCheckedException
	 */
	public static IPersistenceService getPersistenceService() throws SwordUnCheckedException {
		checkComponentLoad();
		// A null name selects the default data source.
		return SwordComponentRef.persistenceManager.getPersistenceService(null);
	}

	/**
	 * 获取持久化服务
	 * 
	 * @param compositeName
	 *            用户自定义数据源名称
	 * @throws SwordUnCheckedException
	 */
	public static IPersistenceService getPersistenceService(String compositeName) throws SwordUnCheckedException {
		checkComponentLoad();
		return SwordComponentRef.persistenceManager.getPersistenceService(compositeName);
	}

	/**
	 * 获取IPersistObject具体实现类的元数据信息
	 * 
	 * @param poClazz
	 */
	public static SwordPersistObjectMetadata getPersistObjectMetadata(Class<? extends IPersistObject> poClazz,
			boolean isReset) {
		String className = poClazz.getName();
		SwordPersistObjectMetadata metadata = null;
		// Lock-free fast path for classes already cached; only a miss takes the lock.
		if (!poMetadataContainer.containsKey(className)) {
			synchronized (poMetadataContainer) {
				// Rechecked under the lock because another thread may have stored the entry after
				// the first check, so each class gets exactly one metadata instance.
				if (!poMetadataContainer.containsKey(className)) {
					metadata = new SwordPersistObjectMetadata(poClazz);
					poMetadataContainer.put(className, metadata);
				} else {
					metadata = poMetadataContainer.get(className);
				}
			}
		} else {
			metadata = poMetadataContainer.get(className);
		}
		return metadata;
	}
}
