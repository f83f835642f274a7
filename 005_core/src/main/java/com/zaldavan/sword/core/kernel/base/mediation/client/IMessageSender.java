/*
 * Contract for delivering a mediation request and returning its response; AbsSwordMessageSender
 * implements it by handing the request to a local facade.
 */
package com.zaldavan.sword.core.kernel.base.mediation.client;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationResponse;

/**
 * 将服务调用请求封装成sword请求消息并发送请求消息， 同时监听是否存在应答包， 如果存在则将包装的应答消息返回给服务调用请求方。
 * client：框架内部使用。 develop：由开发者实现具体的发送方法。
 */
public interface IMessageSender {
	public IMediationResponse send(IMediationRequest req)
			throws SwordBaseCheckedException;
}
