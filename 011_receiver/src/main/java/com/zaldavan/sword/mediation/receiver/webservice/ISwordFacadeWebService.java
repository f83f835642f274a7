/*
 * Web service contract with one operation that takes a SwordWSRequest and returns a
 * SwordWSResponse.
 */
package com.zaldavan.sword.mediation.receiver.webservice;

import javax.jws.WebService;

/**
 * @ClassName: ISwordFacadeWebService
 * @Description: WebService使用的facade.<br/>
 * 供外部以webservice方式进行请求分发
 */

@WebService
public interface ISwordFacadeWebService {

	public SwordWSResponse callService(SwordWSRequest req);
}
