/*
 * Default response, constructible only within this package, set to success status and empty
 * message.
 */
package com.zaldavan.sword.web.response;

public class SwordDefaultResponse extends AbsSwordResponse{
	private static final long serialVersionUID = -8170984576393192950L;
	SwordDefaultResponse(){
		this.setStatus(ISwordResponse.STATUS_SUCCESS);
		this.setMsg(ISwordResponse.DEFAULT_MSG);
	}
}
