/*
 * Creates a fresh default response on each call; the request argument is not read.
 */
package com.zaldavan.sword.web.response;

import com.zaldavan.sword.web.request.ISwordRequest;

public class SwordResponseFactory {
	public static ISwordResponse createSwordResponseInstance(ISwordRequest swordReq){
		SwordDefaultResponse res = new SwordDefaultResponse();
		return res;
	}
}
