package com.zaldavan.sword.core.kernel.base.logger;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

/**
 * 动态管理SWORD日志的接口
 *
 */
@Deprecated
public interface ISwordLogMXBean {
    /**
     * 设置是否打印sessionID
     *
     * @param showSessionID  是否打印
     * @throws SwordBaseCheckedException logT初始化异常
     */
    public void setShowSessionID(boolean showSessionID) throws SwordBaseCheckedException;

    /**
     * 判断是否打印sessionID
     *
     * @return the showSessionID
     */
    public boolean isShowSessionID();
}
