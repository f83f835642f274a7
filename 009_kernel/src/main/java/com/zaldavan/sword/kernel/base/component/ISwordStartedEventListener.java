package com.zaldavan.sword.kernel.base.component;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.Map;

/**
 * sword系统启动事件监听器
 */
public interface ISwordStartedEventListener {

	/**
	 * sword系统启动事件处理
	 * 
	 * @param config
	 * @throws SwordBaseCheckedException
	 */
	public void startedEvent(Map<String, String> config) throws SwordBaseCheckedException;

}
