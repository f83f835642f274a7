/*
 * Connects the persistence layer to the platform's component lifecycle and to per-request
 * transaction handling. start publishes the manager, registers it as an MBean and as a TP-monitor
 * resource manager, then opens and releases one writable session on the default data source to
 * prime its pool. For each request, application puts a session manager on the current
 * SwordSession, and PersistenceService instances draw their sessions from it. Then release commits
 * or cancel rolls back all of those sessions, and both release them afterwards.
 */
package com.zaldavan.sword.core.components.persistence.component;

import com.zaldavan.sword.core.components.persistence.dao.PersistenceService;
import com.zaldavan.sword.core.components.persistence.dao.resource.SwordPersistSessionManager;
import com.zaldavan.sword.core.components.persistence.dataSource.SwordDatasourceConf;
import com.zaldavan.sword.core.components.persistence.dataSource.conf.SwordPersistenceInfo;
import com.zaldavan.sword.core.kernel.base.annotation.ComponentManager;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationResponse;
import com.zaldavan.sword.core.kernel.base.persistence.AbsSwordPersistenceComponentManager;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.base.persistence.database.ISwordPersistSessionManager;
import com.zaldavan.sword.core.kernel.base.tpMonitor.ISwordResourceManager;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.platform.SwordSession;
import com.zaldavan.sword.core.kernel.platform.component.manager.SwordPlatformMXBeanManager;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordTPMonitorUtils;

import java.util.Map;

/**
 * <p/>
 * 持久化组件管理类
 */
@ComponentManager
public class SwordPersistenceComponentManager extends AbsSwordPersistenceComponentManager implements ISwordResourceManager {

    private static final String RES_NAME = "SwordPersistenceResourceManager";
    //持久化容器参数
    private Map<String, String> parameter = null;
    //日志记录实例
    private static final SwordLogUtils logger = SwordLogUtils.getLogger(SwordPersistenceComponentManager.class);

    /**
     * @param param 启动参数
     */
    @Override
    public synchronized void start(Map<String, String> param) throws SwordBaseCheckedException {
        // state is 1 while startup runs and becomes 2 only after every step below succeeds, so an
        // exception from any step leaves it at 1.
        state = 1;
        // Publishes this instance through the static SwordComponentRef field before any step that
        // can throw.
        SwordComponentRef.persistenceManager = this;
        logger.debug("Initiate the PersistComponent" + parameter);
        this.init(parameter);// Initiate the PersistContainer
        SwordPlatformMXBeanManager.registerMBean(null, "PersistenceManager", this);
        SwordPersistenceInfo persistenceInfo = SwordDatasourceConf.getInfo();
        // This manager exists only for startup and is not attached to any SwordSession; the false
        // below asks for a writable session.
        SwordPersistSessionManager sessionManager = new SwordPersistSessionManager();
        //通过getOrCreateSwordPersistSession初始化连接池
        sessionManager.getOrCreateSwordPersistSession(persistenceInfo.getDefaultMultiDsName(), false);
        // Releases what the startup manager opened, so no session stays open once start returns.
        sessionManager.releaseAll();
        state = 2;
    }

    /**
     * @param param 创建方法参数
     */
    private void init(Map<String, String> param) throws SwordBaseCheckedException {
        // Registers this instance with SwordTPMonitorUtils in its ISwordResourceManager role, the
        // role whose callbacks are application, release and cancel below.
        SwordTPMonitorUtils.registerResourceManager(this, false);
    }

    @Override
    public void startHotSwap() throws SwordBaseCheckedException {
        return;
    }


    /**
     * Each call returns a new service with its own session cache; a null name selects the
     * configured default inside the PersistenceService constructor.
     */
    @Override
    public IPersistenceService getPersistenceService(String multiDsName) {
        return new PersistenceService(multiDsName);
    }

    /**
     * 获取资源管理器名称
     */
    @Override
    public String getName() {
        return RES_NAME;
    }

    /**
     * 每个请求入口初始化SwordPersistSessionManager
     */
    @Override
    public void application(IMediationRequest req, Map<String, Object> parameter) throws SwordBaseCheckedException {
        SwordSession session = SwordServerContext.getSession();
        ISwordPersistSessionManager persistSessionManager = session.getPersistSessionManager();
        // Only the first call for a SwordSession creates a manager, and later calls keep the
        // existing one with the sessions it already holds.
        if (persistSessionManager == null) {
            session.setPersistSessionManager(new SwordPersistSessionManager());
        }
    }

    /**
     * 当次调用结束，提交对应的全部 session
     *
     * @param res       当前交互的响应对象
     * @param parameter 其他参数
     * @throws SwordBaseCheckedException
     */
    @Override
    public void release(IMediationResponse res, Map<String, Object> parameter) throws SwordBaseCheckedException {
        // Expects application to have set a manager on this SwordSession earlier in the same
        // request.
        SwordSession session = SwordServerContext.getSession();
        ISwordPersistSessionManager persistSessionManager = session.getPersistSessionManager();
        try {
            // Any Throwable from the commit, errors included, is rethrown as a checked exception
            // with code 2000030001 that carries the original cause.
            persistSessionManager.commitAll();
        } catch (Throwable t) {
            SwordBaseCheckedException subEx = new SwordBaseCheckedException(2000030001, t);
            throw subEx;
        } finally {
            // Runs whether or not the commit succeeded, so the request's sessions are released in
            // both cases.
            persistSessionManager.releaseAll();
        }

    }

    /**
     * 撤销：全部session回滚
     */
    @Override
    public void cancel(IMediationRequest req, Map<String, Object> parameter, SwordBaseCheckedException ex) throws SwordBaseCheckedException {
        SwordSession session = SwordServerContext.getSession();
        ISwordPersistSessionManager persistSessionManager = session.getPersistSessionManager();
        try {
            // A rollback failure is reported with code 2000030004, built around ex, the exception
            // passed into cancel.
            persistSessionManager.rollbackAll();
        } catch (Throwable t) {
            SwordBaseCheckedException subEx = new SwordBaseCheckedException(2000030004, ex);
            throw subEx;
        } finally {
            persistSessionManager.releaseAll();
        }
    }
}
