/*
 * Resolves JMS administered objects through JNDI and provides a one-shot latch for waiting on an
 * event with a timeout. Each public getter builds a fresh InitialContext from a context factory
 * class name and provider URL. It then looks up one name, closes the context and casts the result
 * to the requested type.
 */
package com.zaldavan.sword.esb.adapter.client.jms.util;

import java.util.Hashtable;

import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JmsUtil {

    /**
     * 初始化 上下文
     */

    private static InitialContext initialContext(String contextFactory, String url) throws NamingException {

        Hashtable env = new Hashtable();

        String provider_url = url;

        env.put(InitialContext.INITIAL_CONTEXT_FACTORY, contextFactory);

        env.put(InitialContext.PROVIDER_URL, provider_url);

        return new InitialContext(env);

    }

    /**
     * 查找 JNDI 服务
     *
     * @param contextFactory
     * @param connFactory
     * @return
     * @throws Exception
     */
    private static Object jndiLookup(String contextFactory, String connFactory,
                                     String url) throws Exception {

        // A null name becomes the empty string, and surrounding whitespace is trimmed before
        // lookup.
        String conn_Factory = (connFactory == null) ? "" : connFactory.trim();

        Context ctx = null;

        Object obj = null;

        try {

            ctx = initialContext(contextFactory, url);

            obj = ctx.lookup(conn_Factory);

        } finally {

            // The context is closed whether or not the lookup succeeds. An error from close
            // replaces any exception thrown by the lookup.
            if (ctx != null) {

                try {

                    ctx.close();

                } catch (NamingException e) {

                    throw e;
                }

            }

        }

        return obj;

    }

    /**
     * 获取 队列连接基础架构
     *
     * @param contextFactory
     * @param connFactory
     * @param url
     * @return 返回结果类型 QueueConnectionFactory
     * @throws Exception
     */
    public static QueueConnectionFactory getQueueConnectionFactory(
            String contextFactory, String connFactory, String url) throws Exception {

        QueueConnectionFactory queueeConnFactory = null;

        try {

            // The cast throws ClassCastException if the name is bound to another type. Like naming
            // errors, it reaches the caller unchanged through the rethrow.
            queueeConnFactory = (QueueConnectionFactory) jndiLookup(
                    contextFactory, connFactory, url);

        } catch (Exception e) {

            throw e;

        }

        return queueeConnFactory;
    }

    /**
     * 获取 Topic 连接基础架构
     *
     * @param contextFactory
     * @param connFactory
     * @param url
     * @return
     * @throws Exception
     */
    public static TopicConnectionFactory getTopicConnectionFactory(
            String contextFactory, String connFactory, String url) throws Exception {

        TopicConnectionFactory topicConnFactory = null;

        try {

            topicConnFactory = (TopicConnectionFactory) jndiLookup(
                    contextFactory, connFactory, url);

        } catch (Exception e) {

            throw e;

        }

        return topicConnFactory;
    }

    public static javax.jms.Queue getJmsQueue(
            String contextFactory, String jndiName, String url) throws Exception {

        javax.jms.Queue queue = null;

        try {

            queue = (javax.jms.Queue) jndiLookup(
                    contextFactory, jndiName, url);

        } catch (Exception e) {

            throw e;

        }

        return queue;

    }

    public static Topic getJmsTopic(
            String contextFactory, String jndiName, String url)
            throws Exception {

        Topic topic = null;

        try {

            topic = (Topic) jndiLookup(contextFactory, jndiName, url);

        } catch (Exception e) {

            throw e;

        }

        return topic;
    }

    /**
     * One-shot latch: done is never reset, so each wait needs a new instance. allDone may come
     * before or after waitTillDone; if it comes first, the wait returns true at once.
     */
    public static class DoneLatch {

        boolean done = false;

        /**
         * 等待完成，最多 timeout 毫秒（0 为不限时），返回是否已完成
         */
        public boolean waitTillDone(long timeout) {

            synchronized (this) {

                try {

                    // Example: timeout 5000 puts the deadline 5000 ms ahead. A wake-up after 3000
                    // ms without done recomputes left as about 2000 and waits again, while allDone
                    // ends the loop with true. A negative timeout skips waiting and returns done
                    // as it stands.
                    long end = System.currentTimeMillis() + timeout;
                    for (long left = timeout; !done && (timeout == 0 || left > 0); left = end - System.currentTimeMillis()) {
                        this.wait(timeout == 0 ? 0 : left);
                    }

                } catch (InterruptedException ie) {

                }

                // An interrupt ends the wait, and the flag is returned as it stands at that point.
                return done;

            }

        }

        public void allDone() {
            synchronized (this) {
                done = true;
                // done is set under the same monitor the waiter holds, so the woken waiter sees
                // it. notify wakes a single waiting thread.
                this.notify();

            }

        }

    }
}
