package com.zaldavan.sword.core.kernel.base.mediation.receiver;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationResponse;

/**
 * 类 名 称：IMessageReceiver
 * 内容摘要：接受消息处理的接口
 */
public interface IMessageReceiver {
	
	/**
	 * 方法名：doService
	 * 功能说明：获得并处理消息信息
	 * @param req 
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public IMediationResponse doService(IMediationRequest req) throws SwordBaseCheckedException;

}
