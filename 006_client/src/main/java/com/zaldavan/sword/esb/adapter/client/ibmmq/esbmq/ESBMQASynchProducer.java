/*
 * Puts messages onto a queue without waiting for a reply, so both send methods return null on
 * success. Each call borrows a pooled connection, opens the configured queue, puts under the
 * options it sets, commits, and returns the connection in finally. On reason code 2019, the
 * connection is rebuilt through its pool before the original error is rethrown wrapped.
 */
package com.zaldavan.sword.esb.adapter.client.ibmmq.esbmq;

import com.zaldavan.sword.esb.comm.connpool.AccessTypeEnum;
import com.zaldavan.sword.esb.comm.connpool.ESBConnectionPoolException;
import com.zaldavan.sword.esb.comm.connpool.impl.ESBmqConnection;
import com.zaldavan.sword.esb.comm.request.IESBAccessMessage;
import com.zaldavan.sword.esb.comm.response.IESBReturnMessage;
import com.zaldavan.sword.esb.comm.util.TipsPropertiesUtil;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;

import org.apache.log4j.Logger;

/**
 * EBS Mq向Mq队列中异步发送信息对象的实现类;
 * 
 */
public class ESBMQASynchProducer extends AbstractESBMQProducer {

    private Logger logger = Logger.getLogger(getClass());
    
    /**
     * This closing tag decides how sendXml sends: XML that contains it goes out as a single
     * message, and anything else is split into packages.
     */
    private String TIP_TITLE="</tiripPackage>";

    @Override
    public IESBReturnMessage sendObject(IESBAccessMessage esbReqEvent) throws Exception {
        ESBmqConnection conn = null;
        MQQueue queue = null;
        try {
            conn = getConnection(getMqParamVo().getQueueManagerName());
            queue = conn.accessQueue(getMqParamVo().getQueueManagerName().trim(), getMqParamVo().getQueueName().trim(),
                    AccessTypeEnum.openOptions.value(), true);
            MQMessage msg = new MQMessage();
            msg.messageFlags = 14;
            // The whole request object is serialized into the message body.
            msg.writeObject(esbReqEvent);
            // 定义发送策略
            MQPutMessageOptions pmo = new MQPutMessageOptions();
            pmo.options = 8194;
            msg.messageType = 1;
            queue.put(msg, pmo);
            // The commit makes the put visible to consumers.
            conn.commit();
        } catch (Exception e) {
            if (e instanceof MQException && ((MQException) e).reasonCode == 2019) {
                logger.info("=====MQ连接异常，请检查网络配置=======");
                logger.info("=====系统进行连接重建=======");
                try {
                    // The rebuilt connection replaces conn, so the finally block closes the new
                    // one; the caller still receives the exception.
                    conn = (ESBmqConnection) conn.getConnPool().rebuildConntion(conn, getMqParamVo().getQueueManagerName(), e, 1000, 2);
                } catch (ESBConnectionPoolException ex) {
                    logger.info("=====连接重建失败=======");
                    throw new ESBConnectionPoolException(ex);
                }
                logger.info("=====连接重建完成=======");
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            close(conn);
        }
        // Nothing is read back, so null is the only success result.
        return null;
    }

    @Override
    public String sendXml(String xml) throws Exception {
        ESBmqConnection conn = null;
        MQQueue queue = null;
        try {
            conn = getConnection(getMqParamVo().getQueueManagerName());
            queue = conn.accessQueue(getMqParamVo().getQueueManagerName().trim(), getMqParamVo().getQueueName().trim(),
                    AccessTypeEnum.openOptions.value(), true);
            MQMessage msg = new MQMessage();
            // 设置发送策略
            MQPutMessageOptions pmo = new MQPutMessageOptions();
            // The message and put options are filled in by the utility rather than set here.
            TipsPropertiesUtil.getRequstMessageOption(msg, pmo, true, false, true);
            if(xml.indexOf(this.TIP_TITLE)>=0){
                printReceiveMessageInfo(xml, getServiceName());
                // The XML is logged to the flow handlers and sent as GBK bytes in one message,
                // then committed.
                msg.write(xml.getBytes("GBK"));
                queue.put(msg, pmo);
                conn.commit();
            }else{
                // Otherwise the XML is parsed and sent as header-prefixed packages, each committed
                // inside wrapAndSendMessage.
                wrapAndSendMessage(pmo, conn, queue, msg, xml);
            }
        } catch (Exception e) {
            if (e instanceof MQException && ((MQException) e).reasonCode == 2019) {
                logger.info("=====MQ连接异常，请检查网络配置=======");
                logger.info("=====系统进行连接重建=======");
                try {
                    conn = (ESBmqConnection) conn.getConnPool().rebuildConntion(conn, getMqParamVo().getQueueManagerName(), e, 1000, 2);
                } catch (ESBConnectionPoolException ex) {
                    logger.info("=====连接重建失败=======");
                    throw new ESBConnectionPoolException(ex);
                }
                logger.info("=====连接重建完成=======");
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            close(conn);
        }
        return null;
    }

}
