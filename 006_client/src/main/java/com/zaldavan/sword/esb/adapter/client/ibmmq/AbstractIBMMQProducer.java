/*
 * Shared base for IBM MQ producers: subclasses send a request bean or an XML string, and this
 * class supplies the common put logic. Queue managers and opened queues are cached in static maps
 * shared by every producer, filled on first use from the connection pool and the manager's
 * accessQueue. sendMessage builds one message with send-type, session and node properties, writes
 * the XML text or the serialized request, and puts it with the caller's options. The message
 * parameters object must be set before sending.
 */
package com.zaldavan.sword.esb.adapter.client.ibmmq;

import com.zaldavan.sword.esb.adapter.client.ibmmq.util.IBMMQConnectionPool;
import com.zaldavan.sword.esb.adapter.client.transform.IXmlPackageTransformer;
import com.zaldavan.sword.esb.comm.request.IESBAccessMessage;
import com.zaldavan.sword.esb.comm.response.IESBReturnMessage;
import com.zaldavan.sword.esb.comm.vo.MQMessageParmsVO;
import com.ibm.mq.MQDestination;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * This abstract class defines the basic built-in interface which<br>
 * 	resolves the vast of jms operation.<br>
 *
 */
public abstract class AbstractIBMMQProducer {

	public static final String SEND_MARK = "SEND_MARK";
	public static final String SEND_TYPE_OBJECT = "object_type";
	public static final String SEND_TYPE_XML = "xml_type";
	public static final String SEND_PROPERTY_SESSIONID = "sessionId";
	public static final String SEND_PROPERTY_NODECODE = "nodeCode";
	protected IXmlPackageTransformer xmlPackageTransformer;
	protected MQMessageParmsVO mqMessageParamsVO;

	/**
	 * Static, so one manager per name is shared by all producer instances; getMQQueueManager does
	 * not check a cached manager again.
	 */
	protected static ConcurrentHashMap<String, MQQueueManager> mqMgrCacheMap = new ConcurrentHashMap<String, MQQueueManager>();
	protected static ConcurrentHashMap<String, MQDestination> mqQueueCacheMap = new ConcurrentHashMap<String, MQDestination>();

	public abstract IESBReturnMessage sendObject(IESBAccessMessage req)
			throws Exception;

	public abstract String sendXml(String xml) throws Exception;

	protected void checkFileExist(File file) throws Exception {
		if (!file.exists()) {
			throw new Exception(file.getAbsolutePath() + File.separator
					+ file.getName() + "该文件不存在!");
		}
	}

	protected MQDestination accessQueue(int accessType,
			MQQueueManager mqMgr, String queueName) throws Exception {
		// An open queue found in the cache is returned as is, whatever access type this call asks
		// for.
		MQQueue queue = (MQQueue) mqQueueCacheMap.get(queueName);
		if (null == queue || !queue.isOpen()) {
			if (null != queue) {
				mqQueueCacheMap.remove(queueName);
			}
			// A closed cached queue is dropped and reopened here; the null arguments leave queue
			// manager name, dynamic queue name and alternate user id unset.
			queue = mqMgr.accessQueue(queueName, accessType, null, null, null);
			mqQueueCacheMap.put(queueName, queue);
		}
		return queue;
	}

	protected MQQueueManager getMQQueueManager(String queueManagerName) throws Exception {
		MQQueueManager mqManager = (MQQueueManager) mqMgrCacheMap.get(queueManagerName);
		if (null == mqManager) {
			mqManager = IBMMQConnectionPool.getInstance().getMQManagerConnection(queueManagerName);
			// Only a newly fetched manager is checked; a null or disconnected one fails the call
			// and is not cached.
			if (mqManager == null || !mqManager.isConnected()) {
				String errMsg = "根据队列管理器名称:["+queueManagerName+"]从MQ连接池中的连接不可用或为null！";
				throw new Exception(errMsg);
			}
			mqMgrCacheMap.put(queueManagerName, mqManager);
		}
		return mqManager;
	}

	/**
	 * Builds and puts one message; commit or backout is left to the caller. messageId, sessionId,
	 * nodeCode and either xml or req may be null.
	 */
	protected void sendMessage(MQQueueManager queueManager, MQPutMessageOptions mpo,byte[] messageId, String sessionId, String queueName, IESBAccessMessage req,String xml, String sendType, String nodeCode) throws Exception {
		MQQueue queue = null;
		try {
			queue = (MQQueue) accessQueue(
					com.zaldavan.sword.esb.comm.connpool.AccessTypeEnum.QUEUE_PUT
							.value(), queueManager, queueName);

			MQMessage messageReq = new MQMessage(); //添加了MQRFH2头部代码 
			messageReq.persistence = mqMessageParamsVO.getPersistence();
			// Send type, session id and node code travel as string properties; a null id or node
			// code is sent as an empty string.
			messageReq.setStringProperty(
					AbstractIBMMQProducer.SEND_MARK, sendType);
			messageReq.setStringProperty(
					AbstractIBMMQProducer.SEND_PROPERTY_SESSIONID,
					null == sessionId ? "" : sessionId);
			messageReq.setStringProperty(
					AbstractIBMMQProducer.SEND_PROPERTY_NODECODE,
					null == nodeCode ? "" : nodeCode);
			// XML wins when both are given: the request object is written only when xml is null,
			// and with both null the body stays empty.
			if (null != xml) {
				if (messageId != null) {
					messageReq.messageId = messageId;
				} 
				messageReq.encoding = mqMessageParamsVO.getMessageEncoding();
				if (mqMessageParamsVO.getExpiry() > 0) {
					messageReq.expiry = mqMessageParamsVO.getExpiry();
				} 
				messageReq.characterSet = mqMessageParamsVO.getMessageCharacterSet();
				messageReq.priority = 1;
				if (mqMessageParamsVO.getMessageFormat() != null) {
					messageReq.format = mqMessageParamsVO.getMessageFormat(); 
				} 
				// writeUTF writes a length-prefixed UTF form; writeString converts using the
				// character set assigned above.
				if (mqMessageParamsVO.isUTFString()) {
					messageReq.writeUTF(xml);
				} else {
					messageReq.writeString(xml);
				}
			} else if (null != req) {
				messageReq.writeObject(req);
			}
			queue.put(messageReq, mpo);
		} catch (Exception e) {
			// Any failure, including opening the queue, is logged with the session id and rethrown
			// wrapped, with the code string as message and the original cause.
			Logger.getLogger(getClass()).error(
					"会话id:["+sessionId+"],发送报文发生异常，请检查！");
			throw new Exception("GDE04FS001028", e);
		}
	}

	public void setMqMessageParamsVO(MQMessageParmsVO mqMessageParamsVO) {
		this.mqMessageParamsVO = mqMessageParamsVO;
	}

	public MQMessageParmsVO getMqMessageParamsVO() {
		return mqMessageParamsVO;
	}

	protected void closeQueue(MQQueue queue) throws Exception {
		if (queue != null && queue.isOpen()) {
			queue.close();
		}
	}

	protected IESBReturnMessage sendGDEPFileMessage(IESBAccessMessage req,String sessionId) throws Exception {
		// This base version returns null, which the async producer takes as a signal to continue
		// with the normal put.
		return null;
	}

	public IXmlPackageTransformer getXmlPackageTransformer() {
		return xmlPackageTransformer;
	}

	public void setXmlPackageTransformer(IXmlPackageTransformer xmlPackageTransformer) {
		this.xmlPackageTransformer = xmlPackageTransformer;
	}
}
