/*
 * Concrete request type adding no behavior; both constructors delegate to AbsSwordRequest.
 */
package com.zaldavan.sword.web.request;

import javax.servlet.http.HttpServletRequest;

public class SwordDefaultRequest extends AbsSwordRequest {

	private static final long serialVersionUID = 7376370175944137869L;

	public SwordDefaultRequest() {
		super();
	}
	
	public SwordDefaultRequest(HttpServletRequest request){
		super(request);
	}
}
