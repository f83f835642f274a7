package com.zaldavan.sword.core.kernel.base.mediation.message;

import java.io.Serializable;

/**
 * 类 名 称：IMediationMessage
 * 内容摘要：消息中介基本消息接口
 */
public interface IMediationMessage  extends Serializable {
	
    /**
	 * 方法名：getSessionID
	 * 功能说明：取得会话ID
	 * @return 会话ID
	 */
	public String getSessionID();	
}
