/*
 * Builds the concrete collection item for a metric enum. It first fetches that metric's
 * configuration from a local service, then picks the matching subclass and hands it that
 * configuration.
 */
package com.zaldavan.sword.monitor.runtime.item;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.monitor.collectionConfig.CollectionItemEnum;
import com.zaldavan.sword.monitor.collectionConfig.model.vo.CollectionConfig;

/**
 * @desc	采集项工厂
 */
public class CollectionItemFactory {
	
	/**
	 * 工厂方法
	 * @param item 采集项
	 * @return AbsCollectionItem 具体采集项
	 */
	public static AbsCollectionItem generateCollectionItem(CollectionItemEnum item) {
		AbsCollectionItem colletionItem = null;
		CollectionConfig info = null;
		try {
			info = (CollectionConfig) SwordServiceUtils.callService("/monitor/collectionConfig/getCollectionConfig", item);
		} catch (SwordBaseCheckedException e) {
		}
		
		switch(item) {
			case CPU:
				colletionItem = new CpuCollectionItem(info);
				break;
			case MEMORY:
				colletionItem = new MemoryCollectionItem(info);
				break;
			case CURRENT_WEB_THREADS:
				colletionItem = new CurrentWebThreadsCollectionItem(info);
				break;
			case BUSY_WEB_THREADS:
				colletionItem = new BusyWebThreadsCollectionItem(info);
				break;
			case HTTP_ERROR_COUNT:
				colletionItem = new HttpErrorCountCollectionItem(info);
				break;
			case PERSISSTENCE_CONNECT_COUNT:
				colletionItem = new PersisstenceConnectCountCollectionItem(info);
				break;
			case SECOND_CACHE:
				colletionItem = new SecondCacheCollectionItem(info);
				break;
			// Enum constants not listed above fall through here, so the factory returns null for
			// them and callers must check.
			default:;
		}
		
		return colletionItem;
	}
}
