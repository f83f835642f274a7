/*
 * Keeps named cache pools in process memory and evicts the least recently used pool once there are
 * more than maxSize of them. start must run before the other methods, since it builds
 * cachePoolManager and the config map that getConfig reports. setLocalReposity registers a missing
 * pool through registerPool before it writes. Reads and removals look the pool up by name and do
 * nothing when it is absent. createCachePoolObject makes each pool a SwordCachePool that points
 * back to this manager.
 */
package com.zaldavan.sword.core.components.cache.manager.localcache;

import com.zaldavan.sword.core.components.cache.manager.AbsSwordCacheManager;
import com.zaldavan.sword.core.kernel.base.dataElement.ConfigItem;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.multiLevelCache.ISwordCachePool;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SwordLocalCacheManager extends AbsSwordCacheManager {

	private final static SwordLogUtils log = SwordLogUtils.getLogger(SwordLocalCacheManager.class);

	/**
	 * Upper bound on the number of pools kept, set in start from the maxSize entry with a default
	 * of 1000.
	 */
	int maxSize;

	/**
	 * 用于记录各个属性对应的配置信息
	 **/
	private Map<String, String> config = new HashMap<String, String>();

	/**
	 * 对包含ConfigItem的list集合进行排序
	 */
	private void SortConfigItemList(List<ConfigItem> list) {
		// Orders items by property name using case-sensitive String.compareTo, e.g. maxSize, memo,
		// name, nextCacheManagerName.
		Collections.sort(list, new Comparator<ConfigItem>() {
			@Override
			public int compare(ConfigItem arg0, ConfigItem arg1) {
				return arg0.getProperty().compareTo(arg1.getProperty());
			}
		});
	}

	@Override
	public void start(Map<String, String> cacheInfo) throws SwordBaseCheckedException {
		super.start(cacheInfo);
		try {
			// A missing or non-numeric maxSize makes parseInt throw NumberFormatException, so the
			// limit falls back to 1000.
			maxSize = Integer.parseInt(cacheInfo.get("maxSize"));
		} catch (NumberFormatException ex) {
			maxSize = 1000;
		}
		this.memo = cacheInfo.get("memo");
		// config is filled only here, so getConfig returns an empty list until start has run.
		config.put("name", this.name);
		config.put("nextCacheManagerName", this.nextCacheManagerName);
		config.put("memo", this.memo);
		config.put("maxSize", String.valueOf(maxSize));
		// Access order is on, so each get or put moves a pool to the tail, and after each insert
		// removeEldestEntry drops the head once size exceeds maxSize. For example, with maxSize 2,
		// adding a third pool evicts the one used least recently.
		cachePoolManager = Collections.synchronizedMap((new LinkedHashMap<String, ISwordCachePool>(this.maxSize, 0.75F, true) {
			@Override
			public boolean removeEldestEntry(java.util.Map.Entry eldest) {
				if (this.size() > SwordLocalCacheManager.this.maxSize)
					return true;
				else
					return false;
			}
		}));
	}

	@Override
	public ISwordCachePool createCachePoolObject(String poolName, int initialCapacity, int exp) throws SwordBaseCheckedException {

		return new SwordCachePool(this, poolName, initialCapacity, exp);

	}

	@Override
	public boolean setLocalReposity(String poolName, Object keys, Object value, Integer time) {

		ISwordCachePool cachePool = null;
		if (cachePoolManager.containsKey(poolName)) {

			cachePool = cachePoolManager.get(poolName);

		} else {
			try {
				// A checked failure is printed and leaves cachePool null, so nothing is stored and
				// false is returned.
				cachePool = registerPool(poolName, 10);
			} catch (SwordBaseCheckedException e) {
				e.printStackTrace();
			}

		}
		if (null != cachePool) {
			cachePool.put(keys, value, time);
		}

		// A failed registration or a null value returns false. Equality also compares against the
		// stored object itself.
		return null != cachePool && null != value && value.equals(cachePool.get(keys));

	}

	@Override
	public boolean removeFromLocalReposity(String poolName, Object key) {

		boolean isSuccess = true;
		ISwordCachePool myPool = cachePoolManager.get(poolName);

		if (null != myPool) {
			// An unknown pool name counts as success and returns true.
			isSuccess = myPool.remove(key);
		}

		return isSuccess;

	}

	@Override
	public Object getFromLocalReposity(String poolName, Object keys) {

		Object result = null;
		ISwordCachePool myPool = cachePoolManager.get(poolName);
		if (null != myPool) {

			// Null comes back both when the pool name is unknown and when the pool has no entry
			// for keys.
			result = myPool.get(keys);

		}

		return result;
	}

	/**
	 * 此方法用于上报缓存管理器的配置信息
	 *
	 * @return List<ConfigItem> 此缓存管理器的配置信息，具体包含一组ConfigItem类的集合
	 */
	@Override
	public List<ConfigItem> getConfig() {

		List<ConfigItem> voResults = new ArrayList<ConfigItem>();

		ConfigItem configItem = null;

		// Each config entry becomes one ConfigItem; memo matches no branch below, so its
		// description stays null.
		for (Map.Entry<String, String> entry : this.config.entrySet()) {

			configItem = new ConfigItem();

			configItem.setProperty(entry.getKey());
			configItem.setValue(entry.getValue());

			String description = null;
			String property = configItem.getProperty();

			if ("name".equals(property)) {

				description = "名称";

			} else if ("nextCacheManagerName".equals(property)) {

				description = "下一级缓存管理器名称";

			} else if ("poolSize".equals(property)) {

				description = "cachePool的容量大小";

			} else if ("limitTime".equals(property)) {

				description = "数据在缓存中存放位置的阈值(如果超过该值，则将数据放入下级缓存)";

			} else if ("maxTime".equals(property)) {

				description = "数据的最大过期有效时间";

			} else if ("maxSize".equals(property)) {

				description = "LRU结构的容量";

			}
			configItem.setDescription(description);

			log.debug("SwordLocalCacheManager配置信息为，属性：{}，值：{}，描述：{}", configItem.getProperty(), configItem.getValue(), configItem.getDescription());

			voResults.add(configItem);

		}

		log.info("SwordLocalCacheManager返回了{}个配置信息", voResults.size());
		// Sorting happens after logging, so the debug lines follow HashMap order rather than the
		// returned order.
		SortConfigItemList(voResults);

		return voResults;
	}

	/**
	 * 此方法用于上报缓存管理器的运行状态
	 *
	 * @return Map<String, List<ConfigItem>> 此缓存管理器的状态信息，以服务器地址为key，以ConfigItem集合为value
	 */
	@Override
	public Map<String, List<ConfigItem>> getStatus() {
		Map<String, List<ConfigItem>> voResults = new HashMap<String, List<ConfigItem>>();

		String addressStr = "localhost";
		// No live metrics are gathered: the result is a single localhost entry holding one fixed
		// status item.
		ConfigItem configItem = new ConfigItem();
		configItem.setProperty("status");
		configItem.setValue("正常运行中，暂无可监控数据");
		log.debug("SwordLocalCacheManager，{}状态信息，属性：{}，值：{}，描述：{}", addressStr, configItem.getProperty(), configItem.getValue(),
				configItem.getDescription());

		List<ConfigItem> configItemList = new ArrayList<ConfigItem>();
		configItemList.add(configItem);
		log.info("SwordLocalCacheManager，{}，返回了{}个状态信息", addressStr, configItemList.size());
		SortConfigItemList(configItemList);
		voResults.put(addressStr, configItemList);
		log.info("SwordLocalCacheManager，返回了{}个不同IP地址的服务器状态信息", voResults.size());

		return voResults;
	}

}
