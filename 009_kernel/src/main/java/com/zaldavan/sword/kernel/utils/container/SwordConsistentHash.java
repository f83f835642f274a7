/*
 * Routes values to named storage destinations. When no destination is named, a key goes to the
 * entry at index hashCode mod count in a snapshot array. put returns the key suffixed with "@" and
 * the destination's name, so get and remove can find the destination by name later. A read-write
 * lock guards the name index and the array: add and remove rebuild the array under the write lock,
 * while lookups take the read lock. Adding or removing destinations changes the array length and
 * so the routing of new keys, but keys already returned stay reachable through their suffix.
 */
package com.zaldavan.sword.kernel.utils.container;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 哈希路由<br>
 * 哈希算法是将一个很大范围的值域映射到另一个范围可能较小的值域的过程. 在运用哈希算法时需要一些哈希算法的常用术语:
 * Source名字空间：哈希关键字的范围.<br>
 * Destination名字空间: 哈希索引的范围<br>
 * 哈希函数: 将一个大值域映射到小值域的函数 hash = Function(key).<br>
 * 本类按KEY的hashCode对存储块数量取模，将对象路由到实际装载对象的Destination中<br>
 * 非对外接口，使用者以此为参考即可，不能够让接入系统使用该类，系统支持
 */
public class SwordConsistentHash<V> {
	private final ReadWriteLock lock = new ReentrantReadWriteLock();
	/**
	 * Holds a snapshot of destinationIndex's values in HashMap iteration order. Hash routing
	 * indexes into it, and the length checks in both findDestination methods read it.
	 */
	private IHashDestination<V>[] destinations = new IHashDestination[0];
	private Map<String, IHashDestination<V>> destinationIndex = new HashMap<String, IHashDestination<V>>();

	/**
	 * 定义哈希目标类的存储行为，该类必须以哈希的形式存储或读取数据
	 *
	 * @param <V>
	 */
	public interface IHashDestination<V> {
		public String getName();

		public void put(Object[] key, V value) throws SwordBaseCheckedException;

		public V get(Object[] key) throws SwordBaseCheckedException;

		public V remove(Object[] key) throws SwordBaseCheckedException;

		public int size() throws SwordBaseCheckedException;
	}

	public SwordConsistentHash() {
	}

	/**
	 * 添加一个数据存储块.
	 * 
	 * @param destination
	 *            目标存储
	 * @throws SwordBaseCheckedException
	 */
	public void addDestination(IHashDestination<V> destination)
			throws SwordBaseCheckedException {
		if (destination.getName() == null) {
            throw new SwordBaseCheckedException("存储名称不能为空");
        }
		// The name is appended after '@' to returned keys and recovered with lastIndexOf("@"), so
		// an '@' inside the name would split the key in the wrong place.
		if (destination.getName().indexOf("@") != -1) {
            throw new SwordBaseCheckedException("存储名称中不能包含@字符");
        }

		try {
			lock.writeLock().lock();
			// A destination with an existing name replaces the old one.
			destinationIndex.put(destination.getName(), destination);
			// Rebuilds the array, sized to the map, and assigns it to the field within the same
			// expression.
			destinationIndex.values().toArray(
					destinations = new IHashDestination[destinationIndex.size()]);
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * 移除一个数据存储块
	 * 
	 * @param name
	 *            存储名称
	 * @return 被移除的存储，如果为null则说明被移除的存储不存在
	 * @throws SwordBaseCheckedException
	 */
	public IHashDestination<V> removeDestination(String name)
			throws SwordBaseCheckedException {
		if (name == null) {
            throw new SwordBaseCheckedException("存储名称不能为空");
        }
		// Returns null at once when nothing is registered.
		if (destinationIndex.isEmpty()) {
            return null;
        }

		IHashDestination<V> value = null;
		try {
			lock.writeLock().lock();
			value = destinationIndex.remove(name);
			destinationIndex.values().toArray(
					destinations = new IHashDestination[destinationIndex.size()]);
		} finally {
			lock.writeLock().unlock();
		}
		return value;
	}

	/**
	 * 根据存储名称查询是否有对应的存储，实现按名称索引(关联存储不会使用低效的动态哈希比较)
	 * 
	 * @param name
	 *            存储名称
	 * @return 找到的存储或者null
	 * @throws SwordBaseCheckedException
	 */
	public IHashDestination<V> findDestination(String name)
			throws SwordBaseCheckedException {
		if (name == null) {
            throw new SwordBaseCheckedException("存储名称不能为空");
        }

		try {
			lock.readLock().lock();

			if (destinations.length == 0) {
                return null;
            }
			return destinationIndex.get(name);
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * 根据key查询路由到存储块目标
	 * 
	 * @param key
	 *            对象KEY
	 * @return 找到的存储或者null
	 * @throws SwordBaseCheckedException
	 */
	public IHashDestination<V> findDestination(Object key)
			throws SwordBaseCheckedException {
		if (key == null) {
            throw new SwordBaseCheckedException("关键字不能为空");
        }

		try {
			lock.readLock().lock();

			if (destinations.length == 0) {
                return null;
            }
			// The remainder lies between -(n-1) and n-1, so its absolute value is a valid index.
			// With 3 destinations, hashCode -7 gives -1 and so index 1; hashCode 97 also gives
			// index 1.
			return destinations[Math.abs(key.hashCode() % destinations.length)];
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * 获取所有存储块
	 * 
	 * @return 所有存储块的副本 或者null
	 */
	public Collection<IHashDestination<V>> getAllDestination() {
		try {
			lock.readLock().lock();

			if (destinationIndex.isEmpty()) {
                return null;
            }
			// Returns a copy, or null rather than an empty list when nothing is registered.
			return new ArrayList<IHashDestination<V>>(destinationIndex.values());
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * 将一个数据对象放入当前缓存，缓存目录以Object[]形式配置，其中数组中除最后一个成员以外的参数用于对象的分类存储
	 * ，最后一个用于同一类对象的标识.
	 * 
	 * @param destinationName
	 *            目标存储名称(可为null，由框架根据关键字计算)
	 * @param directoryAndKey
	 *            存储对象目录和关键字
	 * @param value
	 *            存储对象
	 * @return 实际存储的目录和关键字(key采用存储名称作为扩展).
	 * @throws SwordBaseCheckedException
	 */
	public Object[] put(String destinationName, Object[] directoryAndKey,
			V value) throws SwordBaseCheckedException {
		if (directoryAndKey == null || directoryAndKey.length == 0) {
            throw new SwordBaseCheckedException("存储目录和关键字不能为空");
        }

		// The last element is the key; the earlier elements are directory levels passed through
		// unchanged.
		int keyIndex = directoryAndKey.length - 1;
		Object key = directoryAndKey[keyIndex];
		if (key == null) {
            // A null key is replaced by a random UUID, which is also written back into the
            // caller's array.
            key = directoryAndKey[keyIndex] = UUID.randomUUID().toString();
        }

		IHashDestination<V> destination = null;

		if (destinationName == null) {
            destination = findDestination(key);
        } else {
			destination = findDestination(destinationName);
        }

		if (destination == null) {
            // Null means no destination was found (none is registered, or the name is unknown) and
            // nothing was stored.
            return null;
        }
		// The destination always receives the key as a String, inside the caller's array, which is
		// then rewritten and returned.
		directoryAndKey[keyIndex] = key.toString();
		destination.put(directoryAndKey, value);

		// Example: ["user", 42] routed to "n1" is stored as ["user", "42"] and returned as
		// ["user", "42@n1"], which is the form get and remove expect.
		directoryAndKey[keyIndex] = key + "@" + destination.getName();
		return directoryAndKey;
	}

	/**
	 * 获取一个数据对象
	 * 
	 * @param directoryAndKey
	 *            存储对象目录和关键字
	 * @return 目标对象或null(如果对象不存在)
	 * @throws SwordBaseCheckedException
	 */
	public V get(Object[] directoryAndKey)
			throws SwordBaseCheckedException {
		return getOrRemove(directoryAndKey, true);
	}

	/**
	 * 删除一个数据对象
	 * 
	 * @param directoryAndKey
	 *            存储对象目录和关键字
	 * @return 目标对象或null(如果对象不存在)
	 * @throws SwordBaseCheckedException
	 */
	public V remove(Object[] directoryAndKey)
			throws SwordBaseCheckedException {
		return getOrRemove(directoryAndKey, false);
	}

	/**
	 * 获取或者删除一个数据对象
	 * 
	 * @param directoryAndKey
	 *            存储对象目录和关键字
	 * @param getOrRemove
	 *            true(获取)或false(删除)
	 * @return 目标对象或null
	 * @throws SwordBaseCheckedException
	 */
	private V getOrRemove(Object[] directoryAndKey, boolean getOrRemove)
			throws SwordBaseCheckedException {
		if (directoryAndKey == null || directoryAndKey.length < 1) {
            return null;
        }

		// Works on a copy so the caller's key keeps its "@name" suffix.
		Object[] newKey = new Object[directoryAndKey.length];
		System.arraycopy(directoryAndKey, 0, newKey, 0, directoryAndKey.length);
		String index = newKey[newKey.length - 1].toString();
		int beginIndex = index.lastIndexOf("@");
		// Everything after the last '@' names the destination. A key with no '@' is looked up
		// whole as a name, and unless such a destination exists, null is returned.
		String destinationName = index.substring(beginIndex + 1);
		IHashDestination<V> destination = findDestination(destinationName);
		if (destination == null) {
            return null;
        }

		// The suffix is stripped so the destination sees the same String key that put stored.
		newKey[newKey.length - 1] = index.substring(0, beginIndex);
		if (getOrRemove) {
            return destination.get(newKey);
        } else {
            return destination.remove(newKey);
        }
	}
}
