/*
 * Runs the resource managers registered for a request as one ordered group, similar to a
 * transaction monitor. Application walks the list from head to tail, while release and cancel walk
 * it from tail to head, so the manager applied first is undone last. A failing manager never stops
 * the others. Application and release rethrow only the last failure seen. Cancel instead attaches
 * every failure to the exception passed in.
 */
package com.zaldavan.sword.kernel.platform.component.tpMonitor;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.kernel.base.tpMonitor.ISwordResourceManager;
import com.zaldavan.sword.kernel.base.tpMonitor.ISwordTPMonitor;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 
 * Title: 事务监控器
 * 
 */
public class SwordTPMonitor implements ISwordTPMonitor {
    /**
     * The copy-on-write list gives each for-each pass a snapshot, so registering or removing
     * during a pass does not disturb that pass.
     */
    private CopyOnWriteArrayList<ISwordResourceManager> resourceManagers = new CopyOnWriteArrayList<ISwordResourceManager>();

    public void registerResourceManager(ISwordResourceManager resourceManager, boolean first)
            throws SwordBaseCheckedException {
        // Names must be unique. A second manager with an existing name is rejected rather than
        // replacing the first.
        for (ISwordResourceManager rm : resourceManagers) {
            if (rm.getName().equals(resourceManager.getName())) {
                throw new SwordBaseCheckedException("资源管理器名称" + resourceManager.getName() + "已被注册，请使用修改名称");
            }
        }
        // With first set, the manager goes to the head, so it is applied before and released after
        // every manager already registered.
        if (first) {
            resourceManagers.add(0, resourceManager);
        } else {
            resourceManagers.add(resourceManager);
        }
    }

    public void unRegisterResourceManager(String name) throws SwordBaseCheckedException {
        if (name == null || "".equals(name.trim())) {
            throw new SwordBaseCheckedException("资源管理器名不能为空");
        }
        boolean find = false;
        // Only the first match is removed, which is enough because registration keeps names
        // unique.
        for (int i = 0; i < resourceManagers.size(); i++) {
            if (resourceManagers.get(i).getName().equals(name)) {
                resourceManagers.remove(i);
                find = true;
                break;
            }
        }
        if (!find) {
            throw new SwordBaseCheckedException("没有名称为" + name + "的资源管理器");
        }
    }

    public void application(IMediationRequest req, Map<String, Object> parameter) throws SwordBaseCheckedException {
        SwordBaseCheckedException ex = null;
        for (ISwordResourceManager resourceManager : resourceManagers) {
            try {
                // Each failure overwrites ex. If managers A and C both fail, only C's exception
                // reaches the caller.
                resourceManager.application(req, parameter);
            } catch (SwordBaseCheckedException e) {
                ex = e;
            } catch (Throwable e) {
                // Non-checked failures are wrapped so that a runtime error in one manager cannot
                // skip the remaining ones.
                ex = new SwordBaseCheckedException(e.getMessage(), e);
            }
        }
        if (ex != null) {
            throw ex;
        }
    }

    public void release(IMediationRequest req, Map<String, Object> parameter) throws SwordBaseCheckedException {
        SwordBaseCheckedException ex = null;
        // The reverse index walk releases managers in the opposite order of application.
        for (int i = resourceManagers.size() - 1; i >= 0; i--) {
            ISwordResourceManager resourceManager = resourceManagers.get(i);
            try {
                resourceManager.release(req, parameter);
            } catch (SwordBaseCheckedException e) {
                ex = e;
            } catch (Throwable e) {
                ex = new SwordBaseCheckedException(e.getMessage(), e);
            }
        }

        if (ex != null) {
            throw ex;
        }
    }

    public void cancel(IMediationRequest req, Map<String, Object> parameter,
            SwordBaseCheckedException applicationException) throws SwordBaseCheckedException {
        for (int i = resourceManagers.size() - 1; i >= 0; i--) {
            try {
                resourceManagers.get(i).cancel(req, parameter, applicationException);
            } catch (SwordBaseCheckedException e) {
                // Failures are added to applicationException rather than thrown. The caller's
                // exception must therefore be non-null whenever a manager can fail.
                applicationException.addException(e);
            } catch (Throwable e) {
                applicationException.addException(new SwordBaseCheckedException(e.getMessage(), e));
            }
        }
    }

}
