/*
 * Caches JNDI and JMS resources for the whole process under string keys built from context
 * factory, connection factory or JNDI name, and URL. Initial contexts, connection factories and
 * destinations live in synchronized maps. Connections live in per-key LinkedBlockingQueue pools.
 * Queue connections stay in their pool and are handed out in rotation. Topic connections are
 * removed from their pool and go back only through backTopicConnection. First-time setup for a key
 * is serialized by locking on the interned key string. The reQueueConnection and reTopicConnection
 * methods rebuild lookups and put new connections into the pools.
 */
package com.zaldavan.sword.esb.adapter.client.jms.base;

import com.zaldavan.sword.esb.comm.jms.JmsMessageVO;

import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class JmsResourceCache {

	private static Logger log = Logger.getLogger(JmsResourceCache.class);

	/**
	 * Created on first getInstance call and then reused.
	 */
	private static JmsResourceCache jmsResourceCache;

	private Map<String, QueueConnectionFactory> queueConnectionFactoryCache;

	private Map<String, Queue> queueCache;

	private Map<String, TopicConnectionFactory> topicConnectionFactoryCache;

	private Map<String, Topic> topicCache;

	/**
	 * Each take by getTopicConnection leaves one fewer entry until backTopicConnection puts the
	 * connection back.
	 */
	private ConcurrentHashMap<String, LinkedBlockingQueue<TopicConnection>> topicConnectionCache;

	/**
	 * Stays at its initial size because getQueueConnection puts back each connection it takes.
	 */
	private ConcurrentHashMap<String, LinkedBlockingQueue<QueueConnection>> queueConnectionCache;

	/**
	 * Keyed by contextFactory$url only, so queue and topic lookups against one URL share a
	 * context.
	 */
	private Map<String, InitialContext> InitialContextCache;

	/**
	 * Pool size used when a caller passes an initCacheCount below 1.
	 */
	private static int defaultQueueConnection = 10;

	/**
	 * Topic pools always get this many connections; callers cannot choose a size.
	 */
	private static int defaultTopicConnection = 30;

	/**
	 * Read as a count and multiplied by 1000 in initialContext when the caller passes null.
	 */
	private static String jndiReqTimeout = "100";

	private static String rmiReqTimeout = "600";

	private JmsResourceCache() {
		queueConnectionFactoryCache = Collections.synchronizedMap(new HashMap<String, QueueConnectionFactory>());
		queueCache = Collections.synchronizedMap(new HashMap<String, Queue>());
		topicConnectionFactoryCache = Collections.synchronizedMap(new HashMap<String, TopicConnectionFactory>());
		topicCache = Collections.synchronizedMap(new HashMap<String, Topic>());
		topicConnectionCache = new ConcurrentHashMap<String, LinkedBlockingQueue<TopicConnection>>();
		queueConnectionCache = new ConcurrentHashMap<String, LinkedBlockingQueue<QueueConnection>>();
		InitialContextCache = Collections.synchronizedMap(new HashMap<String, InitialContext>());
	}

	public static JmsResourceCache getInstance() {
		if (jmsResourceCache == null)
			jmsResourceCache = new JmsResourceCache();

		return jmsResourceCache;
	}

	/**
	 * reInitial only skips the unlocked cache check; the check inside the lock still returns a
	 * cached context, so a new one is built only if the entry was removed first, as
	 * reQueueConnection does.
	 */
	private InitialContext getInitialContext(boolean reInitial, String contextFactory, String url,
			String jndiRequestTimeout, String rmiRequestTimeout) throws MalformedURLException, Exception {

		String key = getKey(contextFactory, null, url);
		if (!reInitial && InitialContextCache.containsKey(key))
			return InitialContextCache.get(key);

		// getKey interns the key, so equal keys share one monitor: one thread builds each context
		// while other keys proceed.
		synchronized (key) {
			if (InitialContextCache.containsKey(key))
				return InitialContextCache.get(key);
			InitialContext ic = initialContext(contextFactory, url, jndiRequestTimeout, rmiRequestTimeout);
			InitialContextCache.put(key, ic);
		}

		return InitialContextCache.get(key);
	}

	public QueueConnection getQueueConnection(String contextFactory, String connFactory, String url,
			int initCacheCount, String jndiRequestTimeout, String rmiRequestTimeout)
			throws MalformedURLException, Exception {

		// For example contextFactory "A", connFactory "B", url "C" gives key "A$B$C".
		String key = getKey(contextFactory, connFactory, url);
		if (!queueConnectionCache.containsKey(key))
			initQueueConnection(key, contextFactory, connFactory, url, initCacheCount, jndiRequestTimeout,
					rmiRequestTimeout);

		QueueConnection queCon = null;
		// With initCacheCount 1, peek shares the head connection without removing it. Otherwise
		// take then put moves the head to the tail, giving round-robin use, and take blocks while
		// the pool is empty.
		if (initCacheCount == 1)
			queCon = queueConnectionCache.get(key).peek();
		else {
			queCon = queueConnectionCache.get(key).take();
			queueConnectionCache.get(key).put(queCon);
		}
		return queCon;
	}

	/**
	 * A null connFactory gives the two-part key used for contexts; interning makes equal keys one
	 * object, which the synchronized blocks depend on.
	 */
	private String getKey(String contextFactory, String connFactory, String url) {
		if (connFactory == null)

			return (contextFactory + "$" + url).intern();
		else
			return (contextFactory + "$" + connFactory + "$" + url).intern();

	}

	private void initQueueConnection(String key, String contextFactory, String connFactory, String url,
			int initCacheCount, String jndiRequestTimeout, String rmiRequestTimeout)
			throws MalformedURLException, Exception {

		// Filled outside the map and published only when complete, so readers see either no pool
		// or a full one.
		LinkedBlockingQueue<QueueConnection> queueConnectionQueue = new LinkedBlockingQueue<QueueConnection>();

		QueueConnectionFactory queueConnectionFactory = null;

		synchronized (key) {

			// Re-checked under the lock because another thread may have built the pool after the
			// caller's unlocked check.
			if (!queueConnectionCache.containsKey(key)) {

				queueConnectionFactory = getQueueConnectionFactory(key, contextFactory, connFactory, url,
						jndiRequestTimeout, rmiRequestTimeout);

				int count = initCacheCount;
				// For example initCacheCount 0 or -3 creates 10 connections.
				if (initCacheCount < 1)
					count = defaultQueueConnection;

				long lStart = System.currentTimeMillis();
				{
					// 初始化cache
					for (int i = 0; i < count; i++) {
						QueueConnection queueConnection = queueConnectionFactory.createQueueConnection();
						// The queue is unbounded, so put does not block here.
						queueConnectionQueue.put(queueConnection);
					}
				}
				log.info(key + "创建JMS连接个数为：" + count + ",开销为（ms）：" + (System.currentTimeMillis() - lStart));
				queueConnectionCache.put(key, queueConnectionQueue);
			}
		}
	}

	/**
	 * Looks up through JNDI once per key and then reuses the cached factory; only its caller's
	 * lock guards it.
	 */
	private QueueConnectionFactory getQueueConnectionFactory(String key, String contextFactory, String connFactory,
			String url, String jndiRequestTimeout, String rmiRequestTimeout) throws Exception {

		QueueConnectionFactory queueConnectionFactory = null;
		if (queueConnectionFactoryCache.containsKey(key)) {
			queueConnectionFactory = queueConnectionFactoryCache.get(key);
		} else {
			InitialContext ic = getInitialContext(false, contextFactory, url, jndiRequestTimeout, rmiRequestTimeout);
			queueConnectionFactory = getQueueConnectionFactory(ic, connFactory);
			queueConnectionFactoryCache.put(key, queueConnectionFactory);
		}
		return queueConnectionFactory;
	}

	/**
	 * Every call removes a connection, so after 30 takes with none returned the next call blocks
	 * until backTopicConnection supplies one.
	 */
	public TopicConnection getTopicConnection(String contextFactory,
			String connFactory, String url, String jndiRequestTimeout, String rmiRequestTimeout)
			throws MalformedURLException, Exception {

		String key = getKey(contextFactory, connFactory, url);
		if (topicConnectionCache.containsKey(key)) {
			return topicConnectionCache.get(key).take();
		}
		initTopicConnection(key, contextFactory, connFactory, url, jndiRequestTimeout, rmiRequestTimeout);

		return topicConnectionCache.get(key).take();
	}

	public void initTopicConnection(String key, String contextFactory, String connFactory,
			String url, String jndiRequestTimeout, String rmiRequestTimeout) throws MalformedURLException, Exception {

		LinkedBlockingQueue<TopicConnection> topicConnectionQueue = new LinkedBlockingQueue<TopicConnection>();

		TopicConnectionFactory topicConnectionFactory = null;

		// The key already comes interned from getKey; intern returns that same instance.
		synchronized (key.intern()) {

			if (!topicConnectionCache.containsKey(key)) {
				topicConnectionFactory = getTopicConnectionFactory(key, contextFactory, connFactory, url,
						jndiRequestTimeout, rmiRequestTimeout);

				for (int i = 0; i < defaultTopicConnection; i++) {
					TopicConnection topicConnection = topicConnectionFactory.createTopicConnection();
					topicConnectionQueue.add(topicConnection);
				}
				topicConnectionCache.put(key, topicConnectionQueue);
			}
		}
	}

	private TopicConnectionFactory getTopicConnectionFactory(String key, String contextFactory, String connFactory,
			String url, String jndiRequestTimeout, String rmiRequestTimeout) throws Exception {

		TopicConnectionFactory topicConnectionFactory = null;

		if (topicConnectionFactoryCache.containsKey(key)) {
			topicConnectionFactory = topicConnectionFactoryCache.get(key);
		} else {
			InitialContext ic = getInitialContext(false, contextFactory, url, jndiRequestTimeout, rmiRequestTimeout);
			topicConnectionFactory = getTopicConnectionFactory(ic, connFactory);
			topicConnectionFactoryCache.put(key, topicConnectionFactory);
		}
		return topicConnectionFactory;
	}

	/**
	 * The key rebuilt from vo must match the one used to take the connection, and that key's pool
	 * must already exist.
	 */
	public void backTopicConnection(JmsMessageVO vo, TopicConnection topicConnection) throws InterruptedException {
		String key = getKey(vo.getContextFactory(), vo.getConnFactory(), vo.getUrl());
		topicConnectionCache.get(key).put(topicConnection);
	}

	public Queue getQueue(String contextFactory, String jndiName, String url, String jndiRequestTimeout,
			String rmiRequestTimeout) throws Exception {

		Queue queue = null;
		// The JNDI name takes the connection-factory slot of the key; queueCache is a separate
		// map, so there is no clash.
		String key = getKey(contextFactory, jndiName, url);
		if (queueCache.containsKey(key))
			return queueCache.get(key);
		// There is no re-check inside the lock, so each caller that missed the cache looks the
		// name up and stores its result.
		synchronized (key.intern()) {
			InitialContext ic = getInitialContext(false, contextFactory, url, jndiRequestTimeout, rmiRequestTimeout);
			queue = getJmsQueue(ic, jndiName);
			queueCache.put(key, queue);
		}
		return queue;
	}

	public Topic getTopic(String contextFactory, String jndiName, String url, String jndiRequestTimeout,
			String rmiRequestTimeout) throws Exception {
		Topic topic = null;
		String key = getKey(contextFactory, jndiName, url);
		if (topicCache.containsKey(key))
			return topicCache.get(key);
		synchronized (key.intern()) {
			InitialContext ic = getInitialContext(false, contextFactory, url, jndiRequestTimeout, rmiRequestTimeout);
			topic = getJmsTopic(ic, jndiName);
			topicCache.put(key, topic);
		}
		return topic;
	}

	/**
	 * Rebuilds everything for one queue connection: closes the old connection, replaces the cached
	 * context, queue and factory, then swaps the old connection in the pool for a new one. When
	 * the old connection was pooled, the pool size stays the same.
	 */
	public QueueConnection reQueueConnection(QueueConnection oldQueueConn, JmsMessageVO vo, String connFactory,
			String url, String jndiName, boolean isUnReload) throws Exception {
		String key = getKey(vo.getContextFactory(), connFactory, url);
		closeSendConn(oldQueueConn);
		QueueConnectionFactory queueConnectionFactory = null;
		String keyContext = getKey(vo.getContextFactory(), null, url);
		// Removed before the call so the locked re-check in getInitialContext cannot return the
		// old context.
		InitialContextCache.remove(keyContext);
		InitialContext ic = getInitialContext(true, vo.getContextFactory(), url, vo.getJndiRequestTimeout(),
				vo.getRmiRequestTimeout());

		InitialContextCache.put(keyContext, ic);

		Queue queue = getJmsQueue(ic, jndiName);
		String queueKey = getKey(vo.getContextFactory(), jndiName, url);
		queueCache.put(queueKey, queue);

		queueConnectionFactory = getQueueConnectionFactory(ic, connFactory);

		queueConnectionFactoryCache.put(key, queueConnectionFactory);
		// With no pool yet for the key, an empty one is created and the new connection becomes its
		// only entry.
		if (queueConnectionCache.get(key) == null) {

			LinkedBlockingQueue<QueueConnection> queueConnectionQueue = new LinkedBlockingQueue<QueueConnection>();
			queueConnectionCache.put(key, queueConnectionQueue);
		} else if (oldQueueConn != null) {
			// Removes by equality; a connection not in the pool leaves the pool unchanged and
			// makes it one larger after the put below.
			queueConnectionCache.get(key).remove(oldQueueConn);
		}

		QueueConnection queueConnection = queueConnectionFactory.createQueueConnection();
		queueConnectionCache.get(key).put(queueConnection);
		return queueConnection;

	}

	/**
	 * A failure while closing is logged and not thrown, so reconnection continues.
	 */
	private void closeSendConn(QueueConnection queueConn) {
		try {
			if (queueConn != null) {
				queueConn.close();
			}
		} catch (JMSException e) {
			log.error("---closeSendConn出现异常---", e);
		}
	}

	/**
	 * Takes the connection factory, URL and JNDI name from vo.
	 */
	public QueueConnection reQueueConnection(QueueConnection queueConn, JmsMessageVO vo, boolean isUnReload)
			throws Exception {

		String connFactory = vo.getConnFactory();
		String url = vo.getUrl();
		return reQueueConnection(queueConn, vo, connFactory, url, vo.getJndiName(), isUnReload);
	}

	/**
	 * Adds a new topic connection to the key's pool, so the pool grows by one, and also returns
	 * that connection to the caller; the pool for the key must already exist.
	 */
	public TopicConnection reTopicConnection(JmsMessageVO vo, boolean isUnReload, String jndiRequestTimeout, String rmiRequestTimeout)
			throws MalformedURLException, Exception {

		String contextFactory = vo.getContextFactory();
		String connFactory = vo.getConnFactory();
		String url = vo.getUrl();

		String key = getKey(contextFactory, connFactory, url);
		TopicConnection topicConnection = null;

		try {
			TopicConnectionFactory topicConnectionFactory = getTopicConnectionFactory(key, contextFactory, connFactory,
					url, jndiRequestTimeout, rmiRequestTimeout);

			topicConnection = topicConnectionFactory.createTopicConnection();

			topicConnectionCache.get(key).put(topicConnection);
			// When reconnection is wanted, the topic is looked up again and its cache entry is
			// replaced.
			if (!isUnReload) {
				InitialContext ic = getInitialContext(true, contextFactory, url, jndiRequestTimeout, rmiRequestTimeout);
				Topic topic = getJmsTopic(ic, vo.getJndiName());
				topicCache.put(getKey(contextFactory, vo.getJndiName(), url), topic);
			}
			return topicConnection;
		} catch (Exception e) {

			throw e;
		}
	}

	/**
	 * 初始化JMS上下文
	 */
	private static InitialContext initialContext(String contextFactory, String url,
			String jndiRequestTimeout, String rmiRequestTimeout) throws NamingException {

		// Timing is logged in finally, so the elapsed time is recorded even when context creation
		// fails.
		long lStart = System.currentTimeMillis();
		try {
			Hashtable<Object, Object> env = new Hashtable<Object, Object>();
			String provider_url = url;
			env.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
			env.put(Context.PROVIDER_URL, provider_url);

			// Null falls back to the defaults. For example "100" becomes 100000, and a non-numeric
			// value throws NumberFormatException.
			jndiRequestTimeout = jndiRequestTimeout == null ? jndiReqTimeout : jndiRequestTimeout;
			rmiRequestTimeout = rmiRequestTimeout == null ? rmiReqTimeout : rmiRequestTimeout;
			env.put("weblogic.jndi.requestTimeout", Long.parseLong(jndiRequestTimeout) * 1000);
			env.put("weblogic.rmi.clientTimeout", Long.parseLong(rmiRequestTimeout) * 1000);

			return new InitialContext(env);
		} finally {
			log.info(url + "初始化JMS上下文开销为（ms）：" + (System.currentTimeMillis() - lStart));
		}
	}

	/**
	 * 本地JNDI命名服务中查找队列
	 */
	public static Queue getJmsQueue(InitialContext ic, String jndiname) throws Exception {
		Queue queue = null;
		try {
			// An object bound under this name that is not a Queue fails the cast; lookup and cast
			// errors are logged with the name and then rethrown.
			queue = (Queue) ic.lookup(jndiname);
		} catch (Exception e) {
			log.error(jndiname + "获取JNDI失败：", e);
			throw e;
		}
		return queue;
	}

	/**
	 * 本地JNDI命名服务中查找主题
	 */
	public static Topic getJmsTopic(InitialContext ic, String jndiName) throws Exception {
		Topic topic = null;
		try {
			// Unlike getJmsQueue, failures here are rethrown without logging.
			topic = (Topic) ic.lookup(jndiName);
		} catch (Exception e) {
			throw e;
		}
		return topic;
	}

	/**
	 * 本地JNDI命名服务中查找队列连接工厂
	 */
	public static QueueConnectionFactory getQueueConnectionFactory(InitialContext ic, String connFactory) throws Exception {
		QueueConnectionFactory queueeConnFactory = null;
		try {
			// Fails with ClassCastException if the bound object is not a QueueConnectionFactory.
			queueeConnFactory = (QueueConnectionFactory) ic.lookup(connFactory);
		} catch (Exception e) {
			throw e;
		}
		return queueeConnFactory;
	}

	/**
	 * 本地JNDI命名服务中查找主题连接工厂
	 */
	public static TopicConnectionFactory getTopicConnectionFactory(InitialContext ic, String connFactory) throws Exception {
		TopicConnectionFactory topicConnFactory = null;
		try {
			// Fails with ClassCastException if the bound object is not a TopicConnectionFactory.
			topicConnFactory = (TopicConnectionFactory) ic.lookup(connFactory);
		} catch (Exception e) {
			throw e;
		}
		return topicConnFactory;
	}
}
