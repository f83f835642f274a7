/*
 * Limits how deeply service calls nest in the current session. before rejects a call when the
 * server chain or the service call depth exceeds its configured limit. after and exception each
 * undo the depth increment that before made.
 */
package com.zaldavan.sword.core.kernel.platform.component.service;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.service.filter.ISwordServiceAfterFilter;
import com.zaldavan.sword.core.kernel.base.service.filter.ISwordServiceBeforeFilter;
import com.zaldavan.sword.core.kernel.base.service.filter.ISwordServiceExceptionFilter;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 服务调用层级检查，防止服务递归调用或达到系统容量上限
 */
public class SwordServiceCallLevelChecker implements
		ISwordServiceBeforeFilter,ISwordServiceAfterFilter,ISwordServiceExceptionFilter {

	@Override
	public void before(Class<?> serviceClass, String serviceName,
			Object[] args) throws SwordBaseCheckedException {
		//检查服务调用服务者层级
		int maxServerCallLevel = SwordComponentRef.serviceManager.getMaxServerCallLevel();
		// This check runs before the depth changes, so rejecting here leaves the counter
		// untouched; a limit of zero or less turns the check off.
		int currServerCallLevel = SwordServerContext.getSession().getServers().length;
		if(maxServerCallLevel > 0 && currServerCallLevel > maxServerCallLevel){
			Map<String , Object> infoParams = new HashMap<String, Object>();
			infoParams.put("p0", maxServerCallLevel);
			throw new SwordBaseCheckedException(2000010078,infoParams);
		}
		
		int maxServiceCallLevel = SwordComponentRef.serviceManager.getMaxServiceCallLevel();
		
		//检查服务调用层级
		int currServiceCallLevel = SwordServerContext.getSession().changeServiceCallLevel(1);
		if(maxServiceCallLevel > 0 && currServiceCallLevel > maxServiceCallLevel){
			Map<String , Object> infoParams = new HashMap<String, Object>();
			infoParams.put("p0", maxServiceCallLevel);
			throw new SwordBaseCheckedException(2000010079,infoParams);
		}
	}
	
	/**
	 * Decrements once per completed call, balancing the increment in before.
	 */
	@Override
	public void after(Class<?> serviceClass, String serviceName,
			Object[] args, Object value) throws SwordBaseCheckedException {
		//当服务执行完成后，将当前线程的层级-1
		SwordServerContext.getSession().changeServiceCallLevel(-1);
	}
	
	/**
	 * Failed calls get the same decrement, so an error does not leave the depth raised.
	 */
	@Override
	public void exception(Class<?> serviceClass, String serviceName,
			Object[] args, SwordBaseCheckedException exception) throws SwordBaseCheckedException {
		//当服务执行异常后，将当前线程的层级-1
		SwordServerContext.getSession().changeServiceCallLevel(-1);
	}

}
