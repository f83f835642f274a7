package com.zaldavan.sword.mediation.sender.jms;

import java.io.Serializable;

/**
 * jms通信协议返回值
 * 
 * 
 */
public interface IJmsResponse extends Serializable {

	/**
	 * 获取jms消息的本地引用ID
	 * @return
	 */
	public String getJmsMessageID();
}
