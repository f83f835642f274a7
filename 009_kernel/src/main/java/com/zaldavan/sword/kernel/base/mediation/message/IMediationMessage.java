package com.zaldavan.sword.kernel.base.mediation.message;

import java.io.Serializable;

/**
 * 操作信息接口
 * 
 * 
 */
public interface IMediationMessage extends Serializable {

    /**
     * 
     * @return 会话ID
     */
    public String getSessionID();
}
