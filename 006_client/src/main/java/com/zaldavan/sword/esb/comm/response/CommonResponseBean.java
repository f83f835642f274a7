/*
 * Serializable bean with no fields, so only its class is sent.
 */
package com.zaldavan.sword.esb.comm.response;

import java.io.Serializable;

/**
 * 通用应答 Bean，按关联ID以 JMS 对象消息回送
 */
public class CommonResponseBean implements Serializable {

	private static final long serialVersionUID = 1L;

}
