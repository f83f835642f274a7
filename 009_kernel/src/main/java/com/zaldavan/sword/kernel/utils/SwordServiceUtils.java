/*
 * Routes each service call either through a message sender, when one is available, or straight to
 * a local service container, and wraps both paths in performance acquisition and in before, after
 * and exception filters taken from the service manager's filter manager. On the remote path the
 * current session's identity and contexts are copied into the request, and the contexts returned
 * in the response are written back into the session. On the local path arguments and result must
 * be serializable, and in develop mode the calling method is matched against configured
 * call-security rules. Lookup helpers, an async entry point and filter registration delegate to
 * the same service manager.
 */
package com.zaldavan.sword.kernel.utils;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.client.IMessageSender;
import com.zaldavan.sword.kernel.base.mediation.message.DefaultMediationRequest;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationResponse;
import com.zaldavan.sword.kernel.base.service.ISwordServiceProxy;
import com.zaldavan.sword.kernel.base.service.SwordServiceContainer;
import com.zaldavan.sword.kernel.base.service.async.ISwordASyncJob;
import com.zaldavan.sword.kernel.base.service.async.ISwordASyncServiceCallbackProcesser;
import com.zaldavan.sword.kernel.base.service.filter.ISwordServiceAfterFilter;
import com.zaldavan.sword.kernel.base.service.filter.ISwordServiceBeforeFilter;
import com.zaldavan.sword.kernel.base.service.filter.ISwordServiceExceptionFilter;
import com.zaldavan.sword.kernel.base.service.filter.ISwordServiceFilterManager;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.platform.SwordSession;
import com.zaldavan.sword.kernel.platform.component.service.SwordServiceCallSecurityInfo;
import com.zaldavan.sword.kernel.platform.component.utils.ClassUtils;

import java.util.List;

/**
 * 提供应用层程序快捷访问服务容器的工具方法
 */
public class SwordServiceUtils {



    /**
     * 通过服务名、服务参数来执行一个服务调用,并返回服务调用结果.该方法支持本地服务或远程服务调用。
     * 
     * @param serviceName
     *            要调用的服务名称
     * @param args
     *            服务参数
     * @return 服务调用结果
     * @throws SwordBaseCheckedException
     *             当服务调用过程中发生任何异常时，均抛出此异常 <Strong>服务参数 必须 是 Serializable</Strong>
     * 
     */
    public static Object callService(String serviceName, Object... args) throws SwordBaseCheckedException {
        // A null protocol ID is passed on, so callers of this method never pick a protocol
        // themselves.
        return callServiceByProtocolID(null, serviceName, args);
    }

    /**
     * 通过服务协议ID，服务名、服务参数来执行一个服务调用,并返回服务调用结果.该方法支持本地服务或远程服务调用。
     * 
     * @param protocolID
     *            服务协议ID
     * @param serviceName
     *            要调用的服务名称
     * @param args
     *            服务参数
     * @return 服务调用结果
     * @throws SwordBaseCheckedException
     *             当服务调用过程中发生任何异常时，均抛出此异常 <Strong>服务参数 必须 是 Serializable</Strong>
     */
    public static Object callServiceByProtocolID(String protocolID, String serviceName, Object... args) throws SwordBaseCheckedException {
        // Whether a sender exists decides the whole path: with one, every call goes out as a
        // mediation request, even for services that are also deployed locally.
        final IMessageSender sender = SwordMediationUtils.getMessageSender();
        Object value = null;
        // Null or empty arguments become a one-element array holding null, so callService("x")
        // reaches filters and the service as [null]. The substituted array, not the caller's, is
        // what filters and the request see.
        if (args == null || args.length == 0) {
            args = new Object[] { null };
        }
        if (sender != null) {
            final DefaultMediationRequest req = new DefaultMediationRequest();
            // The session's ID, user, organisation, contexts, temp data and server list are copied
            // into the request so the receiving side runs under the same session.
            final SwordSession session = SwordServerContext.getSession();
            req.setServiceName(serviceName);
            req.setServiceParam(args);
            //设置session对象到消息中
            req.setSessionID(session.getSessionId());
            req.setUserID(session.getUserID());
            req.setOrgID(session.getOrgID());
            req.setSystemContext(session.getSystemContext());
            req.setApplicationContext(session.getApplicationContext());
            req.setTmpData(session.getTmpData());
            req.setServers(session.getServers());
            IMediationResponse res = null;
            try {
                // Timing starts before the before-filters, so filter time is counted, and the
                // finally block stops it on success and on every failure.
                SwordPerformanceUtils.startAcquisitionPerformanceInfo(serviceName);
                runAllBeforeFilter(null, serviceName, args);
                res = sender.send(protocolID, req);
                // Returned contexts are merged into the session before the after-filters run, so
                // those filters already see the updated session.
                mergeSessionContext(session, res);
                runAllAfterFilter(null, serviceName, args, (res == null ? null : res.getResponseValue()));
            } catch (SwordBaseCheckedException ex) {
                // Checked exceptions reach the exception filters unchanged and are then rethrown;
                // if a filter itself throws, that exception propagates instead.
                runAllExceptionFilter(null, serviceName, args, ex);
                throw ex;
            } catch (Exception ex) {
                // Any other exception from the sender, the merge or a filter is wrapped with its
                // message prefixed before the exception filters see it.
                final SwordBaseCheckedException ex1 = new SwordBaseCheckedException("服务执行过程中抛出异常:" + ex.getMessage(), ex);
                runAllExceptionFilter(null, serviceName, args, ex1);
                throw ex1;
            } finally {
                SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
            }
            // A null response yields a null result rather than an error.
            value = res == null ? null : res.getResponseValue();
        } else {
            //没有消息发送器，认为是本地服务调用，直接调用服务
            ClassUtils.checkSerializable(args, "开始检查服务调用的参数是否可以进行序列化");
            // Only after the argument check above passes is the local service run; the result is
            // checked for serializability in the same way before it is returned.
            value = callLocalService(serviceName, args);
            ClassUtils.checkSerializable(value, "开始检查服务调用的返回值是否可以进行序列化");
        }
        return value;
    }

    /**
     * The session parameter is never read; system context, application context and temp data from
     * the response are written into the current session through SwordSessionUtils.
     */
    private static void mergeSessionContext(SwordSession session, IMediationResponse res) {
        SwordSessionUtils.putTempDataIntoSystemContext(res.getSystemContext());
        SwordSessionUtils.putTempDataIntoApplicationContext(res.getApplicationContext());
        SwordSessionUtils.putTempDataInSession(res.getTmpData());
    }


    /**
     * 通过name直接调用一个本地服务。本地访问，不走路由，不走消息交互，直接调用服务执行方法进行处理， 仅供平台内部使用。
     * 
     * @param serviceName
     *            要调用的服务名称
     * @param args
     *            服务调用参数
     * @return 服务调用结果
     * @throws SwordBaseCheckedException
     *             当服务调用过程中发生任何异常时，均抛出此异常
     */
    public static Object callLocalService(String serviceName, Object... args) throws SwordBaseCheckedException {
        // Checking the manager here turns an unstarted platform into a checked exception instead
        // of a NullPointerException further down.
        if (SwordComponentRef.serviceManager == null) {
            throw new SwordBaseCheckedException("服务管理器未注册，不能执行本地服务调用，请确认平台是否成功启动");
        }
        final SwordServiceContainer serviceContainer = SwordComponentRef.serviceManager.findServiceContainerByServieName(serviceName);
        if (serviceContainer == null) {
            throw new SwordBaseCheckedException("没有找到服务" + serviceName);
        }
        final ISwordServiceProxy service = serviceContainer.getServiceProxy();
        //在开发模式的服务调用中需要检查服务调用的安全性
        if (SwordServerContext.isDevelopMode()) {
            // The caller security check runs only in develop mode; otherwise any caller may invoke
            // any registered service.
            doServiceCallSecurityCheck(service, serviceName);
        }
        Object value = null;
        try {
            SwordPerformanceUtils.startAcquisitionPerformanceInfo(serviceName);
            // Local filters receive the concrete service class, whereas the remote path passes
            // null because no class is known there.
            runAllBeforeFilter(service.getService().getClass(), serviceName, args);
            value = callLocalServiceByServiceContainer(serviceContainer, serviceName, args);
            runAllAfterFilter(service.getService().getClass(), serviceName, args, value);
        } catch (SwordBaseCheckedException ex) {
            runAllExceptionFilter(service.getService().getClass(), serviceName, args, ex);
            throw ex;
        } finally {
            SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
        }
        return value;
    }

    /**
     * 调用一个本地服务,根据服务容器对象来实现服务调用
     * 
     * @param serviceContainer
     *            服务容器
     * @param serviceName
     *            要调用的服务名称
     * @param args
     *            服务调用参数
     * @return 服务调用结果
     * @throws SwordBaseCheckedException
     *             当服务调用过程中发生任何异常时，均抛出此异常
     */
    public static Object callLocalServiceByServiceContainer(SwordServiceContainer serviceContainer, String serviceName, Object... args) throws SwordBaseCheckedException {
        // A null container is looked up by name; when the lookup fails while the mediation manager
        // is refreshing remote route info, the message tells the caller to retry instead of
        // reporting the service as missing.
        if (serviceContainer == null) {
            serviceContainer = SwordComponentRef.serviceManager.findServiceContainerByServieName(serviceName);
            if (serviceContainer == null) {
                if (SwordComponentRef.medationManager != null&&SwordComponentRef.medationManager.isRefreshRemoteRouteInfoNow()) {
                	throw new SwordBaseCheckedException("正在同步远程服务路由信息，请稍候重试");
                }else{
                	throw new SwordBaseCheckedException("服务" + serviceName + "不存在");
                }
 
            }
        }

        // The same null-argument substitution as the remote path is applied here, so callers that
        // come in directly get it too.
        if (args == null || args.length == 0) {
            args = new Object[] { null };
        }
        try {
            // The proxy dispatches using the container's method index, so the name and index must
            // describe the same service.
            final Object value = serviceContainer.getServiceProxy().callService(serviceName, serviceContainer.getMethodIndex(), args);
            return value;
        } catch (SwordBaseCheckedException ex) {
            throw ex;
        } catch (Exception ex) {
            // Non-checked exceptions are wrapped with their class in the message, for example a
            // NullPointerException becomes a checked exception whose text names
            // java.lang.NullPointerException.
            throw new SwordBaseCheckedException("服务执行过程中抛出非标准异常(" + ex.getClass() + "):" + ex.getMessage(), ex);
        }
    }

    /**
     * 异步执行一个服务。
     * 
     * @param callbackProcesser
     *            服务调用回调参数，如果不使用服务调用回调，则传递null
     * @param isLocalService
     *            是否是本地服务，非本地服务时若传入回调则直接抛出SwordBaseCheckedException
     * @param serviceName
     *            要调用的服务名称
     * @param args
     *            服务调用参数
     * @return 异步服务任务
     * @throws SwordBaseCheckedException
     *             当服务调用过程中发生任何异常时，均抛出此异常
     */
    public static ISwordASyncJob callAsyncService(ISwordASyncServiceCallbackProcesser callbackProcesser, boolean isLocalService, String serviceName, Object... args) throws SwordBaseCheckedException {
        // Callbacks are accepted only for local services; a remote call with a callback fails
        // before the async engine is reached.
        if (!isLocalService && callbackProcesser != null) {
            throw new SwordBaseCheckedException("服务" + serviceName + "有可能不是本地服务，不支持回调方法");
        }
        ISwordASyncJob job = null;
        // The job returned by the async engine is handed back as is; whether the call has finished
        // is up to that job.
        job = SwordComponentRef.serviceManager.getAsyncServiceEngine().asyncServiceCall(serviceName, args, callbackProcesser, isLocalService);
        return job;
    }

    //服务调用的安全性限制，所有service都需要编写service call的安全性
    private static void doServiceCallSecurityCheck(ISwordServiceProxy serviceProxy, String serviceName) throws SwordBaseCheckedException {
        String sourceClassAndMethodName = null;
        String destinationClassAndServiceName = null;
        boolean hasSecurityInfo = false;
        // The proxy class name must contain "$$"; without it lastIndexOf gives -1 and the
        // substring below throws StringIndexOutOfBoundsException.
        String serviceClass  = serviceProxy.getClass().getName();
        // This strips the proxy suffix "$$" plus the generation stamp from the class name. For
        // example, "a.B$$123456" gives "a.B".
        serviceClass = serviceClass.substring(0, serviceClass.lastIndexOf("$$"));
        // Frame 3 is the caller of callLocalService: frames 0 to 2 are getStackTrace, this method
        // and callLocalService. Called through callService, the source is
        // SwordServiceUtils.callServiceByProtocolID, so adding or removing a method in this chain
        // changes which caller is checked.
        final StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        sourceClassAndMethodName = caller.getClassName() + "." + caller.getMethodName();
        destinationClassAndServiceName = serviceClass + "." + serviceName;
        // Every rule whose source pattern matches the caller must also allow the destination; one
        // mismatch throws at once. For caller "x.Y.run" and destination "a.B.svc", a rule with
        // source "x\..*" and a permitted pattern "a\..*" passes.
        for (SwordServiceCallSecurityInfo securityInfo : SwordServerContext.getServicecallcheckinfo()) {
            if (securityInfo.source.matcher(sourceClassAndMethodName).matches()) {
                hasSecurityInfo = true;
                if (!securityInfo.perimitDestination.matcher(destinationClassAndServiceName).matches()) {
                    throw new SwordBaseCheckedException("服务调用安全检查不允许" + sourceClassAndMethodName + "不调用" + serviceName + "服务");
                }

            }
        }
        // A caller that matched no rule is rejected, so an empty rule list blocks every local call
        // in develop mode.
        if (!hasSecurityInfo) {
            throw new SwordBaseCheckedException("没有找到" + sourceClassAndMethodName + "相关的调用安全性检查信息，无法进行服务调用");
        }

    }

    /**
     * Unknown names give null rather than an exception, which findServiceClassAddress relies on.
     */
    public static ISwordServiceProxy findServiceProxy(String serviceName) throws SwordBaseCheckedException {
        final SwordServiceContainer serviceContainer = SwordComponentRef.serviceManager.findServiceContainerByServieName(serviceName);
        if (serviceContainer == null) {
            return null;
        }
        return serviceContainer.getServiceProxy();
    }

    /**
     * 查找服务类文件所在的位置(Jar包+类文件路径的URL)，服务不存在时返回null
     */
    public static String findServiceClassAddress(String serviceName) throws SwordBaseCheckedException {
        final ISwordServiceProxy proxy = findServiceProxy(serviceName);
        if (proxy == null) {
            return null;
        }
        final Class<?> serviceClass = proxy.getService().getClass();
        // The resource path is built from the class name, so "a.B" looks up "/a/B.class" through
        // that class's own loader, yielding a jar or file URL string.
        return serviceClass.getResource("/" + serviceClass.getName().replace('.', '/') + ".class").toString();
    }
    /**
     * The count comes straight from the service manager, so it reflects what that manager holds at
     * the moment of the call.
     */
    public static int getServiceCount(){
    	return SwordComponentRef.serviceManager.getServiceCount();
    }
    /**
     * 注册前置服务过滤器
     * 
     * @param filter
     *            前置服务过滤器
     * @param index
     *            索引号，如果服务具备优先级特性，在此处修改，如果没有优先级特性，请设置为0
     */
    public static void registerBeforeFilter(ISwordServiceBeforeFilter filter, int index) {
        // The index is handed to the filter manager unchanged; how it orders filters is decided
        // there.
        SwordComponentRef.serviceManager.getServiceFilterManager().registerBeforeFilter(filter, index);
    }

    /**
     * 注销前置服务过滤器
     * 
     * @param filter
     *            前置服务过滤器
     */
    public static void unRegisterBeforeFilter(ISwordServiceBeforeFilter filter) {
        // Removal is delegated with the same instance that was registered.
        SwordComponentRef.serviceManager.getServiceFilterManager().unRegisterBeforeFilter(filter);
    }

    /**
     * 注册后置服务过滤器
     * 
     * @param filter
     *            后置服务过滤器
     * @param index
     *            索引号，如果服务具备优先级特性，在此处修改，如果没有优先级特性，请设置为0
     */
    public static void registerAfterFilter(ISwordServiceAfterFilter filter, int index) {
        // Same contract as registerBeforeFilter, for filters run after a successful call.
        SwordComponentRef.serviceManager.getServiceFilterManager().registerAfterFilter(filter, index);
    }

    /**
     * 注销后置服务过滤器
     * 
     * @param filter
     *            后置服务过滤器
     */
    public static void unRegisterAfterFilter(ISwordServiceAfterFilter filter) {
        // Removal is delegated with the same instance that was registered.
        SwordComponentRef.serviceManager.getServiceFilterManager().unRegisterAfterFilter(filter);
    }

    /**
     * 注册异常服务过滤器
     * 
     * @param filter
     *            异常服务过滤器
     * @param index
     *            索引号，如果服务具备优先级特性，在此处修改，如果没有优先级特性，请设置为0
     */
    public static void registerExceptionFilter(ISwordServiceExceptionFilter filter, int index) {
        // Same contract as registerBeforeFilter, for filters run when a call throws.
        SwordComponentRef.serviceManager.getServiceFilterManager().registerExceptionFilter(filter, index);
    }

    /**
     * 注销异常服务过滤器
     * 
     * @param filter
     *            异常服务过滤器
     */
    public static void unRegisterExceptionFilter(ISwordServiceExceptionFilter filter) {
        // Removal is delegated with the same instance that was registered.
        SwordComponentRef.serviceManager.getServiceFilterManager().unRegisterExceptionFilter(filter);
    }

    /**
     * A missing filter manager or a null list means no filters run; otherwise filters run in list
     * order, and the first one that throws stops the rest and fails the call.
     */
    private static void runAllBeforeFilter(Class<?> serviceClass, String serviceName, Object[] args) throws SwordBaseCheckedException {
        final ISwordServiceFilterManager manager = SwordComponentRef.serviceManager.getServiceFilterManager();
        if (manager == null) {
            return;
        }
        List<ISwordServiceBeforeFilter> filters = manager.getAllBeforeFilter();
        if (filters == null) {
            return;
        }
        for (ISwordServiceBeforeFilter filter : filters) {
            filter.before(serviceClass, serviceName, args);
        }
    }

    /**
     * Same skipping and ordering as the before-filters; value is the service result, or null when
     * a remote response was null.
     */
    private static void runAllAfterFilter(Class<?> serviceClass, String serviceName, Object[] args, Object value) throws SwordBaseCheckedException {
        final ISwordServiceFilterManager manager = SwordComponentRef.serviceManager.getServiceFilterManager();
        if (manager == null) {
            return;
        }
        List<ISwordServiceAfterFilter> filters = manager.getAllAfterFilter();
        if (filters == null) {
            return;
        }
        for (ISwordServiceAfterFilter filter : filters) {
            filter.after(serviceClass, serviceName, args, value);
        }
    }

    /**
     * Same skipping and ordering as the other filter runners; callers rethrow the exception only
     * after all filters return, so a filter that throws replaces it.
     */
    private static void runAllExceptionFilter(Class<?> serviceClass, String serviceName, Object[] args, SwordBaseCheckedException exception) throws SwordBaseCheckedException {
        final ISwordServiceFilterManager manager = SwordComponentRef.serviceManager.getServiceFilterManager();
        if (manager == null) {
            return;
        }
        List<ISwordServiceExceptionFilter> filters = manager.getAllExceptionFilter();
        if (filters == null) {
            return;
        }
        for (ISwordServiceExceptionFilter filter : filters) {
            filter.exception(serviceClass, serviceName, args, exception);
        }
    }

}
