/*
 * Declares a named resource manager with three lifecycle calls: application takes the request,
 * release takes the response, and cancel takes the request plus the checked exception. Each call
 * also receives a parameter map and may throw.
 */
package com.zaldavan.sword.core.kernel.base.tpMonitor;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationResponse;

import java.util.Map;

public interface ISwordResourceManager {
	public String getName();
	
	public void application(IMediationRequest req, Map<String, Object> parameter) throws SwordBaseCheckedException;
	
	public void release(IMediationResponse res, Map<String, Object> parameter) throws SwordBaseCheckedException;
	
	public void cancel(IMediationRequest req, Map<String, Object> parameter, SwordBaseCheckedException e) throws SwordBaseCheckedException;
}
