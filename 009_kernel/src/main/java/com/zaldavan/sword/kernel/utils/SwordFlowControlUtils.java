/*
 * Gates service calls on a flow-control component looked up by name among the other component
 * managers. lock asks that component for a token for the named service and waits up to a timeout;
 * resetFlowControlConfigInfo hands it new configuration. When the component is not registered,
 * lock lets the call through and the reset returns false. Of the failures applyToken reports, only
 * a timeout stops the caller with an exception, and lock logs any call that took over a tenth of a
 * second.
 */
package com.zaldavan.sword.kernel.utils;

import com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.flowControl.ISwordFlowControlManager;
import com.zaldavan.sword.kernel.base.flowControl.SwordFlowControlConfigInfo;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SwordFlowControlUtils {
	public static final SwordLogUtils log = SwordLogUtils
			.getLogger(SwordFlowControlUtils.class);

	/**
	 * Shared count of timeouts, used only to number the timeout log lines. It is post-incremented,
	 * so the first timeout prints 0.
	 */
	public static int timeoutCount = 0;

	/**
	 * Paired with TimeUnit.SECONDS by the one-argument lock.
	 */
	public static int DEFAULT_TIMEOUT = 5;// 默认获取令牌获取超时时间为5秒

	/**
	 * 调用默认timeout的lock
	 * 
	 * @param serviceName
	 * @throws SwordBaseCheckedException
	 */
	public static void lock(String serviceName) throws SwordBaseCheckedException {
		lock(serviceName, DEFAULT_TIMEOUT, TimeUnit.SECONDS);
	}

	/**
	 * 锁控制，如果到达阀值则阻塞在此，否则直接获得锁
	 * 
	 * @param serviceName
	 *            访问的服务
	 * @throws SwordBaseCheckedException
	 */
	public static void lock(String serviceName, long timeout, TimeUnit unit)
			throws SwordBaseCheckedException {
		long startTime = System.nanoTime();
		AbsSwordComponentManager compManager = SwordComponentRef.othersComponentManager
				.get("SwordFlowControlComponentManager");
		if (compManager == null) {
			// 流量控制组件未启动时直接放行
			log.warn("流量控制组件未启动,进入穿透模式！");
			return;
		}
		try {
			((ISwordFlowControlManager) compManager).applyToken(serviceName,
					timeout, unit);
		} catch (TimeoutException e) {
			// A timeout is logged and the caller is stopped, since no token was granted.
			log.info(Thread.currentThread().toString() + "请求超时"
					+ timeoutCount++);
			throw new SwordBaseCheckedException("服务" + serviceName + "获取流量控制令牌超时", e);
		} catch (InterruptedException e) {
			log.error("中断异常【InterruptedException】");
		}
		// Elapsed nanoseconds, including the component lookup, are converted to seconds.
		// 250,000,000 ns gives 0.25 and is logged; 80,000,000 ns gives 0.08 and is not.
		double t = (System.nanoTime() - startTime) / Math.pow(10, 9);
		if (t > 0.1) {
			log.info(Thread.currentThread().toString() + "服务名：" + serviceName
					+ "执行耗时" + t + "秒");
		}
	}

	/**
	 * 重载流量控制信息
	 * 
	 * @param sfcConfigInfo
	 *            流量控制配置信息
	 * @return 是否成功
	 * @throws SwordBaseCheckedException
	 *             重加载出现错误
	 */
	public static boolean resetFlowControlConfigInfo(
			SwordFlowControlConfigInfo sfcConfigInfo)
			throws SwordBaseCheckedException {
		boolean result = true;
		AbsSwordComponentManager compManager = SwordComponentRef.othersComponentManager
				.get("SwordFlowControlComponentManager");
		if (compManager == null) {
			log.warn("没有找到流量控制组件！");
			result = false;
		} else {
			((ISwordFlowControlManager) compManager).reload(sfcConfigInfo);
		}
		return result;
	}
}
