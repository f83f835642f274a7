/*
 * Sends a request to an IBM MQ queue and blocks until the matching reply arrives on a reply queue.
 * Each send follows the same steps. It gets a new queue manager connection from
 * IBMMQConnectionPool, writes the body through writeMessageOrObj, puts the message and commits. It
 * then gets the message on the reply queue whose correlation ID equals the request's message ID,
 * waiting at most the configured reply timeout, and reads it through getMessageData. sendObject
 * turns the request bean into XML and parses the reply back into a bean, while sendXml sends and
 * returns raw XML. On reason code 2019, both methods clear the inherited manager and queue caches
 * and release every pooled connection before rethrowing.
 */
package com.zaldavan.sword.esb.adapter.client.ibmmq;

import com.zaldavan.sword.esb.adapter.client.ibmmq.util.IBMMQConnectionPool;
import com.zaldavan.sword.esb.comm.connpool.AccessTypeEnum;
import com.zaldavan.sword.esb.comm.request.IESBAccessMessage;
import com.zaldavan.sword.esb.comm.response.IESBReturnMessage;
import com.zaldavan.sword.esb.comm.vo.MQMessageParmsVO;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * IBM的同步方式发送报文实现类;
 */
public class IBMMQSynQueueProducer extends AbstractIBMMQProducer {

    private Logger logger = Logger.getLogger(getClass());

    /**
     * 将请求对象转换为XML写入MQ中，并同步等待回复;
     * 
     * @param esbReqEvent
     * @throws Exception
     */
    @Override
    public IESBReturnMessage sendObject(IESBAccessMessage esbReqEvent) throws Exception {
        // The handles are declared outside the try so the finally block can commit and close
        // whatever was opened before a failure.
        MQQueueManager queueManager = null;
        MQQueue queue = null;
        MQQueue replyQueue = null;
        String message = "";
        String sessionId = "";
        try {
            // The transaction sequence serves as the session ID, both in the log lines and as a
            // message property on the request.
            sessionId = esbReqEvent.getTranSeq();
            logger.info("sessionId:[" + sessionId + "]," + "以同步的方式通过MQ发送报文");
            // 获取MQManager(管理器对象)
            queueManager = IBMMQConnectionPool.getInstance().getMQManagerNewConnection(mqMessageParamsVO.getQueueManagerName());
            // 获取Queue
            queue = (MQQueue) accessQueue(AccessTypeEnum.QUEUE_PUT.value(), queueManager, mqMessageParamsVO.getQueueName());
            MQMessage msg = new MQMessage();
            MQPutMessageOptions pmo = new MQPutMessageOptions();
            pmo.options += 66; // 写入操作选项：新消息ID + 同步点
            msg.messageType = 1; // 请求消息

            // The session ID travels as the string property "sessionId", so the receiving side can
            // read it without parsing the body.
            msg.setStringProperty("sessionId", sessionId);

            // The same transformer converts the bean to XML here and parses the reply XML back at
            // the end of the method.
            message = getXmlPackageTransformer().bean2XML(esbReqEvent);
            // The request object is passed as null, so writeMessageOrObj takes its string branch
            // and tags SEND_MARK as "xml_type", the mark getMessageData expects on the reply.
            writeMessageOrObj(msg, mqMessageParamsVO, null, message, "xml_type");

            queue.put(msg, pmo);
            // The put happens under syncpoint, so the request stays invisible to consumers until
            // this commit; without it no reply could come back before the wait runs out.
            queueManager.commit();

            MQMessage repmsg = new MQMessage();
            // The put assigned a fresh message ID, and copying it into correlationId makes the get
            // below accept only the reply that echoes this request.
            repmsg.correlationId = msg.messageId;

            replyQueue = queueManager.accessQueue(mqMessageParamsVO.getReplyQueueName(), AccessTypeEnum.QUEUE_GET.value(), null, null, null);
            MQGetMessageOptions gmo = new MQGetMessageOptions();
            gmo.options += 2 + gmo.options + 1; // 读取操作选项：等待 + 同步点
            gmo.matchOptions = 2; // 按关联ID匹配
            // The get blocks for at most this interval; if no matching reply arrives in time, get
            // throws MQException, which reaches the catch block.
            gmo.waitInterval = mqMessageParamsVO.getReplyTimeOut();

            replyQueue.get(repmsg, gmo);

            String returnMessage = getMessageData(repmsg, mqMessageParamsVO.isUTFString());
            // The reply XML is parsed by the transformer and cast to the return type.
            return (IESBReturnMessage) getXmlPackageTransformer().xml2Bean(returnMessage, false);
        } catch (MQException e) {
            // After a 2019 reason code, the cached managers and queues and all pooled connections
            // are dropped, so the next call builds new ones. The exception is still rethrown to
            // the caller.
            if (e instanceof MQException && e.reasonCode == 2019) {
                logger.warn("=====连接失效，清除缓存，重新创建连接！====");
                mqMgrCacheMap.clear();
                mqQueueCacheMap.clear();
                IBMMQConnectionPool.getInstance().releaseAll();
            }
            logger.error("sessionId:[" + sessionId + "],异步发送不带报文信息过程中出现异常！", e);
            throw e;
        } finally {
            if (null != queueManager) {
                // The second commit completes the get, which ran under syncpoint, so the reply is
                // removed from the queue; it also runs when the call failed.
                queueManager.commit();
            }
            IBMMQConnectionPool.closeQueue(replyQueue);
            IBMMQConnectionPool.closeMgr(queueManager);
        }
    }

    /**
     * 直接写入Xml字符串至MQ中，并同步等待回复;
     * 
     * @param xml
     * @param sessionId
     * @return 回复报文
     * @throws Exception
     */
    private String sendXml(String xml, String sessionId) throws Exception {
        // Follows the same put, commit and correlated-get sequence as sendObject. The XML is sent
        // unchanged, and the reply body is returned as a string without parsing.
        MQQueueManager queueManager = null;
        MQQueue queue = null;
        MQQueue replyQueue = null;
        try {

            // 获取MQManager(管理器对象)
            queueManager = IBMMQConnectionPool.getInstance().getMQManagerNewConnection(mqMessageParamsVO.getQueueManagerName());
            // 获取Queue
            queue = (MQQueue) accessQueue(AccessTypeEnum.QUEUE_PUT.value(), queueManager, mqMessageParamsVO.getQueueName());
            MQMessage msg = new MQMessage();
            MQPutMessageOptions pmo = new MQPutMessageOptions();
            pmo.options += 66; // 写入操作选项：新消息ID + 同步点
            msg.messageType = 1; // 请求消息
            msg.setStringProperty("sessionId", sessionId);
            writeMessageOrObj(msg, mqMessageParamsVO, null, xml, "xml_type");
            queue.put(msg, pmo);
            queueManager.commit();

            MQMessage repmsg = new MQMessage();
            repmsg.correlationId = msg.messageId;
            replyQueue = queueManager.accessQueue(mqMessageParamsVO.getReplyQueueName(), AccessTypeEnum.QUEUE_GET.value(), null, null, null);
            MQGetMessageOptions gmo = new MQGetMessageOptions();
            gmo.options += 2 + gmo.options + 1; // 读取操作选项：等待 + 同步点
            gmo.matchOptions = 2; // 按关联ID匹配
            gmo.waitInterval = mqMessageParamsVO.getReplyTimeOut();
            replyQueue.get(repmsg, gmo);
            return getMessageData(repmsg, mqMessageParamsVO.isUTFString());
        } catch (MQException e) {
            if (e instanceof MQException && e.reasonCode == 2019) {
                logger.warn("=====连接失效，清除缓存，重新创建连接！====");
                mqMgrCacheMap.clear();
                mqQueueCacheMap.clear();
                IBMMQConnectionPool.getInstance().releaseAll();
            }
            logger.error("异步发送不带报文信息过程中出现异常！", e);
            throw e;
        } finally {
            if (null != queueManager) {
                queueManager.commit();
            }
            IBMMQConnectionPool.closeQueue(replyQueue);
            IBMMQConnectionPool.closeMgr(queueManager);
        }
    }

    /**
     * 直接写入Xml字符串至MQ中;
     * 
     * @param xml
     * @throws Exception
     *             String
     */
    @Override
    public String sendXml(String xml) throws Exception {
        // The four-character string "null" is passed as the session ID, not a null reference, so
        // the request carries that literal text in its sessionId property.
        return sendXml(xml, "null");
    }

    /**
     * 根据消息对象类型读取数据;
     * 
     * @param msg
     * @param isUTFString
     * @return
     * @throws Exception
     *             String
     */
    private String getMessageData(MQMessage msg, boolean isUTFString) throws Exception {
        String data = null;
        // The reply is read only when its SEND_MARK property is "xml_type"; any other or absent
        // mark throws.
        if ("xml_type".equals(msg.getStringProperty("SEND_MARK"))) {
            try {
                msg.seek(0); // 将GET起始位置为字节0处
                // In plain mode the whole body, getDataLength bytes, is read as a string; in UTF
                // mode readUTF reads a length-prefixed UTF string.
                data = ((!isUTFString) ? msg.readStringOfByteLength(msg.getDataLength()) : msg.readUTF());
            } catch (IOException e) {
                try {
                    // The retry flips the mode. For example, if UTF mode is configured but the
                    // sender wrote a plain string, readUTF fails, and the second try reads the raw
                    // bytes instead.
                    isUTFString = !isUTFString;
                    msg.seek(0); // 将GET起始位置为字节0处
                    data = ((!isUTFString) ? msg.readStringOfByteLength(msg.getDataLength()) : msg.readUTF());
                } catch (IOException ex) {
                    throw new Exception("从MQ队列中读取返回信息IO异常", ex);
                }
                // This null check runs only on the retry path.
                if (data == null) {
                    throw new Exception("从MQ回复队列中读取到的数据为空", e);
                }
            }
        } else {
            throw new Exception("以字符串方式读取回复对象时，发现设置的读取方式不是字符串形式！");
        }
        return data;
    }

    /**
     * When req is given, it is written as a Java object. Otherwise data is written as a string
     * with format, encoding and character set from configuration. If both are null, only the
     * header fields are set and the body stays empty.
     */
    private void writeMessageOrObj(MQMessage msg, MQMessageParmsVO mqMessageParamsVO, IESBAccessMessage req, String data, String sendType)
            throws Exception {
        // 设置发送方式标记
        msg.setStringProperty("SEND_MARK", sendType);

        // 设置消息发送时的属性
        msg.priority = 1;
        msg.replyToQueueName = mqMessageParamsVO.getJsfReplyQueueName();
        msg.replyToQueueManagerName = mqMessageParamsVO.getReplyQueueMqnagerName();
        msg.persistence = mqMessageParamsVO.getPersistence();

        if (null != req) {// 表示通过Java发送报文
            // 写Java Object
            msg.writeObject(req);

        } else if (null != data) {// 表示通过字符串方式发送报文
            if (mqMessageParamsVO.getMessageFormat() != null) {
                msg.format = mqMessageParamsVO.getMessageFormat();
            }

            msg.encoding = mqMessageParamsVO.getMessageEncoding();
            // Expiry is applied only when it is positive; otherwise the message keeps its default.
            if (mqMessageParamsVO.getExpiry() > 0) {
                msg.expiry = mqMessageParamsVO.getExpiry();
            }
            msg.characterSet = mqMessageParamsVO.getMessageCharacterSet();

            // 设置MQMessage中String的格式：.net格式为单字节，java格式为双字节
            if (mqMessageParamsVO.isUTFString()) {
                // 写双字节方式
                msg.writeUTF(data);
            } else {
                // 写单字节
                msg.writeString(data);
            }
        }
    }

}
