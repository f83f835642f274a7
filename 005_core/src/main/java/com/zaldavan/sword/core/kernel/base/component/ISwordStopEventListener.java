package com.zaldavan.sword.core.kernel.base.component;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.util.Map;

/**
 * 
 *    * 系统重启时触发的事件监听器接口
 * 
 */
public interface ISwordStopEventListener
{
    /**
     * 
     *@功能 stopEvent 当系统重启时触发
     *@param systemPropertyParams
     *@throws SwordBaseCheckedException void
     */
    public void stopEvent(Map<String, String> systemPropertyParams)
        throws SwordBaseCheckedException;
}
