/*
 * Sends each request within this process: a fresh LocalFacade handles it and its response is
 * returned unchanged.
 */
package com.zaldavan.sword.core.kernel.base.mediation.client;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.mediation.imp.local.LocalFacade;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationResponse;
import com.zaldavan.sword.core.kernel.base.mediation.receiver.IMessageReceiver;

/**
 * Sword消息发送的基类，通过本地门面处理请求。
 */
public class AbsSwordMessageSender implements IMessageSender {

	@Override
	public IMediationResponse send(IMediationRequest req)
			throws SwordBaseCheckedException {
		// LocalFacade holds no instance fields, so creating one per call keeps no state in the
		// facade between sends.
		IMessageReceiver facade = new LocalFacade();
		IMediationResponse response = facade.doService(req);
		return response;
	}

}
