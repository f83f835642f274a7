/*
 * Receives mediation requests and runs the named service in this process. doService reads the
 * service's transaction setting: a PROPAGATION_REQUIRED_NEW service runs through callLocalService
 * on a new thread that is joined at once; a nested call on the current session reuses that
 * session; anything else goes through callLocalService. callLocalService clears and refills the
 * session, wraps the call in TP monitor application, release or cancel, and clears the session
 * again. Both paths end in callLocalServiceByServiceContainer, which resolves the container,
 * completes arguments, tracks the call stack, invokes the proxy and builds the response.
 */
package com.zaldavan.sword.core.kernel.base.mediation.imp.local;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.mediation.message.DefaultMediationResponse;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationResponse;
import com.zaldavan.sword.core.kernel.base.mediation.message.IProtocolConf;
import com.zaldavan.sword.core.kernel.base.mediation.receiver.IMessageReceiver;
import com.zaldavan.sword.core.kernel.base.service.ISwordServiceManager;
import com.zaldavan.sword.core.kernel.base.service.ISwordServiceProxy;
import com.zaldavan.sword.core.kernel.base.service.SwordServiceContainer;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.platform.SwordSession;
import com.zaldavan.sword.core.kernel.platform.component.exception.SwordExceptionParser;
import com.zaldavan.sword.core.kernel.platform.component.utils.SystemUtils;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordPerformanceUtils;
import com.zaldavan.sword.core.kernel.utils.SwordSessionUtils;
import com.zaldavan.sword.core.kernel.utils.SwordTPMonitorUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 接待各种服务调用请求。 final：无需开发者实现，只需要使用。
 */
public class LocalFacade implements IMessageReceiver, ISwordServiceExcutor {
    private final static SwordLogUtils log = SwordLogUtils
            .getLogger(LocalFacade.class);

    /**
     * Copies the request's session id, service, user, organisation, contexts, temp data and server
     * list into the session, tagged with the given protocol type.
     */
    private void loadSession(SwordSession session, IMediationRequest req,
                               IProtocolConf.ProtocolType protocolType) {
        session.setSessionId(req.getSessionID());
        session.setProtocolType(protocolType);
        session.setServiceName(req.getServiceName());
        session.setUserID(req.getUserID());
        session.setOrgID(req.getOrgID());
        // A request arriving at call level 0 leaves the session at level 1, and doService only
        // reuses a session whose level is above 0.
        session.setCallLevel(req.getCallLevel() + 1);
        session.setSystemContext(req.getSystemContext());
        session.setApplicationContext(req.getApplicationContext());
        session.setTmpData(req.getTmpData());
        session.setServers(req.getServers());
        session.addThisServer();
    }

    /**
     * Chooses one of three paths from the transaction setting and the current session; the
     * response comes from whichever path ran.
     */
    @Override
    public IMediationResponse doService(IMediationRequest req)
            throws SwordBaseCheckedException {
        String serviceName = req.getServiceName();
        ISwordServiceManager serviceManager = SwordComponentRef.serviceManager;
        SwordServiceContainer serviceContainer = serviceManager
                .findServiceContainerByServieName(serviceName);
        // an unknown service falls through to the local call, which reports it
        String trans = serviceContainer == null ? null : serviceContainer.serviceInfo.transaction;
        IMediationResponse res = null;
        // The constant is compared first, so a null transaction (unknown service or none set)
        // simply compares false.
        if ("PROPAGATION_REQUIRED_NEW".equals(trans)) {
            // The service runs on a separate thread, but this thread waits for it, so the call
            // still returns synchronously.
            ExcuteServiceThread thread = new ExcuteServiceThread(req, this);
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Rethrows the worker's checked exception, if any, on this thread.
            res = thread.getResult();
        } else {
            SwordSession session = SwordServerContext.getSession(false);
            // The session is reused only for a nested call, meaning the same session id with a
            // call level above 0; it is refilled in place, without clearing and without TP monitor
            // handling.
            if (session != null && (session.getSessionId().equals(req.getSessionID()) && session.getCallLevel() > 0)) {
                this.loadSession(session, req, IProtocolConf.ProtocolType.LOCAL);
                res = this.callLocalServiceByServiceContainer(req, session);
            } else {
                // For a top-level call the session is cleared and rebuilt inside callLocalService.
                res = this.callLocalService(req);
            }
        }
        return res;
    }

    /**
     * 根据SwordServiceContainer发起服务调用过程。
     *
     * @param session 当前会话。
     * @param req     消息调用请求。
     * @return 服务返回结果。
     * @throws com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException
     *          服务不存在或服务调用过程中出现异常。
     */
    private IMediationResponse callLocalServiceByServiceContainer(
            IMediationRequest req, SwordSession session)
            throws SwordBaseCheckedException {
        // Filled only on success; on failure an exception leaves the method instead.
        DefaultMediationResponse response = new DefaultMediationResponse();
        try {
            String serviceName = req.getServiceName();
            Object[] args = req.getServiceParam();
            Object value = null;
            ISwordServiceManager serviceManager = SwordComponentRef.serviceManager;
            boolean checkNotThrowException = SwordServerContext
                    .isCheckNotThrowException();
            boolean notThrowException = false;
            SystemUtils.checkThreadIsInterrupted();
            SwordServiceContainer serviceContainer = serviceManager
                    .findServiceContainerByServieName(serviceName);
            // An unknown service raises error 2000010214 with the service name as parameter p0.
            if (serviceContainer == null) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                String key = "p0";
                Object paramValue = serviceName;
                infoParams.put(key, paramValue);
                throw new SwordBaseCheckedException(2000010214, infoParams);
            }
            // Removes any leftover marker before the call, so a marker found afterwards was
            // created while this service ran.
            if (checkNotThrowException)
                SwordSessionUtils.removeTempDataFromApplicationContext("SwordNotThrowException");
            ISwordServiceProxy serviceProxy = serviceContainer
                    .getServiceProxy();
            // A null argument array becomes a one-element array holding null.
            if (args == null)
                args = new Object[1];
            // When fewer arguments are supplied than the method declares, for example 1 for a
            // 3-parameter method, the service info completes them; extra arguments are passed
            // through unchanged.
            if (args.length < serviceContainer.serviceInfo.methodParameterCount) {
                args = serviceContainer.serviceInfo
                        .processServiceCallParameter(args);
            }
            LinkedList<String> serviceCallStack;
            // In parallel mode no call stack is kept; otherwise the service name is pushed here
            // and popped in the inner finally, even when the call fails.
            if (serviceManager.isParallelServiceMode()) {
                serviceCallStack = null;
            } else {
                serviceCallStack = SwordSessionUtils.getServiceCallStack();
                serviceCallStack.addFirst(serviceName);
            }
            try {
                SwordPerformanceUtils
                        .startAcquisitionPerformanceInfo(serviceName, args);
                try {
                    value = serviceProxy.callService(serviceName,
                            serviceContainer.serviceMethodIndex, args,
                            serviceContainer, serviceContainer.serviceInfo.serviceClass);
                    // The response takes the session's call level and the current session's
                    // contexts and temp data after the call, so changes the service made flow back
                    // to the caller.
                    response.setSessionID(req.getSessionID());
                    response.setResponseValue(value);
                    response.setCallLevel(session.getCallLevel());
                    response.setSystemContext(SwordServerContext.getSession().getSystemContext());
                    response.setApplicationContext(SwordServerContext.getSession().getApplicationContext());
                    response.setTmpData(SwordServerContext.getSession().getTmpData());
                } finally {
                    if (serviceCallStack != null && !serviceCallStack.isEmpty())
                        serviceCallStack.removeFirst();
                }
                // Reached only when callService returned normally; the finally below uses it to
                // warn about an exception object that was recorded but not thrown.
                notThrowException = true;
            } catch (Throwable e) {
                // Any throwable, errors included, is converted to a SwordBaseCheckedException
                // before leaving.
                SwordBaseCheckedException ex = SwordExceptionParser
                        .processException(e);
                throw ex;
            } finally {
                try {
                    if (checkNotThrowException) {
                        Throwable e = (Throwable) SwordSessionUtils
                                .removeTempDataFromApplicationContext("SwordNotThrowException");
                        if (notThrowException && e != null)
                            log
                                    .warn(
                                            "SM-00025:服务:{} 执行过程中创建了异常对象，但并未抛出，资源管理器将按照无异常情况进行处理:{}",
                                            serviceName, e.getMessage());
                    }
                } finally {
                    // Runs even if the marker check throws, so the performance collection started
                    // above is always stopped.
                    SwordPerformanceUtils
                            .stopAcquisitionPerformanceInfo();
                }
            }
            // The same check that ran before the call runs again after it completes.
            SystemUtils.checkThreadIsInterrupted();
        } finally {
            // Waits for the session's asynchronous jobs on success and failure alike, before
            // returning or rethrowing.
            session.getAsyncServiceJobIndex().waitAllEnd();
        }
        return response;
    }

    /**
     * Top-level entry that resets the session, loads it from the request, and brackets the call
     * with TP monitor application and release, or with cancel on failure.
     */
    @Override
    public IMediationResponse callLocalService(IMediationRequest req)
            throws SwordBaseCheckedException {
        // clear() returns the session itself, which loadSession then fills.
        SwordSession session = SwordServerContext.getSession().clear();
        loadSession(session, req, IProtocolConf.ProtocolType.LOCAL);
        try {
            SwordTPMonitorUtils.application(req, null);
            IMediationResponse response = this
                    .callLocalServiceByServiceContainer(req, session);
            // Release is reached only on success; a failure skips to cancel in the catch.
            SwordTPMonitorUtils.release(response, null);
            return response;
        } catch (Throwable e) {
            SwordBaseCheckedException ex = SwordExceptionParser
                    .processException(e);
            log.error(ex);
            try {
                // If cancel itself fails, the original error is wrapped as 2000010218, and that is
                // thrown instead.
                SwordTPMonitorUtils.cancel(req, null, ex);
            } catch (Throwable t) {
                ex = new SwordBaseCheckedException(2000010218, ex);
                log.error(ex);
            }
            throw ex;
        } finally {
            // The session is cleared and its protocol and local temp data reset on every exit, so
            // the next use of this session starts empty.
            session.clear();
            session.setProtocolType(null);
            session.setLocalTempData(null);
        }
    }
}
