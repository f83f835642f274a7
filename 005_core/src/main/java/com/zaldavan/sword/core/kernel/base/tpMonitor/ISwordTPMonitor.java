/*
 * Declares a monitor that registers resource managers, with a flag for overriding, removes them by
 * name, and offers the same application, release and cancel calls as ISwordResourceManager.
 */
package com.zaldavan.sword.core.kernel.base.tpMonitor;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationResponse;

import java.util.Map;

public interface ISwordTPMonitor {
	public void registerResourceManager(ISwordResourceManager resourceManager, boolean override) throws SwordBaseCheckedException;
	
	public void unRegisterResourceManager(String name) throws SwordBaseCheckedException;
	
	public void application(IMediationRequest req, Map<String, Object> parameter) throws SwordBaseCheckedException;
	
	public void release(IMediationResponse res, Map<String, Object> parameter) throws SwordBaseCheckedException;
	
	/**
	 * Unlike the other calls, cancel declares no checked exception, so it cannot pass a
	 * SwordBaseCheckedException on to its caller.
	 */
	public void cancel(IMediationRequest req, Map<String, Object> parameter, SwordBaseCheckedException e);
}
