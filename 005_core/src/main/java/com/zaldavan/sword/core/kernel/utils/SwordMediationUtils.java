package com.zaldavan.sword.core.kernel.utils;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.mediation.client.IMessageSender;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.platform.component.utils.SystemUtils;

/**
 * 中间层发送消息工具类
 */
public class SwordMediationUtils {
	
	/**
	 * 开发者模式下，调用方法所在类必须是com.css.sword包下的
	 * 不是此包下类调用时，抛出异常
	 * @throws SwordBaseCheckedException
	 */
	private static void doSecurityCheck() throws SwordBaseCheckedException {
		if(SwordServerContext.isDevelopMode()) {
			/** 通过堆栈信息，判断调用是否有安全问题 **/
			StackTraceElement[] stes = Thread.currentThread().getStackTrace();
			// stes[SystemUtils.PRE_CALL_STACK_LEVEL] is taken as the class that called the public
			// method; calling doSecurityCheck through any other path changes which frame is checked.
			if(!stes[SystemUtils.PRE_CALL_STACK_LEVEL].getClassName().startsWith("com.zaldavan.sword")) {
				throw new SwordBaseCheckedException(2000010199);
			}
		}
	}
	
	/**
	 * 获取IMessageSender的实例
	 * @return IMessageSender 返回中间件框架Message发送类的实例，组件未加载时返回null
	 * @throws SwordBaseCheckedException
	 */
	public static IMessageSender getMessageSender() throws SwordBaseCheckedException {
		doSecurityCheck();
		// Returns null when the component is not loaded, so callers must check the result.
		if(SwordComponentRef.medationManager == null) {
			return null;
		}
		
		return SwordComponentRef.medationManager.getMessageSender();
	}
}
