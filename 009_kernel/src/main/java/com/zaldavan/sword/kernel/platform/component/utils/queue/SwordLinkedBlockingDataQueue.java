package com.zaldavan.sword.kernel.platform.component.utils.queue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 实现队列操作API的队列数据容器类
 * <p>
 * 该类维护了队列&lt;LinkedList&lt;T&gt;&gt;数据容器并实现了基本的队列操作，容器已满时新数据不会加入容器；
 * 同时该类维护了队列数据处理器线程的容器，用户可依赖于数据容器向容器中添加或移出数据处理器实现，并且可以根据情况创建不同的数据处理器并为其指定数据容器源，
 * 即可实现队列数据生产与消费的分离。
 * </p>
 * <p>
 * 本类是多线程友好的。
 * </p>
 * @see LinkedList
 * @see AbsSwordQueueProcesser
 */
public class SwordLinkedBlockingDataQueue<T> {
	/**
	 * 队列数据处理器集合
	 */
	private final List<AbsSwordQueueProcesser<T>> dataProcessers = new ArrayList<AbsSwordQueueProcesser<T>>(
			5);

	/**
	 * 后加入的数据总是放在队列的后面，取出的时候从队列前面取出
	 */
	private LinkedList<T> dataQueue = new LinkedList<T>();

	/**
	 * 队列数据容器允许最大数据容量，小于等于0时不限制容量
	 */
	private volatile int capacity;

	/**
	 * 构造函数初始化队列容器空间，即可容纳数据容量
	 * @param capacity 数据容器空间，即可容纳数据容量
	 */
	public SwordLinkedBlockingDataQueue(int capacity) {
		this.capacity = capacity;
	}

	/**
	 * 向维护容器增加队列数据处理器，对象锁为当前队列对象.
	 * @param dataProcesser 待加入维护容器的数据处理器
	 */
	public synchronized void addDataProcesser(
			AbsSwordQueueProcesser<T> dataProcesser) {
		dataProcessers.add(dataProcesser);
	}
	
	/**
	 * 获取队列数据容器维护的数据处理器
	 * @return 数据队列数据处理器
	 */
	public List<AbsSwordQueueProcesser<T>> getDataProcessers(){
		// Returns the live list without the lock, so callers that iterate it race with add and
		// remove.
		return dataProcessers;
	}

	/**
	 * 移出维护容器中指定的队列数据处理器，对象锁为当前队列对象.
	 * @param dataProcesser 待移出维护容器的数据处理器
	 */
	public synchronized boolean removeDataProcesser(
			AbsSwordQueueProcesser<T> dataProcesser) {
		return dataProcessers.remove(dataProcesser);
	}

	/**
	 * 关闭所有维护容器中的数据处理器
	 */
	public synchronized void closeAllDataProcesser() {
		// Iterates backwards so that remove(i) does not shift the indexes still to be visited.
		for (int i = dataProcessers.size() - 1; i >= 0; i--) {
			dataProcessers.get(i).stopProcesser();
			dataProcessers.remove(i);
		}
	}

	/**
	 * 向数据队列插入一数据元素，对象锁为当前队列对象.
	 * <p>
	 * 如果数据容器允许最大数据容量capacity 大于0 且 队列容器数量大于或者等于capacity，则本方法会返回null。
	 * </p>
	 * @param e 待加入数据队列的数据元素
	 */
	public synchronized T put(T e) {
		// A null return means the item was rejected, so a caller cannot tell a null element that
		// was accepted from a rejection.
		if (capacity > 0 && dataQueue.size() >= capacity)
			return null;
		dataQueue.addLast(e);
		return e;
	}

	/**
	 * 批量加入数据，对象锁为当前队列对象.
	 * <p>
	 * 当数据容器允许最大数据容量大于0 且 批量数据size超过capacity时，不可能全部进入容器，会抛弃超出容器最大容量部分数据。返回结果标识进入队列的数据数量，
	 * 检验方法：result&lt;c.size()。
	 * </p>
	 * @param c 待加入数据队列的批量数据
	 * @return 返回加入队列的数据数量
	 */
	public synchronized int putAll(List<T> c) {
		int count = 0;
		Iterator<T> itr = c.iterator();

		while (itr.hasNext()) {
			// Capacity is checked per element. For example, with capacity 10, 8 items already
			// queued and 5 offered, 2 are added and 2 is returned.
			if (capacity > 0 && dataQueue.size() >= capacity)
				return count;
			dataQueue.addLast(itr.next());
			count++;
		}

		return count;
	}
	
	/**
	 * 弹出队列维护所有数据
	 * @return 返回弹出所有对象的链表
	 */
	synchronized LinkedList<T> pollDataQueu(){
			// The caller takes ownership of the old list and new puts go to a fresh one, so the
			// caller can process it without holding the lock.
			LinkedList<T> data = dataQueue;
			dataQueue = new LinkedList<T>();
		return data;
	}

	/**
	 * 队列中数据容量
	 */
	public int size(){
		// Reads without the lock, so the result may be stale.
		return dataQueue.size();
	}
	
	/**
	 * 获取数据队列维护的容器最大容量
	 */
	public int getCapacity() {
		return capacity;
	}

	/**
	 * 设置数据队列维护的容器最大容量
	 */
	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}	
}
