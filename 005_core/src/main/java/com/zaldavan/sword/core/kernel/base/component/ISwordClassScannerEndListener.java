package com.zaldavan.sword.core.kernel.base.component;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

/**
 * 
 *   * 系统类扫描结束后触发的事件监听器接口
 * 
 */
public interface ISwordClassScannerEndListener
{
    /**
     * 
     *@功能 scanClassEnd
     *@throws SwordBaseCheckedException void
     */
    public void scanClassEnd()
        throws SwordBaseCheckedException;
}
