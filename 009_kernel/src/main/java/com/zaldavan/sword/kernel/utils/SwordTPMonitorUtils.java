package com.zaldavan.sword.kernel.utils;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.kernel.base.tpMonitor.ISwordResourceManager;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;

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
    public static void registerResourceManager(ISwordResourceManager resourceManager, boolean first) throws SwordBaseCheckedException{
        // The field is read twice, so a monitor cleared between the check and the call would throw
        // NullPointerException.
        if (SwordComponentRef.tpMonitor == null) return;
        SwordComponentRef.tpMonitor.registerResourceManager(resourceManager, first);
    }
    /**
     * 卸载资源管理器
     * @param resourceType 资源管理器名称
     * @throws SwordBaseCheckedException
     */
    public static void unRegisterResourceManager(String resourceType) throws SwordBaseCheckedException{
        if (SwordComponentRef.tpMonitor == null) return;
        SwordComponentRef.tpMonitor.unRegisterResourceManager(resourceType);
    }
    /**
     * 各种类型资源申请，扩展参数为Map类型
     * @param req 中介请求
     * @param parameter 资源申请参数
     * @throws SwordBaseCheckedException
     */
	public static void application(IMediationRequest req, Map<String, Object> parameter) throws SwordBaseCheckedException{
        // With no monitor, nothing is applied for and no exception is raised, so callers cannot
        // tell a skipped application from a successful one.
        if (SwordComponentRef.tpMonitor == null) return;
        SwordComponentRef.tpMonitor.application(req, parameter);
    }
    /**
     * 各种类型资源释放，扩展参数为Map类型
     * @param req 中介请求
     * @param parameter 资源释放参数
     * @throws SwordBaseCheckedException
     */
    public static void release(IMediationRequest req, Map<String, Object> parameter) throws SwordBaseCheckedException{
        if (SwordComponentRef.tpMonitor == null) return;
        SwordComponentRef.tpMonitor.release(req, parameter);
    }
    /**
     * 资源申请取消，扩展参数为Map类型
     * @param req 中介请求
     * @param parameter 资源取消参数
     * @param ex 异常信息
     * @throws SwordBaseCheckedException
     */
    public static void cancel(IMediationRequest req, Map<String, Object> parameter, SwordBaseCheckedException ex) throws SwordBaseCheckedException{
        // The ex passed in is only handed on to the monitor, never thrown here; with no monitor it
        // is dropped.
        if (SwordComponentRef.tpMonitor == null) return;
        SwordComponentRef.tpMonitor.cancel(req, parameter, ex);
    }
}
