/*
 * Sends a request over IBM MQ and blocks until the matching reply arrives, returning it as a
 * deserialized object or as GBK text. Both methods follow the same steps: take a connection, put
 * the request under syncpoint and commit, open the reply queue, get the reply whose correlation id
 * equals the request's message id, commit again, and close the connection in finally. On MQ reason
 * code 2019 they ask the connection's pool to rebuild the connection and then call themselves
 * again with the same input. Every other failure is rethrown wrapped in a plain Exception.
 */
package com.zaldavan.sword.esb.adapter.client.ibmmq.esbmq;

import com.zaldavan.sword.esb.comm.connpool.AccessTypeEnum;
import com.zaldavan.sword.esb.comm.connpool.ESBConnectionPoolException;
import com.zaldavan.sword.esb.comm.connpool.impl.ESBmqConnection;
import com.zaldavan.sword.esb.comm.request.IESBAccessMessage;
import com.zaldavan.sword.esb.comm.response.IESBReturnMessage;
import com.zaldavan.sword.esb.comm.util.TipsPropertiesUtil;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.constants.MQConstants;

import org.apache.log4j.Logger;

public class ESBMQSynchProducer extends AbstractESBMQProducer{
	private Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Writes the request into the body with Java serialization and reads the reply body back the
	 * same way, so the responder must answer with a serialized IESBReturnMessage. Queue names,
	 * persistence and the reply timeout all come from getMqParamVo().
	 */
	@Override
	public IESBReturnMessage sendObject(IESBAccessMessage esbReqEvent) throws Exception {
		ESBmqConnection conn = null;
		MQQueue queue = null;
		MQQueue replyQueue = null;
		try{
			conn = getConnection(getMqParamVo().getQueueManagerName());
			queue = conn.accessQueue(getMqParamVo().getQueueManagerName().trim(), getMqParamVo().getQueueName().trim(), AccessTypeEnum.QUEUE_GET2.value(), true);
			MQMessage msg = new MQMessage();
			msg.writeObject(esbReqEvent);
			MQPutMessageOptions pmo = new MQPutMessageOptions(); //消息put属性处理
			// NEW_MSG_ID makes the put assign a fresh message id, which later becomes the
			// correlation id the reply is matched on. SYNCPOINT keeps the request hidden from the
			// responder until the commit below.
			pmo.options+=MQConstants.MQPMO_NEW_MSG_ID + MQConstants.MQPMO_SYNCPOINT;
			msg.messageType=MQConstants.MQMT_REQUEST;
			msg.priority = 1;
			msg.replyToQueueName = getMqParamVo().getJsfReplyQueueName();
			msg.replyToQueueManagerName = getMqParamVo().getReplyQueueMqnagerName();
			msg.persistence = getMqParamVo().getPersistence();
			msg.messageFlags = 14;
			queue.put(msg, pmo);
			// Without this commit the request is never delivered, and the get below waits out the
			// whole reply timeout.
			conn.commit();
/**************************************接收响应报文**********************************************/
			replyQueue = conn.accessQueue(getMqParamVo().getQueueManagerName().trim(), getMqParamVo().getReplyQueueName().trim(), AccessTypeEnum.QUEUE_GET2.value(), false);
			MQMessage repmsg = new MQMessage();
			repmsg.correlationId = msg.messageId;
			MQGetMessageOptions gmo = new MQGetMessageOptions(); 
			gmo.options += MQConstants.MQGMO_SYNCPOINT + gmo.options
			                     + MQConstants.MQGMO_WAIT;   
			gmo.matchOptions = MQConstants.MQMO_MATCH_CORREL_ID;
			// The get blocks for up to getReplyTimeOut() for a message with this correlation id,
			// and throws an MQException if none arrives.
			gmo.waitInterval =getMqParamVo().getReplyTimeOut();
			replyQueue.get(repmsg, gmo);
			conn.commit();
			return (IESBReturnMessage)repmsg.readObject();
		}catch(Exception e){
			if(e instanceof MQException&&((MQException)e).reasonCode==2019){
				logger.info("=====MQ\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u914d\u7f6e,\u7cfb\u7edf\u8fdb\u884c\u8fde\u63a5\u91cd\u5efa=======");
				try{
					// The pool receives the failed connection, the manager name, the cause and the
					// arguments 1000 and 2. The recursive call then takes its own connection from
					// getConnection, and each further 2019 repeats the rebuild and resend.
					conn = (ESBmqConnection)conn.getConnPool().rebuildConntion(conn, getMqParamVo().getQueueManagerName(), e,1000,2);
				}catch(ESBConnectionPoolException ex){
					logger.info("=====\u8fde\u63a5\u91cd\u5efa\u5931\u8d25=======");
					throw new ESBConnectionPoolException(ex);
				}
				logger.info("=====\u8fde\u63a5\u91cd\u5efa\u5b8c\u6210,\u8fdb\u884c\u6d88\u606f\u91cd\u53d1=======");
				return sendObject(esbReqEvent);
			}else if(e instanceof MQException&&((MQException)e).reasonCode==2033){
				logger.error("=====\u540c\u6b65\u8c03\u7528\u8d85\u65f6========");
				throw new Exception(e.getMessage(),e);
			}
			throw new Exception(e.getMessage(),e);
		}finally{
			this.close(conn);
		}
	}
	/**
	 * Text variant: the request string is encoded as GBK bytes and the reply decoded as GBK, with
	 * message options set by TipsPropertiesUtil instead of inline. On code 2033 the request XML is
	 * logged as well.
	 */
	@Override
	public String sendXml(String xml) throws Exception {
		ESBmqConnection conn = null;
		MQQueue queue = null;
		MQQueue replyQueue = null;
		try{
			conn = this.getConnection(getMqParamVo().getQueueManagerName());
			queue = conn.accessQueue(getMqParamVo().getQueueManagerName().trim(), getMqParamVo().getQueueName().trim(), AccessTypeEnum.openOptions.value(), true);
			MQMessage msg = new MQMessage();
			MQPutMessageOptions pmo = new MQPutMessageOptions();
			TipsPropertiesUtil.getRequstMessageOption(msg, pmo, true, true, true);
			printReceiveMessageInfo(xml, this.getServiceName());
			msg.write(xml.getBytes("GBK")); 
			queue.put(msg, pmo);
			conn.commit();
/**************************************接收响应报文**********************************************/
			replyQueue = conn.accessQueue(getMqParamVo().getQueueManagerName().trim(), getMqParamVo().getReplyQueueName().trim(),AccessTypeEnum.QUEUE_GET2.value(), false);
			MQMessage repmsg = new MQMessage();
			MQGetMessageOptions gmo = new MQGetMessageOptions(); 			
			TipsPropertiesUtil.getRequstMessageOption(repmsg, gmo, false, true, false);
			// Set after the helper call, so the value in place at get time is the message id of
			// the request just put.
			repmsg.correlationId = msg.messageId;
			replyQueue.get(repmsg, gmo);
		    // getMessageLength gives the full body length of the received reply, so readFully
		    // copies the whole body before the commit.
		    byte[] tmp = new byte[repmsg.getMessageLength()];
		    repmsg.readFully(tmp);
			conn.commit();
			String resp = new String(tmp,"GBK");
			printReceiveMessageInfo(resp, this.getServiceName());
			return resp;
		}catch(Exception e){
			if(e instanceof MQException&&((MQException)e).reasonCode==2019){
            	logger.info("=====MQ\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u914d\u7f6e,\u7cfb\u7edf\u8fdb\u884c\u8fde\u63a5\u91cd\u5efa=======");
				try{
					conn = (ESBmqConnection)conn.getConnPool().rebuildConntion(conn, getMqParamVo().getQueueManagerName(), e,1000,2);
				}catch(ESBConnectionPoolException ex){
					logger.info("=====\u8fde\u63a5\u91cd\u5efa\u5931\u8d25=======");
					throw new ESBConnectionPoolException(ex);
				}
				logger.info("=====\u8fde\u63a5\u91cd\u5efa\u5b8c\u6210,\u6570\u636e\u8fdb\u884c\u91cd\u53d1=======");
				return sendXml(xml);
			}else if(e instanceof MQException&&((MQException)e).reasonCode==2033){
				logger.error("====\u540c\u6b65\u8c03\u7528time_out====");
				logger.info("=======\u8bf7\u6c42\u62a5\u6587\u4e3a["+xml+"]=======");
				throw new Exception(e.getMessage(),e);
			}
			throw new Exception(e.getMessage(),e);
		}finally{
			this.close(conn);
		}
	}
}
