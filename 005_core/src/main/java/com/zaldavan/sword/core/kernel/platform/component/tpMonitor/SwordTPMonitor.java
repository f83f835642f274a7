/*
 * Coordinates an ordered list of resource managers around a request. application calls each
 * manager front to back, while release and cancel walk the list back to front, so the first
 * manager applied is the last released. Managers are unique by name, and registering with first
 * set puts one ahead of all the others. No phase stops at a failing manager: application and
 * release keep the last error and throw it after the loop, while cancel adds every error to the
 * exception it was given.
 */
package com.zaldavan.sword.core.kernel.platform.component.tpMonitor;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationResponse;
import com.zaldavan.sword.core.kernel.base.tpMonitor.ISwordResourceManager;
import com.zaldavan.sword.core.kernel.base.tpMonitor.ISwordTPMonitor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 默认的事务监视器实现类
 */
public class SwordTPMonitor implements ISwordTPMonitor {

    /**
     * Index 0 is applied first and released last; registering A, then B with first true, gives [B,
     * A], so application runs B then A and release runs A then B.
     */
    private CopyOnWriteArrayList<ISwordResourceManager> resourceManagers = new CopyOnWriteArrayList<ISwordResourceManager>();

    @Override
    public void registerResourceManager(ISwordResourceManager resourceManager, boolean first) throws SwordBaseCheckedException {
        // The name check runs before insertion, so a rejected duplicate leaves the list unchanged.
        for (ISwordResourceManager rm : resourceManagers) {
            if (rm.getName().equals(resourceManager.getName())) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", resourceManager);
                throw new SwordBaseCheckedException(2000010095, infoParams);
            }
        }
        if (first) {
            resourceManagers.add(0, resourceManager);
        } else {
            resourceManagers.add(resourceManager);
        }
    }

    @Override
    public void unRegisterResourceManager(String name) throws SwordBaseCheckedException {
        if (name == null || "".equals(name.trim())) {
            throw new SwordBaseCheckedException(2000010096);
        }
        boolean flag = false;
        // Registration keeps names unique, so at most one entry matches and the loop stops at it.
        for (int i = 0; i < resourceManagers.size(); i++) {
            ISwordResourceManager resourceManager = resourceManagers.get(i);
            if (resourceManager.getName().equals(name)) {
                resourceManagers.remove(i);
                flag = true;
                break;
            }
        }
        if (!flag) {
            Map<String, Object> infoParams = new HashMap<String, Object>();
            infoParams.put("p0", name);
            throw new SwordBaseCheckedException(2000010097, infoParams);
        }
    }

    @Override
    public void application(IMediationRequest req, Map<String, Object> parameter) throws SwordBaseCheckedException {
        ISwordResourceManager resourceManager;
        SwordBaseCheckedException ex = null;
        // The copy-on-write iterator walks a snapshot, and a failure does not end the loop; each
        // later failure overwrites ex, so only the last one reaches the caller.
        for (Iterator<ISwordResourceManager> it = resourceManagers.iterator(); it.hasNext();) {
            resourceManager = it.next();
            try {
                resourceManager.application(req, parameter);
            } catch (SwordBaseCheckedException e) {
                ex = e;
            } catch (Throwable t) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", resourceManager.getName());
                infoParams.put("p1", t.getMessage());
                ex = new SwordBaseCheckedException(2000010098, infoParams, t);
            }
        }
        if (ex != null) {
            throw ex;
        }
    }

    @Override
    public void release(IMediationResponse res, Map<String, Object> parameter) throws SwordBaseCheckedException {
        ISwordResourceManager resourceManager;
        SwordBaseCheckedException ex = null;
        // Walking from the end undoes the managers in the reverse of their application order.
        for (int i = resourceManagers.size() - 1; i >= 0; i--) {
            resourceManager = resourceManagers.get(i);
            try {
                resourceManager.release(res, parameter);
            } catch (SwordBaseCheckedException e) {
                ex = e;
            } catch (Throwable t) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", resourceManager.getName());
                infoParams.put("p1", t.getMessage());
                ex = new SwordBaseCheckedException(2000010099, infoParams, t);
            }
        }
        if (ex != null) {
            throw ex;
        }
    }

    @Override
    public void cancel(IMediationRequest req, Map<String, Object> parameter, SwordBaseCheckedException applicationException) {
        // Nothing is thrown from here; each failure is added to applicationException, so the
        // caller gets one exception carrying the original cause plus every cancel failure.
        for (int i = resourceManagers.size() - 1; i >= 0; i--) {
            try {
                resourceManagers.get(i).cancel(req, parameter, applicationException);
            } catch (SwordBaseCheckedException e) {
                applicationException.addException(e);
            } catch (Throwable t) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", resourceManagers.get(i).getName());
                infoParams.put("p1", t.getMessage());
                // Cancel failures reuse the release error code rather than having a code of their
                // own.
                applicationException.addException(new SwordBaseCheckedException(2000010099,
                        infoParams, t));
            }
        }
    }
}
