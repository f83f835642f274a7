/*
 * Sends a mediation request one way as a JMS ObjectMessage and returns at once. The response
 * carries the request's session ID and the message ID the provider gave the sent message. Each
 * call looks up the connection factory and destination through the context JmsLocator caches for
 * the route's protocol ID. It opens its own connection, session and producer, and the finally
 * block closes them.
 */
package com.zaldavan.sword.mediation.sender.jms;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.message.DefaultMediationResponse;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationResponse;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.mediation.sender.session.IMediationEvent;
import com.zaldavan.sword.mediation.sender.session.IMediationSession;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.naming.InitialContext;

/**
 * JMS协议通信会话实现
 * 
 * 
 */
public class JmsMediationSession implements IMediationSession {

	private SwordLogUtils log=SwordLogUtils.getLogger(JmsMediationSession.class);
	/**
	 * 向远程服务发起请求
	 */
	@Override
	public IMediationResponse sendEvent(IMediationEvent event)
			throws SwordBaseCheckedException {
		Connection conn = null;
		Session session = null;
		MessageProducer producer = null;
		try {
			// A protocol conf of another type fails this cast, and the generic Exception branch
			// reports it.
			JmsProtocolConf jmsProtocolConf=(JmsProtocolConf)event.getRouteInfo().getProtocolConf();
			log.debug("向服务【"+event.getRequest().getServiceName()+"】发送jms消息："+jmsProtocolConf);
			InitialContext ctx = JmsLocator.getInstance().getContext(
					event.getRouteInfo().getProtocolConf().getProtocolID(),
					jmsProtocolConf.getOtherConf());
			ConnectionFactory factory=(ConnectionFactory) ctx.lookup(jmsProtocolConf.getConnectionFactorJndi());
			conn=factory.createConnection();
			// The session is non-transacted with automatic acknowledgement, so send delivers the
			// message without a commit.
			session=conn.createSession(false,Session.AUTO_ACKNOWLEDGE);
			Destination destination=(Destination) ctx.lookup(jmsProtocolConf.getDestinationJndi());
			producer=session.createProducer(destination);
			
			ObjectMessage objectMessage=session.createObjectMessage(event.getRequest());
			producer.send(objectMessage);
			
			DefaultMediationResponse response=new DefaultMediationResponse();
			response.setSessionID(event.getRequest().getSessionID());
			JmsResponseValue jmsResponseValue=new JmsResponseValue();
			// The provider assigns the JMS message ID during send, so it is read only after send.
			jmsResponseValue.setJmsMessageID(objectMessage.getJMSMessageID());
			response.setResponseValue(jmsResponseValue);
			log.debug("向服务【"+event.getRequest().getServiceName()+"】发送jms消息成功："+jmsResponseValue);
			return response;
		} catch (SwordBaseCheckedException e) {
			throw e;
		} catch (Exception e) {
			throw new SwordBaseCheckedException("向服务【"+event.getRequest().getServiceName()+"】发送jms消息出错:"
					+ e.getMessage(),e.getCause()!=null?e.getCause():e);
		}finally{
			// Resources are closed in reverse order of creation. A JMSException on close is only
			// logged, so it does not replace the returned response or the exception being thrown.
			try {
				if(producer!=null){
					producer.close();
				}
				if(session!=null){
					session.close();
				}
				if(conn!=null){
					conn.close();
				}
			} catch (JMSException e) {
				log.error("关闭jms链接出错",e);
			}
			
		}
	}

}
