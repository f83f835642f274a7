package com.zaldavan.sword.core.kernel.platform.component.utils;

import com.zaldavan.sword.core.kernel.base.component.SwordPlatformConstrants;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.util.HashMap;
import java.util.Map;

/**
 * 运行时检查工具
 */
public class CheckUtils {

	/**
	 * 检查调用者：调用本方法的方法须由Sword平台类(SwordPlatformConstrants.SWORD_PACKAGE_HEAD包下的类)调用
	 * 
	 * @throws SwordBaseCheckedException
	 *             调用者不是平台类
	 */
	public static void callSecurityCheck() throws SwordBaseCheckedException {
		// The frame is chosen by SystemUtils.PRE_CALL_STACK_LEVEL. Wrapping this call in another
		// method shifts which frame is checked.
		StackTraceElement caller = Thread.currentThread().getStackTrace()[SystemUtils.PRE_CALL_STACK_LEVEL];
		if (!caller.getClassName().startsWith(SwordPlatformConstrants.SWORD_PACKAGE_HEAD)) {
			// The same error as a service call from a caller that the security rules do not know.
			Map<String, Object> infoParams = new HashMap<String, Object>();
			infoParams.put("p0", caller.getClassName() + "." + caller.getMethodName());
			throw new SwordBaseCheckedException(2000010217, infoParams);
		}
	}

	/**
	 * 堆栈是否来自Sword平台类
	 * 
	 * @param stackTrace
	 *            堆栈，如异常的getStackTrace()
	 * @param all
	 *            true：所有栈帧均须为平台类；false：只看栈顶(发生处)
	 */
	public static boolean checkSwordPlatformClass(StackTraceElement[] stackTrace, boolean all) {
		// An empty trace, which the JVM may produce, never counts as platform code.
		if (stackTrace.length == 0) {
			return false;
		}
		for (StackTraceElement element : stackTrace) {
			if (!element.getClassName().startsWith(SwordPlatformConstrants.SWORD_PACKAGE_HEAD)) {
				return false;
			}
			// With all=false only element 0, where the trace starts, is checked.
			if (!all) {
				break;
			}
		}
		return true;
	}
}
