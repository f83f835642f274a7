/*
 * Deprecated sender whose only real effect is starting the platform through
 * SwordPlatformManager.startPlatform. None of its send overloads dispatch a request, and each
 * returns null. The send overloads start the platform without locking, while initPlatform holds
 * the instance lock.
 */
package com.zaldavan.sword.mediation.receiver.ejb;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.client.IMessageSender;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationResponse;
import com.zaldavan.sword.kernel.base.mediation.message.RouteBaseInfo;
import com.zaldavan.sword.kernel.platform.SwordPlatformManager;

import javax.annotation.PostConstruct;

/**
 * @ClassName: SwordInitEJB4PlatformStart
 * @Description: 通过调用send方法启动sword平台. 该类已弃用.
 */
@Deprecated
public class SwordInitEJB4PlatformStart implements IMessageSender {
	
	@PostConstruct()
	public void initEJBEnv(){}
	
	/**
	 * 在当前实例上加锁后启动平台
	 */
	public void initPlatform() {
		synchronized (this) {// 加锁锁定当前初始化资源
			SwordPlatformManager.startPlatform();
		}
	}
	
	public IMediationResponse send(IMediationRequest req)
			throws SwordBaseCheckedException {
		// The request argument is ignored. Calling send is simply the trigger that starts the
		// platform.
		SwordPlatformManager.startPlatform();
		return null;
	}
	
	public IMediationResponse send(String protocolID, IMediationRequest req)
			throws SwordBaseCheckedException {
		return null;
	}
	
	public IMediationResponse send(RouteBaseInfo routeInfo,
			IMediationRequest req) throws SwordBaseCheckedException {
		// The route information is ignored, so this overload behaves exactly like send(req).
		return send(req);
	}
	
}
