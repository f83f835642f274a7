/*
 * Declares two hooks for call timing: a boolean check that takes a service and method name, and a
 * receiver for a call's service, class, begin time, stop time and milliseconds.
 */
package com.zaldavan.sword.core.kernel.base.service.async.analysiser;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

public interface ISwordServiceCallCostAnalysiser {
	public void analysisCost(String serviceName,String className,long beginTime,long stopTime,long ms);
	
	
	public boolean doIt(String serviceName,String methodName) throws SwordBaseCheckedException ;
	
}
