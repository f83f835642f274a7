/*
 * Forwards NoSQL reads and writes to the manager registered under "mongodb" in
 * SwordComponentRef.nosqlManager. Every public method first calls checkComponentLoad, which throws
 * when the component is absent. save and update catch that exception and only print a notice; the
 * insert and find methods print its stack trace and go on to use the manager. saveAsync hands save
 * to a shared cached thread pool so the caller does not wait.
 */
package com.zaldavan.sword.core.kernel.utils;

import com.zaldavan.sword.core.kernel.base.dataElement.IPersistObject;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.nosql.ISwordNosqlManager;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.component.utils.SystemUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * NoSql数据访问封装工具类
 */
public class SwordNoSQLUtils {

	/**
	 * 写入nosql的异步线程池
	 */
	private static ExecutorService writeToNosqlExec = Executors.newCachedThreadPool();
	
	/**
	 * 判断组件是否已加载，并检查当前线程是否被中断
	 * @throws SwordBaseCheckedException
	 */
	private static void checkComponentLoad() throws SwordBaseCheckedException {
		if(SwordComponentRef.nosqlManager == null) {
			// Error code 2000010200 is raised when the NoSQL component has not been loaded.
			throw new SwordBaseCheckedException(2000010200);
		}
		
		// Runs after the load check, so a missing component is reported before any interrupt
		// check.
		SystemUtils.checkThreadIsInterrupted();
	}

	/**
	 * 保存数据到指定集合，Nosql组件未启动时仅输出提示
	 * @param collectionName 集合名
	 * @param data 保存的数据
	 */
	public static void save(String collectionName, Map<String, Object> data) {
		// Any SwordBaseCheckedException thrown inside this try is reported with the same "not
		// started" message.
		try {
			checkComponentLoad();
			ISwordNosqlManager nosqlManager = SwordComponentRef.nosqlManager.getNosqlManager("mongodb");
			nosqlManager.save(collectionName, data);
		} catch (SwordBaseCheckedException e) {
			System.out.println("Nosql组件未启动！！！");
		}
	}

	/**
	 * 根据条件更新
	 * @param collectionName 集合名
	 * @param filter 查询条件
	 * @param data   更新的数据
	 */
	public static void update(String collectionName, Map<String, Object> filter, Map<String, Object> data) {
		try {
			checkComponentLoad();
			ISwordNosqlManager nosqlManager = SwordComponentRef.nosqlManager.getNosqlManager("mongodb");
			nosqlManager.update(collectionName, filter, data);
		} catch (SwordBaseCheckedException e) {
			System.out.println("Nosql组件未启动！！！");
		}
	}

	/**
	 * 以IPersistObject为参数写入一条数据
	 */
	public static void insert(IPersistObject po) {
		try {
			checkComponentLoad();
		} catch (SwordBaseCheckedException e) {
			e.printStackTrace();
		}
		// This line runs after the catch block, whether or not checkComponentLoad succeeded.
		ISwordNosqlManager nosqlManager = SwordComponentRef.nosqlManager.getNosqlManager("mongodb");
		nosqlManager.insert(po);
	}

	/**
	 * 以IPersistObject列表为参数批量写入数据
	 */
	public static void insert(List<? extends IPersistObject> poList) {
		try {
			checkComponentLoad();
		} catch (SwordBaseCheckedException e) {
			e.printStackTrace();
		}
		ISwordNosqlManager nosqlManager = SwordComponentRef.nosqlManager.getNosqlManager("mongodb");
		nosqlManager.insert(poList);
	}

	/**
	 * 根据查询条件分页查询
	 *
	 * @param filter
	 *            查询条件 key为查询字段名称,value为查询字段值
	 * @param clazz
	 *            持久化对象类型
	 * @param skip
	 *            起始位置
	 * @param limitInt
	 *            查询条数
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> findByFilter(Map<String, Object> filter, Class<? extends IPersistObject> clazz, int skip, int limitInt) {
		try {
			checkComponentLoad();
		} catch (SwordBaseCheckedException e) {
			e.printStackTrace();
		}
		ISwordNosqlManager nosqlManager = SwordComponentRef.nosqlManager.getNosqlManager("mongodb");
		List<T> queryResult = nosqlManager.findByFilter(filter, clazz, skip, limitInt);
		return queryResult;
	}

	/**
	 * 根据查询条件分页查询并排序
	 *
	 * @param filter
	 *            查询条件 key为查询字段名称,value为查询字段值
	 * @param clazz
	 *            持久化对象类型
	 * @param skip
	 *            起始位置
	 * @param limitInt
	 *            查询条数
	 * @param sortFilter
	 *            排序字段
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> findByFilterAndSort(Map<String, Object> filter, Class<? extends IPersistObject> clazz, int skip, int limitInt, Map<String, Integer> sortFilter) {
		try {
			checkComponentLoad();
		} catch (SwordBaseCheckedException e) {
			e.printStackTrace();
		}
		ISwordNosqlManager nosqlManager = SwordComponentRef.nosqlManager.getNosqlManager("mongodb");
		// Copies the sort map into a Map<String,Object> as the manager expects; a null sortFilter
		// makes the HashMap constructor throw NullPointerException.
		Map<String, Object> srt = new HashMap<String, Object>(sortFilter);
		List<T> queryResult = nosqlManager.findByFilterAndSort(filter, clazz, skip, limitInt, srt);
		return queryResult;
	}

	/**
	 * 不带查询条件分页查询全部数据
	 * @param clazz 持久化对象类型
	 * @param skip  起始位置
	 * @param limitInt 查询条数
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> findAll(Class<? extends IPersistObject> clazz, int skip, int limitInt) {
		try {
			checkComponentLoad();
		} catch (SwordBaseCheckedException e) {
			e.printStackTrace();
		}
		ISwordNosqlManager nosqlManager = SwordComponentRef.nosqlManager.getNosqlManager("mongodb");
		// An empty filter map is passed to findByFilter to fetch all documents in pages of
		// limitInt starting at skip.
		Map<String, Object> filter = new HashMap<String, Object>();
		List<T> queryResult = nosqlManager.findByFilter(filter, clazz, skip, limitInt);
		return queryResult;
	}

	/**
	 * 在线程池中异步保存数据
	 * @param collectionNameOfNosql 集合名
	 * @param data 保存的数据
	 */
	public static void saveAsync(String collectionNameOfNosql, Map<String, Object> data) {
		// Holds the arguments in fields so the work can run later on a pool thread.
		class WriteToNosqlTask implements Runnable {
			private Map<String, Object> runnableData;
			private String collectionName;

			public WriteToNosqlTask(String name, Map<String, Object> data) {
				this.collectionName = name;
				// Keeps a reference to the caller's map, so changes made to it after saveAsync
				// returns may be seen by the write.
				this.runnableData = data;
			}

			@Override
			public void run() {
				// Runs the synchronous save, so a missing component prints its notice on the
				// worker thread and the caller is not told.
				save(this.collectionName, runnableData);
			}
		}
		final WriteToNosqlTask task = new WriteToNosqlTask(collectionNameOfNosql, data);
		// The cached pool starts a new thread when none is idle, so bursts of calls can create
		// many threads at once.
		writeToNosqlExec.execute(task);
	}
}
