/*
 * Enforces a per-session limit on how deeply service calls may nest, acting as a before, after and
 * exception filter around each service call. before raises the session's call level by one and
 * rejects the call once the level passes the service manager's configured maximum. after and
 * exception each lower it by one, so the counter stays balanced only if every before is matched by
 * exactly one of them.
 */
package com.zaldavan.sword.kernel.platform.component.service;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.service.filter.ISwordServiceAfterFilter;
import com.zaldavan.sword.kernel.base.service.filter.ISwordServiceBeforeFilter;
import com.zaldavan.sword.kernel.base.service.filter.ISwordServiceExceptionFilter;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordServerContext;

public class SwordServiceCallLevelChecker
    implements ISwordServiceBeforeFilter, ISwordServiceAfterFilter, ISwordServiceExceptionFilter
{
    
    @Override
    public void before(Class<?> serviceClass, String serviceName, Object[] args)
        throws SwordBaseCheckedException
    {
        int maxServiceCallLevel = SwordComponentRef.serviceManager.getMaxServiceCallLevel();
        // The level lives on the session, so nesting is counted per session. The check uses the
        // value after incrementing: with a maximum of 10, the eleventh nested call returns 11, and
        // 11 > 10 throws.
        int currCount = SwordServerContext.getSession().changeServiceCallLevel(1);
        if (currCount > maxServiceCallLevel) {
            throw new SwordBaseCheckedException("服务嵌套调用层次超过允许的最大深度" + maxServiceCallLevel + "，请确认算法是否存在问题");
        }
    }
    
    @Override
    public void after(Class<?> serviceClass, String serviceName, Object[] args, Object value)
        throws SwordBaseCheckedException
    {
        // Undoes the increment from before on a normal return, so sibling calls at the same depth
        // do not add up.
        SwordServerContext.getSession().changeServiceCallLevel(-1);
    }
    
    @Override
    public void exception(Class<?> serviceClass, String serviceName, Object[] args, SwordBaseCheckedException exception)
        throws SwordBaseCheckedException
    {
        // A failed call must also release its level; otherwise each exception would permanently
        // raise the session's depth.
        SwordServerContext.getSession().changeServiceCallLevel(-1);
    }
    
    
}
