package com.zaldavan.sword.kernel.base.tpMonitor;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;

import java.util.Map;

/**
 * 事务监视器接口，框架其他接口层使用层面接口，一般不应对业务系统开放此接口
 * 
 *
 */
public interface ISwordTPMonitor {
    
    /**
     * 注册{@link ISwordResourceManager},通过{@link ISwordResourceManager}获取资源，一个{@link ISwordResourceManager}对应{@link java.sql.Connection}，要求保证{@link ISwordResourceManager}唯一
     * @param manager 注册的{@link ISwordResourceManager}
     * @param defaultManager 是否作为默认的{@link ISwordResourceManager}，默认管理器一个业务对应一个
     * 
     * @throws SwordBaseCheckedException 如果注入出错、已经默认注册过{@link ISwordResourceManager}会抛出此异常
     */
    public void registerResourceManager(ISwordResourceManager manager, boolean defaultManager) throws SwordBaseCheckedException;
    
    /**
     * 卸载{@link ISwordResourceManager}。此方法可以接纳context隔离以外的上下文隔离
     * 
     * @param bussinessName 需要卸载的业务名
     * @throws SwordBaseCheckedException 如果找不到此业务或者卸载出错
     * */
    public void unRegisterResourceManager(String bussinessName) throws SwordBaseCheckedException;
    
    /**
     * 请求申请处理
     * 
     * @param req 框架内部请求消息
     * @param parameter 参数
     * @throws SwordBaseCheckedException
     */
    public void application(IMediationRequest req, Map<String, Object> parameter) throws SwordBaseCheckedException;

    /**
     * 请求释放处理
     * 
     * @param req 框架内部请求消息
     * @param parameter 参数
     */
    public void release(IMediationRequest req, Map<String, Object> parameter)throws SwordBaseCheckedException;

    /**
     * 请求异常处理
     * 
     * @param req 框架内部请求消息
     * @param parameter 参数
     * @param ex 抛出的异常
     */
    public void cancel(IMediationRequest req, Map<String, Object> parameter, SwordBaseCheckedException ex)throws SwordBaseCheckedException;

}
