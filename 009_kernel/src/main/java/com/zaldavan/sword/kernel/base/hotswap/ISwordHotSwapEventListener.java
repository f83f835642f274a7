package com.zaldavan.sword.kernel.base.hotswap;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * 热替换事件监听类
 * 
 *
 */
public interface ISwordHotSwapEventListener {
    
    /**
     * 该方法必须是线程安全的
	 * 开始执行热替换之前的准备动作
	 * @exception SwordBaseCheckedException 热替换事件监听方法抛出校验异常
	 */
	void startHotSwap() throws SwordBaseCheckedException;
}
