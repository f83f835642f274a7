package com.zaldavan.sword.kernel.base.component;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.Map;

/**
 * sword系统关闭事件监听器
 */
public interface ISwordStopEventListener {

	/**
	 * sword系统关闭事件处理
	 * 
	 * @throws SwordBaseCheckedException
	 */
	public void stopEvent(Map<String, String> config) throws SwordBaseCheckedException;

}
