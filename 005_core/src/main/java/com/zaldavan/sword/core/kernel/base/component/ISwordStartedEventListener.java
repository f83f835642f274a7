package com.zaldavan.sword.core.kernel.base.component;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.util.Map;

/**
 * 
 *  * 系统启动后触发的事件监听器接口
 * 
 */
public interface ISwordStartedEventListener
{
    /**
     * 
     * @功能 startedEvent 当系统成功启动后触发
     * 
     * @return void
     */
    public void startedEvent(Map<String, String> systemPropertyParams)
        throws SwordBaseCheckedException;
}
