/*
 * Keeps, for each queue manager name, a list of idle MQQueueManager connections and a count of
 * connections created for that name; every caller shares them through static maps and one lazily
 * created instance. setParamList must run first to supply connection parameters and sizes, after
 * which createConnectionPool opens up to initPoolSize connections per configured manager.
 * getMQManagerConnection hands out an idle connection, or opens a new one when the list is empty
 * and the count is below maxPoolSize. disConnection puts a connected one back.
 * releaseInvidConnection and releaseAll empty the lists and reset the counts.
 */
package com.zaldavan.sword.esb.adapter.client.ibmmq.util;

import com.zaldavan.sword.esb.comm.vo.MQMessageParmsVO;
import com.ibm.mq.MQDestination;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class IBMMQConnectionPool {

    private static Logger logger = Logger.getLogger(IBMMQConnectionPool.class);

    /**
     * Cap on the initial connections for a manager whose name contains GATEWAY, applied in init.
     */
    private static final int DEFAULT_GATEWAY_POOL_COUNT = 5;

    private static final int DEFAULT_POOL_COUNT = 10;

    private static final int MAX_CONNECTION_COUNT = 500;// 默认最大连接数，未配置最大连接数时使用

    /**
     * Idle connections per queue manager name; each list also serves as the lock for its own take
     * and return steps.
     */
    private static Map<String, LinkedList<MQQueueManager>> factory = new ConcurrentHashMap<String, LinkedList<MQQueueManager>>();

    /**
     * Connections created per manager name, including those currently taken out; compared against
     * maxPoolSize before the pool grows.
     */
    private static Map<String, Integer> countMap = new ConcurrentHashMap<String, Integer>();

    private Hashtable<String, MQMessageParmsVO> paramList;

    private static IBMMQConnectionPool instance;

    /** 初始连接池个数 **/
    private int initPoolSize;

    /** 最大单个队列管理器连接池个数 **/
    private int maxPoolSize;

    /**
     * Zero or negative sizes fall back to the defaults, so setParamList(0, 0, p) gives
     * initPoolSize 10 and maxPoolSize 500. The table is keyed by manager name and is also read
     * when the pool grows.
     */
    public void setParamList(int initPoolSize, int maxPoolSize, Hashtable<String, MQMessageParmsVO> param) {
        this.paramList = param;
        if (initPoolSize <= 0) {
            this.initPoolSize = DEFAULT_POOL_COUNT;
        } else {
            this.initPoolSize = initPoolSize;
        }

        if (maxPoolSize <= 0) {
            this.maxPoolSize = MAX_CONNECTION_COUNT;
        } else {
            this.maxPoolSize = maxPoolSize;
        }
    }

    /**
     * Creates the instance on first call without locking; the pool maps are static, so they are
     * shared whichever instance a caller holds.
     */
    public static IBMMQConnectionPool getInstance() {
        if (null == instance) {
            instance = new IBMMQConnectionPool();
        }

        return instance;
    }

    private IBMMQConnectionPool() {
    }

    public void createConnectionPool() throws Exception {
        logger.debug("\u521d\u59cb\u5316IBMMQ\u8fde\u63a5\u6c60\u5f00\u59cb...");
        // Does nothing when setParamList has not supplied parameters.
        if (null != paramList && !paramList.isEmpty()) {
            for (MQMessageParmsVO vo : paramList.values()) {// 遍历所有队列管理器连接，针对每个队列管理器进行创建连接池
                logger.debug("\u5f00\u59cb\u521b\u5efa\u961f\u5217\u7ba1\u7406\u5668[" + vo.getQueueManagerName() + "]\u7684\u8fde\u63a5\u6c60...");
                LinkedList<MQQueueManager> pool = factory.get(vo.getQueueManagerName());
                // A manager that already has a list is skipped, so calling this again adds no
                // connections to it.
                if (pool == null) {
                    pool = new LinkedList<MQQueueManager>();
                    init(pool, vo);
                    // A list left empty because the first connect failed is not stored, so
                    // getMQManagerConnection later returns null for that name.
                    if (!pool.isEmpty()) {
                        factory.put(vo.getQueueManagerName(), pool);
                        logger.debug("\u961f\u5217\u7ba1\u7406\u5668\u6c60[" + vo.getQueueManagerName() + "]\u521d\u59cb\u5316\u5b8c\u6bd5\uff0c\u6df1\u5ea6\u4e3a:[" + pool.size() + "]\uff0c\u5bf9\u5e94\u7684\u6700\u5927\u6df1\u5ea6\u4e3a:[" +
                                countMap.get(vo.getQueueManagerName()) + "]");
                    } else {
                        logger.warn("\u961f\u5217\u7ba1\u7406\u5668\u6c60[" + vo.getQueueManagerName() +
                                "]\u521d\u59cb\u5316\u65f6\u51fa\u73b0\u5f02\u5e38\uff0c\u8bf7\u67e5\u770b\u8be5\u961f\u5217\u7ba1\u7406\u5668\u662f\u5426\u672a\u542f\u52a8\uff01\u76f8\u5173\u53c2\u6570\u4e3a:[" +
                                vo.getProperties().entrySet().toString() + "]");
                    }
                }
            }
        }
    }

    /**
     * 初始化连接池中连接对象
     * 
     * @param pool
     * @param vo
     * @throws Exception
     */
    private void init(LinkedList<MQQueueManager> pool, MQMessageParmsVO vo) throws Exception {
        // Example: with initPoolSize 10, a name containing GATEWAY stops after 5 connections (i
        // from 0 to 4), while other names get all 10.
        for (int i = 0; i < initPoolSize; i++) {
            if(vo.getQueueManagerName().contains("GATEWAY") && i>=DEFAULT_GATEWAY_POOL_COUNT){//名称含[GATEWAY]的队列管理器最多创建5个连接
                return;
            }
            try {
                MQQueueManager qm = new MQQueueManager(vo.getQueueManagerName(), vo.getProperties());
                pool.add(qm);
                // The count rises only after a connection is opened and added, so it matches the
                // connections actually created.
                Integer count = countMap.get(vo.getQueueManagerName());
                if (null == count || count == 0) {
                    count = 1;
                    countMap.put(vo.getQueueManagerName(), count);
                } else {
                    countMap.put(vo.getQueueManagerName(), ++count);
                }
            } catch (MQException e) {
                logger.error("\u521d\u59cb\u5316IBMMQ\u8fde\u63a5\u6c60\u51fa\u73b0\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\uff01", e);
                // 创建连接出现异常时结束该队列管理器的初始化，保留已创建的连接
                return;
            }
        }
    }

    /**
     * @描述 从连接池中获取连接对象
     * @param qMrName 队列管理器
     * @return MQQueueManager
     */
    public MQQueueManager getMQManagerConnection(String qMrName) throws Exception {
        // An unknown or uninitialized manager name yields null rather than an exception.
        LinkedList<MQQueueManager> pool = factory.get(qMrName);
        if (null == pool) {
            return null;
        }
        MQQueueManager mq = null;
        synchronized (pool) {// 将从池中取出连接并赋值给mq的过程放在同一个同步范围内
            // The created count is read and updated inside the same lock as the list, so
            // concurrent takers of one manager see each other's increments.
            int index = countMap.get(qMrName);
            logger.debug("\u5f53\u524d\u961f\u5217\u7ba1\u7406\u5668:[" + qMrName + "]\u7684\u6c60\u4e2d\u6570\u91cf\u4e3a:[" + pool.size() + "]");
            if (pool.size() <= 0) {
                // Example with maxPoolSize 500: a count of 499 opens the 500th connection and sets
                // the count to 500. The next take from an empty list only logs a warning, mq stays
                // null, and the exception below is thrown.
                if (index >= maxPoolSize) {
                    logger.warn("\u5f53\u524d\u961f\u5217\u7ba1\u7406\u5668:[" + qMrName + "]\u7684\u6c60\u4e2d\u8d44\u6e90\u4e0d\u591f\u7528\uff0c\u81ea\u52a8\u589e\u957f\u503c\u5df2\u7ecf\u8fbe\u5230\u6700\u5927\u4e3a:[" + index + "]");
                } else {
                    logger.debug("\u5f53\u524d\u961f\u5217\u7ba1\u7406\u5668:[" + qMrName + "]\u7684\u6c60\u4e2d\u8d44\u6e90\u4e0d\u591f\u7528\uff0c\u5f00\u59cb\u81ea\u52a8\u589e\u957f,index:[" + index + "]");
                    try {
                        mq = new MQQueueManager(qMrName, paramList.get(qMrName).getProperties());
                        countMap.put(qMrName, ++index);
                    } catch (MQException e) {
                        logger.error("\u5f53\u524d\u961f\u5217\u7ba1\u7406\u5668:[" + qMrName + "]\u7684\u6c60\u4e2d\u8d44\u6e90\u4e0d\u591f\u7528,\u5b50\u589e\u957f\u65f6\u53d1\u751f\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5!properties=" +
                                paramList.get(qMrName).getProperties().entrySet(), e);
                        // 如果是断连异常，等待后再尝试创建一次连接
                        if (2009 == e.reasonCode) {
                            try {
                                Thread.sleep(5000);
                                mq = new MQQueueManager(qMrName, paramList.get(qMrName).getProperties());
                                countMap.put(qMrName, ++index);
                            } catch (Exception e1) {
                                logger.error("\u5f53\u524d\u961f\u5217\u7ba1\u7406\u5668:[" + qMrName + "]\u7684\u6c60\u4e2d\u8d44\u6e90\u4e0d\u591f\u7528,\u91cd\u65b0\u5c1d\u8bd5\u521b\u5efa\u8fde\u63a5\u5931\u8d25\uff01", e1);
                            }
                        }
                    }
                }

            } else {
                // Takes the oldest idle connection. One found disconnected is dropped from the
                // list and reported through the exception below instead of being replaced.
                mq = pool.remove();
                // 如果连接已经断开，则置为null
                if (!mq.isConnected()) {
                    logger.warn("\u4ece\u961f\u5217\u7ba1\u7406\u5668:[" + qMrName + "]\u4e2d\u83b7\u53d6\u5230\u7684\u5bf9\u8c61\u5df2\u7ecf\u65ad\u5f00\u4e86\u8fde\u63a5!");
                    mq = null;
                }
            }

        }
        // Reached when the limit is hit, when opening a new connection fails, or when the pooled
        // connection was disconnected.
        if (null == mq) {
            throw new Exception("\u4ece:[" + qMrName + "]\u6c60\u4e2d\u83b7\u53d6\u961f\u5217\u7ba1\u7406\u5668\u5931\u8d25\uff0c\u53ef\u80fd\u8fbe\u5230\u4e86\u6700\u5927\u8fde\u63a5\u503c:[" + maxPoolSize + "]\uff0c\u6216\u8005\u6c60\u4e2d\u5b58\u5728\u5df2\u5173\u95ed\u7684\u8fde\u63a5\u5bf9\u8c61\uff0c\u8bf7\u68c0\u67e5\uff01");
        }
        return mq;
    }

    /**
     * Opens a connection outside the pool; it is not counted in countMap and not added to any
     * list.
     */
    public MQQueueManager getMQManagerNewConnection(String qMrName) throws Exception {
        return new MQQueueManager(qMrName, paramList.get(qMrName).getProperties());
    }

    /**
     * @描述 释放连接对象
     * @param mq
     */
    public void disConnection(String qMrName, MQQueueManager mq) {
        // Only a connected manager goes back to the list; it is appended at the end, so takers get
        // the oldest first.
        if (mq != null && mq.isConnected()) {
            LinkedList<MQQueueManager> pool = factory.get(qMrName);
            synchronized (pool) {
                // 关闭的时候也应该同步
                if (!pool.contains(mq)) {
                    pool.add(mq);
                } else {
                    logger.debug("\u5173\u95ed\u961f\u5217\u7ba1\u7406\u5668[" + qMrName + "]\u65f6\uff0c\u53d1\u73b0\u6c60\u4e2d\u5df2\u7ecf\u5b58\u5728\u4e86\u8be5\u8fde\u63a5\u5bf9\u8c61\uff01");
                    countMap.put(qMrName, countMap.get(qMrName) - 1);
                }
            }
        } else {
            // A null or disconnected manager is not pooled. The created count drops by one, or is
            // set to 0 if the name has no count.
            logger.warn("\u5173\u95ed\u961f\u5217\u7ba1\u7406\u5668[" + qMrName + "]\u65f6\uff0c\u53d1\u73b0\u8be5\u961f\u5217\u7ba1\u7406\u5668\u5bf9\u8c61" + (mq == null ? "\u4e3anull" : "\u5df2\u7ecf\u5173\u95ed\uff01"));
            countMap.put(qMrName, (countMap.get(qMrName) == null ? 0 : countMap.get(qMrName) - 1));
        }
    }

    /**
     * @描述 主动释放失效连结
     * @param qMrName 队列管理器
     */
    public void releaseInvidConnection(String qMrName) {
        LinkedList<MQQueueManager> pool = factory.get(qMrName);
        if (null == pool) {
            return;
        }
        synchronized (pool) {
            logger.warn("\u961f\u5217\u7ba1\u7406\u5668[" + qMrName + "]\u8fde\u63a5\u5df2\u7ecf\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5MQ\u961f\u5217\u7ba1\u7406\u5668[" + qMrName + "],\u91ca\u653e\u8be5\u8fde\u63a5\uff01");
            // Clears the idle list without disconnecting its connections and resets the count to
            // 0, so later takes grow the pool again up to maxPoolSize.
            pool.clear();
            countMap.put(qMrName, 0);
        }
    }

    /**
     * @描述 释放所有连接对象
     */
    public void releaseAll() {
        // Disconnects and closes each idle connection, continuing past MQ errors; connections
        // currently taken out are left alone.
        for (LinkedList<MQQueueManager> pool : factory.values()) {
            synchronized (pool) {
                for (MQQueueManager mq : pool) {
                    try {
                        mq.disconnect();
                        mq.close();
                    } catch (MQException e) {
                        logger.error(e);
                    }
                }
                pool.clear();
            }
        }
        // The emptied lists stay in factory while all counts are removed, so createConnectionPool
        // will not refill those names.
        countMap.clear();
    }

    public Hashtable<String, MQMessageParmsVO> getParamList() {
        return paramList;
    }

    /**
     * 关闭队列管理器
     * 
     * @param mgr
     */
    public static void closeMgr(MQQueueManager mgr) {
        // Disconnects only a connected manager and leaves the pool lists and counts unchanged.
        if (null != mgr && mgr.isConnected()) {
            try {
                mgr.disconnect();
            } catch (MQException e) {
                logger.error(e);
            }
        }
    }

    /**
     * 关闭队列
     * 
     * @param queue
     */
    public static void closeQueue(MQDestination queue) {
        // Closes only an open queue; MQ errors are logged, not thrown.
        if (null != queue && queue.isOpen()) {
            try {
                queue.close();
            } catch (MQException e) {
                logger.error(e);
            }
        }
    }
}
