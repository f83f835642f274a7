/*
 * Remote stateless session bean that forwards each mediation request to the inherited send with
 * the EJB_CONTAINER protocol type and no extra parameters. The container owns the transaction.
 * When dispatch throws, the bean marks that transaction rollback-only and then rethrows the same
 * exception object, so the caller still sees the original error.
 */
package com.zaldavan.sword.mediation.receiver.ejb;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.client.IMessageSender;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationResponse;
import com.zaldavan.sword.kernel.base.mediation.message.IProtocolConf;
import com.zaldavan.sword.kernel.base.mediation.receiver.AbsSwordFacade;

import javax.annotation.Resource;
import javax.ejb.Remote;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * @ClassName: SwordFacadeEJB4Container
 * @Description: 调用者使用远程ejb的facade. (基于EJB容器的事务管理)
 * 
 * <strong>注意:</strong><br/>
 * <ul>
 * <li>使用ejb容器的事务控制, 在业务抛出异常的时候执行 sessionContext.setRollbackOnly() 由容器回滚事务</li>
 * </ul>
 */
@Stateless(mappedName = "SwordFacadeEJB4Container")
@TransactionManagement(TransactionManagementType.CONTAINER)
@Remote(IMessageSender.class)
public class SwordFacadeEJB4Container extends AbsSwordFacade {

	@Resource
	javax.ejb.SessionContext sessionContext;
	
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public IMediationResponse send(IMediationRequest req)
			throws SwordBaseCheckedException {
		try {
			return send(req, IProtocolConf.ProtocolType.EJB_CONTAINER, null,
					false);
		} catch (SwordBaseCheckedException ex) {
			try {
				// This only marks the transaction; the container performs the actual rollback when
				// the method ends.
				sessionContext.setRollbackOnly();
			}
			// 回滚失败时把该错误附加到原异常上
			catch (IllegalStateException rbEx) {
				ex.addException(new SwordBaseCheckedException("回滚EJB容器管理事务时发生错误",rbEx));
			}
			// The original exception is rethrown even when marking failed, so a rollback error
			// travels attached to it instead of replacing it.
			throw ex;
		}
	}
}
