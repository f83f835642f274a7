package com.zaldavan.sword.core.kernel.utils;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationResponse;
import com.zaldavan.sword.core.kernel.base.tpMonitor.ISwordResourceManager;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;

import java.util.Map;

/**
 * Static facade over SwordComponentRef.tpMonitor; every method silently does nothing when no
 * monitor is configured, so callers need no null check of their own.
 */
public class SwordTPMonitorUtils {
	/**
	 * 注册资源管理器，未配置事务监控器时不做处理
	 * @param resourceManager 资源管理器
	 * @param first 是否优先注册
	 * @throws SwordBaseCheckedException
	 */
	public static void registerResourceManager(ISwordResourceManager resourceManager, boolean first) throws SwordBaseCheckedException {
		// Without a monitor the resource manager is never registered, so the monitor will not call
		// it back.
		if (SwordComponentRef.tpMonitor == null) return;
		SwordComponentRef.tpMonitor.registerResourceManager(resourceManager, first);
	}

	/**
	 * 各种类型资源申请，扩展参数为Map类型
	 * @param req 中介请求
	 * @param parameter 资源申请参数
	 * @throws SwordBaseCheckedException
	 */
	public static void application(IMediationRequest req, Map<String, Object> parameter) throws SwordBaseCheckedException {
		// With no monitor nothing is requested. The matching release() is then also a no-op, so
		// the pair stays balanced.
		if (SwordComponentRef.tpMonitor == null) return;
		SwordComponentRef.tpMonitor.application(req, parameter);
	}

	/**
	 * 各种类型资源释放，扩展参数为Map类型
	 * @param res 中介应答
	 * @param parameter 资源释放参数
	 * @throws SwordBaseCheckedException
	 */
	public static void release(IMediationResponse res, Map<String, Object> parameter) throws SwordBaseCheckedException {
		// Must follow application() for the same resources when a monitor is set.
		if (SwordComponentRef.tpMonitor == null) return;
		SwordComponentRef.tpMonitor.release(res, parameter);
	}

	/**
	 * 资源申请取消，扩展参数为Map类型
	 * @param req 中介请求
	 * @param parameter 资源取消参数
	 * @param ex 异常信息
	 */
	public static void cancel(IMediationRequest req, Map<String, Object> parameter, SwordBaseCheckedException ex) {
		// The ex passed in is only handed on to the monitor, never thrown here; with no monitor it
		// is dropped.
		if (SwordComponentRef.tpMonitor == null) return;
		// cancel declares no checked exception, so it can be called from a catch block without
		// adding throws.
		SwordComponentRef.tpMonitor.cancel(req, parameter, ex);
	}
}
