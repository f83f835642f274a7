package com.zaldavan.sword.kernel.utils;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.client.IMessageSender;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordServerContext;

/**
 * 中间件组件辅助类，提供方便使用Sword的中间件功能的方法
 */
public class SwordMediationUtils {
	/**
	 * 执行安全判断，开发模式下只允许Sword自身的类调用
	 * 
	 * @throws SwordBaseCheckedException
	 */
	private static void doSecurityCheck() throws SwordBaseCheckedException {
		if (SwordServerContext.isDevelopMode()) {
			// Index 0 is getStackTrace, 1 is this method, 2 is its caller inside this class and
			// 3 is the outside caller, whose class is checked.
			if (!Thread.currentThread().getStackTrace()[3].getClassName()
					.startsWith("com.zaldavan.sword")) {
				throw new SwordBaseCheckedException("业务系统不允许直接调用此功能");
			}
		}
	}

	/**
	 * 获得消息发送器，该消息发送器是提供给外部程序与Sword中间件通信的
	 * 
	 * @return 消息发送器，中间件组件未启动时为null
	 * @throws SwordBaseCheckedException
	 */
	public static IMessageSender getMessageSender() throws SwordBaseCheckedException {
		doSecurityCheck();
		// A null return, rather than an exception, means the mediation component is not started.
		if (SwordComponentRef.medationManager == null) {
			return null;
		}
		return SwordComponentRef.medationManager
				.getMessageSender();
	}
}
