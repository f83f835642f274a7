/*
 * Base class for ESB MQ producers. It holds the parameter object, the destination flag and the
 * service name, which subclasses use in sendObject and sendXml. Subclasses borrow a pooled
 * ESBmqConnection through getConnection and hand it back with close in a finally block. Message
 * flow logging goes through every handler in MQMessageFlowLogHandlerRegister. wrapAndSendMessage
 * splits a large body into packages, each led by a 1024-byte header built by getHead.
 */
package com.zaldavan.sword.esb.adapter.client.ibmmq.esbmq;

import com.zaldavan.sword.esb.comm.connpool.AESBConnectionPool;
import com.zaldavan.sword.esb.comm.connpool.ConnectionFactoryType;
import com.zaldavan.sword.esb.comm.connpool.ESBConnectionPoolFactory;
import com.zaldavan.sword.esb.comm.connpool.impl.ESBmqConnection;
import com.zaldavan.sword.esb.comm.request.IESBAccessMessage;
import com.zaldavan.sword.esb.comm.response.IESBReturnMessage;
import com.zaldavan.sword.esb.comm.util.ESBMessageConstructor;
import com.zaldavan.sword.esb.comm.vo.Head;
import com.zaldavan.sword.esb.comm.vo.MQMessageParmsVO;
import com.zaldavan.sword.esb.comm.vo.VPTDataEntry;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;

import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * ESB IBM MQ 消息发送抽象类
 * 
 */
public abstract class AbstractESBMQProducer {

    private Logger logger = Logger.getLogger(getClass());

    /**
     * Supplies the queue manager and queue names that subclasses read on every send, so it must be
     * set before sending.
     */
    private MQMessageParmsVO mqParamVo;

    /**
     * Only stored and exposed here.
     */
    private boolean isDestinationNode;

    private String serviceName;

    /**
     * 根据请求对象发送报文
     * 
     * @param esbReqEvent
     * @return
     * @throws Exception
     */
    abstract public IESBReturnMessage sendObject(IESBAccessMessage esbReqEvent) throws Exception;

    /**
     * @param extractMemberName
     * @return
     * @throws Exception
     */
    protected ESBmqConnection getConnection(String extractMemberName) throws Exception {
        logger.debug("==获取队列管理器名称[" + extractMemberName + "]===");
        AESBConnectionPool<ESBmqConnection> connPool = null;
        ESBmqConnection conn = null;
        // The pool is looked up in the factory singleton by the IBMMQConnection type and cast
        // without a check.
        connPool = (AESBConnectionPool<ESBmqConnection>) ESBConnectionPoolFactory.getInstance().getESBConnection(
                ConnectionFactoryType.IBMMQConnection.getValue());
        conn = connPool.getConnection(extractMemberName);
        // The pool is recorded on the connection so close can return it to the same pool.
        conn.setConnPool(connPool);
        return conn;
    }

    /**
     * 将连接归还连接池并关闭队列
     * 
     * @param conn
     */
    protected void close(ESBmqConnection conn) {
        try {
            // Both queues are closed first and the connection is returned to its pool last. Any
            // exception is logged and swallowed, so a cleanup failure inside a finally block does
            // not replace the caller's exception.
            if (conn.getQueue() != null && conn.getQueue().isOpen()) {
                conn.getQueue().close();
            }

            if (conn.getReplyQueue() != null && conn.getReplyQueue().isOpen()) {
                conn.getReplyQueue().close();
            }

            if (conn.getConnPool() != null) {
                conn.getConnPool().close(conn.getQueueManagerName(), conn);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * @param message
     * @param serviceName
     * @throws Exception
     */
    protected void printReceiveMessageInfo(Object message,String serviceName) throws Exception {
        // String messages go to each handler's xmlMessageHandler; any other object goes to
        // objectMessageHandler.
        if (message instanceof String) {
            for (IMQMessageFlowLogHandler handler : MQMessageFlowLogHandlerRegister.getInstance().handlers) {
                handler.xmlMessageHandler((String) message,serviceName);
            }
        } else {
            for (IMQMessageFlowLogHandler handler : MQMessageFlowLogHandlerRegister.getInstance().handlers) {
                handler.objectMessageHandler(message,serviceName);
            }
        }
    }

    /**
     * 根据报文XML发送
     * 
     * @param xml
     * @return
     * @throws Exception
     */
    abstract public String sendXml(String xml) throws Exception;

    public MQMessageParmsVO getMqParamVo() {
        return mqParamVo;
    }

    public void setMqParamVo(MQMessageParmsVO mqParamVo) {
        this.mqParamVo = mqParamVo;
    }

    public boolean isDestinationNode() {
        return isDestinationNode;
    }

    public void setDestinationNode(boolean isDestinationNode) {
        this.isDestinationNode = isDestinationNode;
    }

    /**
     * 对XML报文进行分包并逐包发送（每包1024字节包头 + 最多130048字节包体）
     * 
     * @param pmo
     * @param conn
     * @param queue
     * @param msg
     * @param xml
     * @throws Exception
     */
    public void wrapAndSendMessage(MQPutMessageOptions pmo, ESBmqConnection conn, MQQueue queue, MQMessage msg, String xml)
            throws Exception {

        // The XML is parsed into a VPTDataEntry. Its Head becomes the template for every package
        // header, and its body bytes are what gets split.
        VPTDataEntry vde = (VPTDataEntry) ESBMessageConstructor.stringToObject(xml);
        Head messageHead = vde.getMessageHead();
        byte[] decodeBuffer = vde.getMessageBody();

        int length = decodeBuffer.length;
        // Example: a body of 300000 bytes gives 2 full packages of 130048 bytes and a remainder of
        // 39904, so three messages are sent.
        int completePackageCount = length / 130048;
        int leftByteCount = length % 130048;
        // One message ID is shared by every package of this body, so all of them carry the same
        // identifier.
        String messageId = UUID.randomUUID().toString().trim().replaceAll("-", "");
        // The loop runs one step past the full packages to send the remainder.
        for (int i = 0; i < completePackageCount + 1; i++) {
            byte[] message = null;
            long len = 0;
            int pos = i * 130048;
            if (i < completePackageCount) {
                // 131072 is the 1024-byte header plus the 130048-byte body slice.
                message = new byte[131072];
                System.arraycopy(decodeBuffer, pos, message, 1024, 130048);
                len = 130048;
            } else {
                if (leftByteCount == 0) {
                    // With no remainder the last step sends nothing. A body that is an exact
                    // multiple of 130048 ends after its full packages, and an empty body sends no
                    // message at all.
                    return;
                }
                message = new byte[leftByteCount + 1024];
                System.arraycopy(decodeBuffer, pos, message, 1024, leftByteCount);
                len = leftByteCount;
            }

            // The total package count is completePackageCount, plus 1 when there is a remainder; i
            // is the package's zero-based position.
            byte[] head = getHead(messageHead, decodeBuffer.length, len,
                    leftByteCount == 0 ? completePackageCount : completePackageCount + 1, i, messageId);
            // The header fills the first 1024 bytes, which the body copy left free, so getHead
            // must return at least 1024 bytes or arraycopy throws.
            System.arraycopy(head, 0, message, 0, 1024);

            // The same MQMessage is reused, so clearing it keeps the previous package's bytes out
            // of this one.
            msg.clearMessage();
            msg.write(message);
            queue.put(msg, pmo);
            // Each package is committed on its own, so if a later package fails, the packages
            // before it are already on the queue.
            conn.commit();
        }
    }

    /**
     * 获取文件头
     * 
     * @param head
     * @param fileSize
     * @param length
     * @param fileNum
     * @param order
     * @param messageId
     * @return
     * @throws Exception
     */
    private byte[] getHead(Head head, long fileSize, long length, int fileNum, int order, String messageId) throws Exception {
        // The Head object is changed in place on every call. Each package gets a new content ID
        // and session ID, while the message ID passed in stays the same.
        String contentId = UUID.randomUUID().toString().trim().replaceAll("-", "");
        head.setContentId(contentId);
        head.setCurrentMessageSize(length);
        head.setMessageId(messageId);
        head.setMessageNum(fileNum);
        head.setMessageSort(order);
        head.setMessageTotalSize(fileSize);
        String sessionId = UUID.randomUUID().toString().trim().replaceAll("-", "");
        head.setSessionId(sessionId);
        return ESBMessageConstructor.makeVehiclePurchaseTaxHead(head);
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

}
