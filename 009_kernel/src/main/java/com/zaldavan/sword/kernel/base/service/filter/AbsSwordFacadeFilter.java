/*
 * Adapts the three ISwordResourceManager lifecycle callbacks into before, after and exception
 * hooks that receive only the parameter map. The adapter methods are final, so subclasses change
 * behaviour only by overriding the hooks, and each hook does nothing by default. The class stays
 * abstract because getName is left for subclasses to implement.
 */
package com.zaldavan.sword.kernel.base.service.filter;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.kernel.base.tpMonitor.ISwordResourceManager;

import java.util.Map;

/**
 * 服务编排到服务请求过滤器，实现此接口后在服务调度前后进行拦截处理。此功能主要使用在上下文隔离场景下，前端模拟调用场景
 *
 */
public abstract class AbsSwordFacadeFilter implements ISwordResourceManager {
    @Override
    public final void application(IMediationRequest req, Map<String, Object> parameter) throws SwordBaseCheckedException {
        // The request is dropped at this point, so hooks work from the parameter map alone.
        this.before(parameter);
    }
    
    @Override
    public final void release(IMediationRequest req, Map<String, Object> parameter) throws SwordBaseCheckedException {
        // Runs after application, so after sees the map as before and the service left it.
        this.after(parameter);
    }
    
    @Override
    public final void cancel(IMediationRequest req, Map<String, Object> parameter, SwordBaseCheckedException ex) throws SwordBaseCheckedException {
        // Anything the hook throws leaves cancel unchanged, which the ISwordResourceManager
        // contract treats as a request for rollback handling.
        this.exception(parameter, ex);
    }
    
    /**
     * 服务调度前
     * 
     * @param parameter 参数
     * @throws SwordBaseCheckedException
     */
    public void before(Map<String, Object> parameter) throws SwordBaseCheckedException {
        
    }
    
    /**
     * 服务调度后
     * 
     * @param parameter 参数
     * @throws SwordBaseCheckedException
     */
    public void after(Map<String, Object> parameter) throws SwordBaseCheckedException {
        
    }
    
    /**
     * 服务调度异常
     * 
     * @param parameter 参数
     * @param ex 抛出的异常
     * @throws SwordBaseCheckedException
     */
    public void exception(Map<String, Object> parameter, SwordBaseCheckedException ex) throws SwordBaseCheckedException {
        
    }
}
