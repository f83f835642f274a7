/*
 * Fire-and-forget IBM MQ producer: each send takes the cached queue manager, puts one XML message
 * under syncpoint through the base sendMessage, and commits without waiting for a reply. On
 * failure it backs out if still connected and rethrows.
 */
package com.zaldavan.sword.esb.adapter.client.ibmmq;

import com.zaldavan.sword.esb.adapter.client.ibmmq.util.IBMMQConnectionPool;
import com.zaldavan.sword.esb.comm.request.IESBAccessMessage;
import com.zaldavan.sword.esb.comm.response.IESBReturnMessage;
import com.ibm.mq.MQException;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueueManager;

import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * This class is used to generate IBMMQ asy Producer.<br>
 * 
 */
public class IBMMQAsyQueueProducer extends AbstractIBMMQProducer {

	private Logger logger = Logger.getLogger(getClass());

	@Override
	public IESBReturnMessage sendObject(IESBAccessMessage esbReqEvent)
			throws Exception {
		IESBReturnMessage response = null;
		String sessionId = esbReqEvent.getTranSeq();
		// 发送报文文件消息
		response = sendGDEPFileMessage(esbReqEvent, sessionId);
		// A non-null result from the file hook is returned without putting anything.
		if (null != response) {
			return response;
		}
		MQQueueManager queueManager = null;
		String message = "";
		try {
			queueManager = getMQQueueManager(mqMessageParamsVO.getQueueManagerName());
			MQPutMessageOptions mpo = new MQPutMessageOptions();
			mpo.options = 8194; // MQPMO_SYNCPOINT | MQPMO_FAIL_IF_QUIESCING，放入队列，没有回消息
			message = getXmlPackageTransformer().bean2XML(esbReqEvent);
			sendMessage(queueManager, mpo,null, sessionId, mqMessageParamsVO.getQueueName(),null, message, AbstractIBMMQProducer.SEND_TYPE_XML,esbReqEvent.getNodeCode());
			// The commit makes the syncpoint put visible; the backout below discards it.
			queueManager.commit();
		} catch (Exception e) {
			logger.error(e);
			if (e instanceof MQException&& ((MQException) e).reasonCode == 2019) {
				logger.warn("=====连接失效，清除缓存，重新创建连接！====");
				// Reason code 2019 is treated as a lost connection: dropping both caches and
				// releasing the pool makes the next send fetch a new manager and reopen the queue.
				mqMgrCacheMap.clear();
				mqQueueCacheMap.clear();
				IBMMQConnectionPool.getInstance().releaseAll();
			}
			// Failures are logged, rolled back and thrown again to the caller.
			if (null != queueManager && queueManager.isConnected()) {
				queueManager.backout();
			}
			throw e;
		}
		// Always null on this path, because a non-null hook result returned earlier.
		return  response;
	}

	@Override
	public String sendXml(String xml) throws Exception {
		MQQueueManager queueManager = null;
		// A random UUID with dashes removed, so 32 hex characters, serves as session id.
		String sessionId = UUID.randomUUID().toString().replace("-", "");
		try {
			queueManager = getMQQueueManager(mqMessageParamsVO.getQueueManagerName());
			MQPutMessageOptions pmo = new MQPutMessageOptions();
			pmo.options +=  66; // MQPMO_SYNCPOINT | MQPMO_NEW_MSG_ID，放入队列，没有返回消息
			// The XML is parsed only to read its node code for the message property.
			String nodeCode = getXmlPackageTransformer().xml2Bean(xml, true).getNodeCode();
			sendMessage(queueManager, pmo,null, sessionId, mqMessageParamsVO.getQueueName(),null, xml, AbstractIBMMQProducer.SEND_TYPE_XML,nodeCode);
			queueManager.commit();
		} catch (MQException e) {
			if ((e instanceof MQException) && (e.reasonCode == 2019)) {
				logger.warn("=====连接失效，清除缓存，重新创建连接！====");
				mqMgrCacheMap.clear();
				mqQueueCacheMap.clear();
				IBMMQConnectionPool.getInstance().releaseAll();
			}
			logger.error("异步发送不带报文信息过程中出现异常！", e);
			if (null != queueManager && queueManager.isConnected()) {
				queueManager.backout();
			}
			// As in sendObject, MQ failures are thrown again here, after rollback.
			throw e;
		}
		// Returns the input XML unchanged rather than any reply.
		return xml;
	}
}
