/*
 * Message-driven bean on a JMS queue that unwraps each ObjectMessage into a mediation request and
 * dispatches it with the JMS_CONTAINER protocol type and no extra parameters. The container runs
 * onMessage inside a required transaction. When dispatch throws, send marks that transaction
 * rollback-only before rethrowing, and onMessage then logs the exception instead of propagating
 * it. The rollback is therefore driven by the mark, not by an exception leaving the listener.
 */
package com.zaldavan.sword.mediation.receiver.jms;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationResponse;
import com.zaldavan.sword.kernel.base.mediation.message.IProtocolConf;
import com.zaldavan.sword.kernel.base.mediation.receiver.AbsSwordFacade;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;

import javax.annotation.Resource;
import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;
import javax.ejb.MessageDrivenContext;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

/**
 * @ClassName: SwordFacadeQueueMDB4Container
 * @Description: 服务使用JMS方式进行调用时的facade. (基于EJB容器的事务管理)
 * 
 * 注意:
 * <ul>
 * <li>只接受javax.jms.ObjectMessage类型的消息, 消息内容为IMediationRequest</li>
 * <li>分发失败时调用sessionContext.setRollbackOnly(), 由容器回滚事务</li>
 * </ul>
 */
@MessageDriven(name = "SwordFacadeQueueMDB4Container", mappedName = "SwordFacadeQueueMDB4Container", activationConfig = {@ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue")})
@TransactionManagement(TransactionManagementType.CONTAINER)
public class SwordFacadeQueueMDB4Container extends AbsSwordFacade implements MessageListener {
	private final SwordLogUtils log = SwordLogUtils.getLogger(this.getClass());
	// This is the message-driven context, used here only to mark the container transaction
	// rollback-only.
	@Resource
	MessageDrivenContext sessionContext;
	
	/**
	 * 取出消息中的请求对象并分发, 出错时只记录日志
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void onMessage(Message message) {
		ObjectMessage objMsg = null;
		if (message instanceof ObjectMessage) {
			objMsg = (ObjectMessage) message;
			IMediationRequest req = null;
			try {
				req = (IMediationRequest)objMsg.getObject();
			} catch (JMSException ex) {
				log.error(new SwordBaseCheckedException("获取JMS参数对象时发生错误", ex));
				// Send is never reached on this path, so an extraction failure does not mark the
				// transaction rollback-only.
				return;
			}
			try {
				// If dispatch fails, send has already marked the transaction rollback-only, so
				// logging the exception here still leaves the container to roll back.
				this.send(req);
			} catch (SwordBaseCheckedException ex) {
				log.error(ex);
			}
		} else {
			// incorrect message type supplied
			log.error("消息类型不匹配, 系统只支持javax.jms.ObjectMessage 类型的消息,传送的消息类型为" + message.getClass().getName());
		}
	}
	
	public IMediationResponse send(IMediationRequest req) throws SwordBaseCheckedException {
		try {
			return super.send(req, IProtocolConf.ProtocolType.JMS_CONTAINER, null, false);
		} catch (SwordBaseCheckedException ex) {
			try {
				// Marking rollback-only is the only rollback step; the container undoes the work
				// when the transaction ends.
				sessionContext.setRollbackOnly();
			}// 回滚失败时把该错误附加到原异常上
			catch (IllegalStateException rbEx) {
				ex.addException(new SwordBaseCheckedException("回滚JMS容器管理事务时发生错误",rbEx));
			}
			// The exception is rethrown with any rollback error attached, and onMessage logs it.
			throw ex;
		}
	}
	
}
