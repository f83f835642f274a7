/*
 * Keeps session cache entries in a static tree of maps. In each key array, the leading elements
 * name nested ConcurrentHashMap nodes and the last element maps to a SwordSessionCacheData leaf.
 * initSessionCachePool must run before any other method, since every method reads the shared root
 * map, and a second call throws. put creates missing nodes along the path, while get and delete
 * only walk existing ones. size and clearTimeoutData recurse through the nodes, counting leaves or
 * removing expired ones.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.dataManager;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.utils.container.SwordDirectMemoryMap;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * cache数据管理
 * 
 */
public class SwordSessionCacheDataManager {
	// 缓存数据节点
	private static Map<Object, Object> datas = null;

	/**
	 * 初始化缓存数据节点
	 * @param directoryMemory 是否使用直接内存
	 * @throws SwordBaseCheckedException
	 */
	public static void initSessionCachePool(Boolean directoryMemory) throws SwordBaseCheckedException {
		// A second call fails instead of replacing the root and dropping every stored entry.
		if(datas != null) {
			throw new SwordBaseCheckedException("不能重复创建SessionCache数据缓存池");
		}
		
		// directoryMemory is unboxed here, so it must not be null.
		if(directoryMemory) {
			datas = new SwordDirectMemoryMap<Object, Object>(30, 0.2f);
		} else {
			datas = new ConcurrentHashMap<Object, Object>(30, 0.2f);
		}
	}
	
	/**
	 * 添加数据
	 * 
	 * @param cacheData
	 *            缓存数据对象
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Object put(SwordSessionCacheData cacheData) throws SwordBaseCheckedException {
		// 需要更新数据, 直接put
		Object[] keys = cacheData.getKeys();
		// keys must hold at least one element; every element but the last forms the path, and the
		// last is the leaf key. For example, {"user","42","cart"} is stored under node user, then
		// node 42, with leaf key cart, and put returns the value previously held there or null.
		Map<Object, Object> node = findNode(keys);
		return node.put(keys[keys.length - 1], cacheData);
	}

	/**
	 * 获取数据
	 * 
	 * @param keys
	 *            cache缓存键
	 * @return
	 */
	public static Object get(Object[] keys) {
		// A lookup does not create intermediate nodes, so an unknown path returns a null node.
		Map<Object, Object> node = lookupNode(keys);
		if (node == null) {
			return null;
		}

		SwordSessionCacheData data = (SwordSessionCacheData) node.get(keys[keys.length - 1]);
		if (data == null) {
			return null;
		}

		// getValue refreshes the entry's last access time, so each read keeps the entry alive
		// against clearTimeoutData.
		return data.getValue();
	}

	/**
	 * 删除数据
	 * 
	 * @param keys
	 *            cache缓存键
	 */
	@SuppressWarnings("unchecked")
	public static void delete(Object[] keys) {
		Map<Object, Object> node = lookupNode(keys);
		if (node != null) {
			// Only the leaf is removed; intermediate nodes stay in the tree even when they become
			// empty.
			node.remove(keys[keys.length - 1]);
		}
	}

	/**
	 * 数据条数
	 * 
	 * @return
	 */
	public static int size() {
		return size(datas.values());
	}

	/**
	 * A SwordSessionCacheData counts as one, a nested map adds its own recursive count, and any
	 * other value is ignored.
	 */
	private static int size(Collection<?> values) {
		int cnt = 0;
		Iterator<?> it = values.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof SwordSessionCacheData) {
				cnt++;
			} else if (obj instanceof Map<?, ?>) {
				cnt += size(((Map<?, ?>) obj).values());
			}
		}

		return cnt;
	}

	@SuppressWarnings("unchecked")
	private static Map<Object, Object> findNode(Object[] nodes) {
		// 路径查询
		Map<Object, Object> currentNode = datas;
		Map<Object, Object> tmpNode = null;
		// Walks every key except the last, creating a node for each missing step.
		for (int i = 0; i < nodes.length - 1; i++) {
			Object node = nodes[i];
			Map<Object, Object> preNode = currentNode;
			// The unlocked get handles the common case where the node already exists. The lock on
			// the parent with a repeated get means two threads creating the same child cannot both
			// put a fresh map and lose each other's entries.
			if ((tmpNode = (Map<Object, Object>) currentNode.get(node)) == null) {
				// 双重检查保证线程安全
				synchronized (preNode) {
					if ((tmpNode = (Map<Object, Object>) currentNode.get(node)) == null) {
						// 新节点
						tmpNode = new ConcurrentHashMap<Object, Object>(100, 0.2f);
						preNode.put(node, tmpNode);
					}
				}
			}
			currentNode = tmpNode;
		}

		return currentNode;
	}

	@SuppressWarnings("unchecked")
	private static Map<Object, Object> lookupNode(Object[] nodes) {
		Map<Object, Object> currentNode = datas;
		// Stops early at a missing step and returns null; for a one-element key it returns the
		// root itself.
		for (int i = 0; i < nodes.length - 1 && currentNode != null; i++) {
			currentNode = (Map<Object, Object>) currentNode.get(nodes[i]);
		}
		return currentNode;
	}

	/**
	 * 清理超时数据
	 */
	public static void clearTimeoutData() {
		clearNode(datas);
	}

	/**
	 * 清理所有数据
	 */
	public static void clearAllData() {
		// Drops the whole tree, nodes included.
		datas.clear();
	}

	/**
	 * 递归清理数据
	 * 
	 * @param node
	 */
	@SuppressWarnings("unchecked")
	private static void clearNode(Map<Object, Object> node) {
		// Expired leaves are removed through the iterator during the walk. Any value that is not a
		// leaf is treated as a nested node and cleared recursively, and emptied nodes are kept.
		Iterator<Map.Entry<Object, Object>> it = node.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Object, Object> entry = it.next();
			Object value = entry.getValue();
			if (value instanceof SwordSessionCacheData) {
				// 数据对象
				SwordSessionCacheData nodedata = (SwordSessionCacheData) value;
				if (nodedata.canClear()) {
					// Releases the entry's references to its keys and value before it leaves the
					// map.
					nodedata.clear();
					// 清除数据
					it.remove();
				}
			} else {
				// 数据节点
				clearNode((Map<Object, Object>) value);
			}
		}
	}
}
