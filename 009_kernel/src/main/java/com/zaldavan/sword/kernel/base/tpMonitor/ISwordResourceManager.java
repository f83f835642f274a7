package com.zaldavan.sword.kernel.base.tpMonitor;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;

import java.util.Map;

/**
 * 资源管理器接口。业务系统可自行实现接口在应用启动时注册
 * 
 *
 */
public interface ISwordResourceManager {
    /**
     * 获取当前管理器名字
     * 
     * @return 返回资源管理器名字
     * */
    public String getName();
    
    /**
     * 用于业务场景一开始的申请处理。要实现事务，业务逻辑由实现者处理，框架保证方法调用仅调用一次。用户自行控制业务的异常而制定事务的回滚发起，但框架其他异常不会触发回滚
     * 
     * @param parameter 参数值
     * @throws SwordBaseCheckedException
     *             使用此异常可触发业务异常并发起事务回滚
     */
    public void application(IMediationRequest req, Map<String, Object> parameter) throws SwordBaseCheckedException;
    
    /**
     * 当业务成功完成的处理逻辑，用户应处理好事务提交、释放资源。框架保证执行完application（）后一定调用此方法。
     * 
     * @param parameter 参数值
     * @throws SwordBaseCheckedException
     *             使用此异常可触发系统异常处理，发起事务回滚
     */
    public void release(IMediationRequest req, Map<String, Object> parameter) throws SwordBaseCheckedException;
    
    /**
     * 业务场景出现异常并解释异常原因留给{@link ISwordResourceManager}实现者处理，接口使用者可以制定错误码处理错误信息、并自行决定是否抛出此异常并发起事务回滚(异常不一定是由于抛出异常而中断
     * ，任何失败场景都会调用此处理方法)，但框架异常不会触发回滚。
     * 
     * 框架保证调用此方法传入参数一般为{@link SwordBaseCheckedException}类型，但用户可以通过调用其exception.getCause()方法获取实际异常信息
     * 
     * 此方法实现者必须实现，场景很重要！
     * 
     * @param parameter 参数值
     * @param ex
     *            调到cause可获取引起请求返回原因
     * @throws SwordBaseCheckedException
     *             使用此异常可触发系统异常处理，发起事务回滚
     * */
    public void cancel(IMediationRequest req, Map<String, Object> parameter, SwordBaseCheckedException ex) throws SwordBaseCheckedException;
}
