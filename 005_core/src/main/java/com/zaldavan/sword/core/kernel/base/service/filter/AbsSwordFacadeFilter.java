/*
 * Turns the resource-manager contract into a base class of optional hooks. application, release
 * and cancel are final and forward to before, after and exception. Those three do nothing unless a
 * subclass overrides them. getName is not implemented here, so every concrete subclass must supply
 * it.
 */
package com.zaldavan.sword.core.kernel.base.service.filter;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationResponse;
import com.zaldavan.sword.core.kernel.base.tpMonitor.ISwordResourceManager;

import java.util.Map;

public abstract class AbsSwordFacadeFilter implements ISwordResourceManager{
	
	public AbsSwordFacadeFilter(){
	}

	/**
	 * These three entry points are final, so a subclass changes behaviour only through the hooks
	 * and cannot skip the forwarding.
	 */
	@Override
	public final void application(IMediationRequest req, Map<String, Object> parameter)
	throws SwordBaseCheckedException {
		before(req, parameter);		
	}

	@Override
	public final void release(IMediationResponse res, Map<String, Object> parameter)
	throws SwordBaseCheckedException {
		after(res, parameter);
	}

	@Override
	public final void cancel(IMediationRequest req, Map<String, Object> parameter, SwordBaseCheckedException e)
	throws SwordBaseCheckedException {
		exception(req, parameter, e);
	}

	/**
	 * Exceptions thrown by any of the hooks propagate unchanged out of the final method that
	 * called them.
	 */
	public void before(IMediationRequest req, Map<String, Object> parameter)
	throws SwordBaseCheckedException {
	}

	public void after(IMediationResponse res, Map<String, Object> parameter)
	throws SwordBaseCheckedException {
	}
	
	/**
	 * This hook receives the request and the exception, not a response.
	 */
	public void exception(IMediationRequest req, Map<String, Object> parameter, SwordBaseCheckedException e)
	throws SwordBaseCheckedException {
	}
	
	
}
