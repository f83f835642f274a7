/*
 * Remote stateless session bean that forwards each mediation request to the inherited
 * four-argument send, tagged with the EJB_BEAN protocol type. The bean manages its own
 * transactions, so it puts the container's UserTransaction into a fresh parameter map under the
 * key sword_user_transaction and hands that map to the dispatch call.
 */
package com.zaldavan.sword.mediation.receiver.ejb;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.client.IMessageSender;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationResponse;
import com.zaldavan.sword.kernel.base.mediation.message.IProtocolConf;
import com.zaldavan.sword.kernel.base.mediation.receiver.AbsSwordFacade;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.ejb.Remote;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * @ClassName: SwordFacadeEJB4Bean
 * @Description: 调用者使用远程ejb的facade. (基于Bean的事务管理)
 * 
 *               使用@TransactionManagement(TransactionManagementType.BEAN)标记,
 *               把UserTransaction以"sword_user_transaction"为键传给分发服务.
 */
@Stateless(mappedName = "SwordFacadeEJB4Bean")
@TransactionManagement(TransactionManagementType.BEAN)
@Remote(IMessageSender.class)
public class SwordFacadeEJB4Bean extends AbsSwordFacade {

	/**
	 * Injected by the container. getUserTransaction on this context is allowed only because the
	 * class declares BEAN transaction management; under container management the call throws
	 * IllegalStateException.
	 */
	@Resource
	javax.ejb.SessionContext sessionContext;
	
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public IMediationResponse send(IMediationRequest req)
			throws SwordBaseCheckedException {
		Map<String, Object> parameter = new HashMap<String, Object>();
		parameter.put("sword_user_transaction", sessionContext
				.getUserTransaction());
		// Returns whatever the inherited send produces, and its checked exceptions propagate
		// unchanged to the remote caller.
		return send(req, IProtocolConf.ProtocolType.EJB_BEAN, parameter, false);
	}
}
