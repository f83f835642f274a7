package com.zaldavan.sword.core.kernel.base.hotswap;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

/**
 * 这个接口的主要用于在热更新的时候通知
 *  
 */
public interface ISwordHotSwapEventListener {

    /**
     * 当一个类文件发生修改时通知
     */
    void startHotSwap() throws SwordBaseCheckedException;
}
