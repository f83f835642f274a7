package com.zaldavan.sword.kernel.base.exception;

import com.zaldavan.sword.kernel.base.hotswap.ISwordHotSwapEventListener;

/**
 * 异常信息管理的对外行为接口
 * 
 */
public interface ISwordExceptionManagerMXBean extends ISwordHotSwapEventListener
{
    /**
     * 从异常描述配置文件加载异常信息
     * @throws SwordBaseCheckedException 工作异常
     */
    public void loadExceptionInfo() throws SwordBaseCheckedException;
    
    /**
     * 清除异常信息
     */
    public void clearExceptionInfo();
    
    /**
     * 根据异常代码取得异常信息
     * @param code 异常代码
     * @return 异常信息
     */
    public String queryExceptionInfo(String code);
    
    /**
     * 取得应用程序容许保存的最大近期异常信息个数
     * @return 应用程序容许保存的最大近期异常信息个数
     */
    public int getMaxExceptionCount();
    
    /**
     * 设置应用程序容许保存的最大近期异常信息个数
     * @param maxCount 应用程序容许保存的最大近期异常信息个数
     */
    public void setMaxExceptionCount(int maxCount);
    
    /**
     * 返回近期异常信息列表
     * @return 近期异常信息列表
     */
    public String queryLastExceptions();
    
    /**
     * 清空近期异常信息
     */
    public void clearLastExceptions();
}
