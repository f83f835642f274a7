/*
 * Routes service calls through the framework's global service manager and the current session.
 * There are two routes. In the mediated route, a message sender receives a DefaultMediationRequest
 * built from the session; for non-local senders the response's call level and context data are
 * merged back into the session. In the direct route, a service container's proxy is invoked: the
 * service name is pushed onto the session call stack, before filters run, then the proxy or the
 * value cache produces the result, then after filters run. In that route, exception filters see
 * any failure, and performance capture brackets the call. A private entry decides between the
 * async engine and a synchronous job. The remaining methods are lookups and filter registration
 * delegated to the service manager.
 */
package com.zaldavan.sword.core.kernel.utils;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.mediation.client.IMessageSender;
import com.zaldavan.sword.core.kernel.base.mediation.imp.local.LocalMessageSender;
import com.zaldavan.sword.core.kernel.base.mediation.message.DefaultMediationRequest;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationResponse;
import com.zaldavan.sword.core.kernel.base.service.ISwordServiceManager;
import com.zaldavan.sword.core.kernel.base.service.ISwordServiceProxy;
import com.zaldavan.sword.core.kernel.base.service.SwordServiceContainer;
import com.zaldavan.sword.core.kernel.base.service.async.ISwordASyncJob;
import com.zaldavan.sword.core.kernel.base.service.async.ISwordASyncServiceCallbackProcesser;
import com.zaldavan.sword.core.kernel.base.service.filter.ISwordServiceAfterFilter;
import com.zaldavan.sword.core.kernel.base.service.filter.ISwordServiceBeforeFilter;
import com.zaldavan.sword.core.kernel.base.service.filter.ISwordServiceExceptionFilter;
import com.zaldavan.sword.core.kernel.base.service.filter.ISwordServiceFilterManager;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.platform.SwordSession;
import com.zaldavan.sword.core.kernel.platform.component.exception.SwordExceptionParser;
import com.zaldavan.sword.core.kernel.platform.component.service.LocalInvocationSender;
import com.zaldavan.sword.core.kernel.platform.component.service.SwordServiceCallSecurityInfo;
import com.zaldavan.sword.core.kernel.platform.component.service.SwordServiceContainerSimpleInfo;
import com.zaldavan.sword.core.kernel.platform.component.service.SwordServiceInfo;
import com.zaldavan.sword.core.kernel.platform.component.service.async.SwordSyncServiceJob;
import com.zaldavan.sword.core.kernel.platform.component.utils.CheckUtils;
import com.zaldavan.sword.core.kernel.platform.component.utils.ClassUtils;
import com.zaldavan.sword.core.kernel.platform.component.utils.SystemUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own; every member is static and shares state only through
 * SwordComponentRef.serviceManager and the thread's session.
 */
public class SwordServiceUtils {

    /**
     * Used only for the SM-00025 warning when a service records an exception object but finishes
     * normally.
     */
    private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordServiceUtils.class);

    /**
     * 异步调用指定的服务
     *
     * @param isLocalService
     *            是否是本地服务
     * @param hasReturnValue
     *            是否需要返回值
     * @param serviceName
     *            服务名称，不可为空
     * @param args
     *            调用参数
     * @return 异步调用服务的系统缺省回调函数
     * @throws SwordBaseCheckedException
     *             异步调用服务过程中产生的异常
     */
    private static ISwordASyncJob callService(boolean isLocalService, boolean hasReturnValue,
            String serviceName, Object... args) throws SwordBaseCheckedException {
        // The head of the session call stack is the innermost running service, because the direct
        // call path pushes names with addFirst and peek reads the head.
        LinkedList<String> ll = SwordServerContext.getSession().getServiceCallStack();
        String parentService;
        if (!ll.isEmpty()) {
            parentService = ll.peek();
        } else {
            // No enclosing service, for example when a plain thread starts the call, so the parent
            // passed to the async check and the cost analyser is null.
            parentService = null;
        }
        // 只有在允许异步调用且开销分析认为值得时，才将任务委派给异步调用引擎，
        // 否则在当前线程上同步调用
        boolean canASyncCall = SwordComponentRef.serviceManager.canASyncCall(parentService, serviceName);
        ISwordASyncJob job;
        if (canASyncCall
                && SwordComponentRef.serviceManager.getServiceCallCostAnalysiser().doIt(
                        parentService, serviceName)) {
            // No user callback is supplied here, so the caller relies on the returned job.
            job = callAsyncService(null, isLocalService, hasReturnValue, serviceName, args);
        } else {
            // The sync job also receives canASyncCall; when it is true on this branch, async was
            // allowed but the cost analyser declined it.
            job = new SwordSyncServiceJob(parentService, serviceName, args, isLocalService, hasReturnValue, null, canASyncCall);
        }
        return job;
    }

    /**
     * 调用指定的服务
     *
     * @param serviceName
     *            服务名称，不可为空
     * @param args
     *            调用参数
     * @return 服务执行后返回的数据 如果服务没有返回值，则此处返回null
     * @throws SwordBaseCheckedException
     *             服务处理过程中产生的异常
     */
    public static Object callService1(String serviceName, Object... args)
            throws SwordBaseCheckedException {
        // Arguments and the result are both passed through the serializability check, before the
        // call and again after it returns.
        ClassUtils.checkSerializable(args, null);
        // A null protocol ID means the sender configured in SwordMediationUtils is used, falling
        // back to local invocation only when none is configured.
        Object value = callServiceByProtocolID(null, serviceName, args);
        ClassUtils.checkSerializable(value, null);
        return value;
    }

    /**
     * 调用本地服务
     */
    @SuppressWarnings("unchecked")
    public static <T> T callService(String serviceName, Object... args)
    		throws SwordBaseCheckedException {
    	// Every call creates a new LocalMessageSender and marks the request local; this method
    	// itself runs no filters, performance capture or interrupt checks. The cast to T is
    	// unchecked, so a type mismatch surfaces as a ClassCastException where the caller assigns
    	// the result.
    	IMessageSender sender =  new LocalMessageSender();
        boolean isLocalCall = true;
        DefaultMediationRequest req = createServiceRequest(isLocalCall, serviceName, args);
        IMediationResponse res = sender.send(req);
        return res == null ? null : (T) res.getResponseValue();
	}

    /**
     * 根据服务通信协议类型调用服务
     */
    private static Object callServiceByProtocolID(String protocolID, String serviceName, Object... args)
    		throws SwordBaseCheckedException {
        IMessageSender sender = SwordMediationUtils.getMessageSender();
        boolean isLocalCall = false;
        // Local invocation is forced either when no sender is configured or when the caller names
        // "SwordLocalInvokeSender", which is the value callLocalService passes.
        if(sender == null || (protocolID != null && protocolID.equals("SwordLocalInvokeSender"))) {
            sender = new LocalInvocationSender();
        }
        // A configured sender that is itself a LocalInvocationSender also counts as local, not
        // only the fallback.
        if(sender instanceof LocalInvocationSender) {
        	isLocalCall = true;
        }
        SwordSession session = SwordServerContext.getSession();
        // The local route returns at once and skips the interrupt checks, performance capture,
        // filters and session merge done below for non-local senders.
        if(isLocalCall) {
        	DefaultMediationRequest req = createServiceRequest(isLocalCall, serviceName, args);
            IMediationResponse res = sender.send(req);
            return res == null ? null : res.getResponseValue();
        }
        IMediationResponse res = null;
        try {
        	// The interruption check comes before any filter or send work; the finally block
        	// checks again after the call.
        	SystemUtils.checkThreadIsInterrupted();
        	// 开始获取性能相关信息
            SwordPerformanceUtils.startAcquisitionPerformanceInfo(serviceName, args);

            // 开始执行服务前的处理
            runAllBeforeFilter(null, serviceName, args);
            DefaultMediationRequest req = createServiceRequest(isLocalCall, serviceName, args);
            res = sender.send(req);
            //由于截至此处时session中的数据是调用服务前（即请求时）的状态。此处需要更新为响应时的状态
            mergeSessionContext(session, res);
            // After filters receive the response value, or null when the sender returned no
            // response.
            runAllAfterFilter(null, serviceName, args, res == null ? null : res.getResponseValue());
        } catch (SwordBaseCheckedException ex) {
            // Checked framework exceptions reach the exception filters unchanged and are rethrown
            // as the same object.
            runAllExceptionFilter(null, serviceName, args, ex);
            throw ex;
        } catch (Exception e) {
            SwordBaseCheckedException ex = null;
            // Other exceptions are split by their stack trace. Those that CheckUtils classifies as
            // coming from platform classes are wrapped as error 2000010212, with the message as
            // p0. All others are converted by SwordExceptionParser.
            if(CheckUtils.checkSwordPlatformClass(e.getStackTrace(), false)) {
                Map<String,Object> infoParams = new HashMap<>();
                infoParams.put("p0", e.getMessage());
                // 如果是sword框架本身的异常，则包装为框架运行异常
                ex = new SwordBaseCheckedException(
                        2000010212, infoParams, e);
            }
            else {
                ex = SwordExceptionParser.processException(e);
            }
            runAllExceptionFilter(null, serviceName, args, ex);
            // 服务运行异常，抛出异常
            throw ex;
        } finally {
            // Capture is stopped whether the send succeeded or failed. If the interrupt check
            // below throws, Java discards any exception already propagating and throws this one
            // instead.
            SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
            SystemUtils.checkThreadIsInterrupted();
        }
        return res == null ? null : res.getResponseValue();
    }

	/**
     * 由远程调用返回后合并session中的上下文数据。
     * 此操作主要是保证session中的调用层次、临时数据、上下文数据等与远程调用结束后的状态一致。
     * @param session
     *            当前会话
     * @param res
     *            远程调用的响应
     */
    private static void mergeSessionContext(SwordSession session, IMediationResponse res) {
    	// The session level becomes one more than the level reported by the response; for example,
    	// a response level of 3 sets the session to 4.
    	session.setCallLevel(res.getCallLevel()+1);
    	// System context, application context and temporary data from the response are copied into
    	// the session, in that order.
    	SwordSessionUtils.putTempDataIntoSystemContext(res.getSystemContext());
    	SwordSessionUtils.putTempDataIntoApplicationContext(res.getApplicationContext());
    	SwordSessionUtils.putTempDataInSession(res.getTmpData());
	}

	/**
	 * Checks that the engine exists and then chooses the call path by the session's protocol type.
	 * A session with no protocol type goes through callServiceByProtocolID with the local sender.
	 * Otherwise the container is looked up, and a missing one gives error 2000010214 with the
	 * service name as p0.
	 */
	private static Object callLocalService(String serviceName, Object... args)
            throws SwordBaseCheckedException {

        SwordSession session = SwordServerContext.getSession();
        // 在进行服务调用前，首先判断是否引擎已经可以工作(目前通过其不为null来简单判断)
        if (SwordComponentRef.serviceManager == null) {
            throw new SwordBaseCheckedException(
                    2000010213);
        }

        if(session.getProtocolType() == null) {//方法调用
			return callServiceByProtocolID("SwordLocalInvokeSender", serviceName, args);
		}
        SwordServiceContainer serviceContainer = SwordComponentRef.serviceManager
                .findServiceContainerByServieName(serviceName);
        if (serviceContainer == null) {
            Map<String,Object> infoParams = new HashMap<>();
            infoParams.put("p0", serviceName);
            throw new SwordBaseCheckedException(
                    2000010214, infoParams);
        }
        return callLocalServiceByServiceContainer(serviceContainer, serviceName, args);
    }

    /**
     * 执行本地服务
     *
     * @param serviceContainer
     *            服务信息容器，如果为null，则首先获取
     * @param serviceName
     *            服务名称
     * @param args
     *            服务调用参数
     * @return 服务执行结果
     * @throws SwordBaseCheckedException
     *             服务执行抛出的异常
     */
    public static Object callLocalServiceByServiceContainer(SwordServiceContainer serviceContainer,
            String serviceName, Object... args) throws SwordBaseCheckedException {
        ISwordServiceManager serviceManager = SwordComponentRef.serviceManager;
        // The flag is read once at entry, so the marker handling before and after the call uses
        // the same setting even if it changes mid-call.
        boolean checkNotThrowException = SwordServerContext.isCheckNotThrowException();
        boolean notThrowException = false;
        SystemUtils.checkThreadIsInterrupted();

        // 目前如果服务容器没有取到，则需要根据服务名称名称重新从服务管理器中获取，获取不到，则抛出异常
        if (serviceContainer == null) {
            serviceContainer = serviceManager.findServiceContainerByServieName(serviceName);
            if (serviceContainer == null) {
                // While remote route information is being refreshed, a missing service raises
                // 2000010215 even in test mode, because this check comes first.
                if (SwordComponentRef.medationManager != null
                        && SwordComponentRef.medationManager.isRefreshRemoteRouteInfoNow()) {
                    throw new SwordBaseCheckedException(
                            2000010215);
                }
                if (SwordServerContext.isTestMode()) {
                    // In test mode an unknown service yields null without running any filters or
                    // performance capture.
                    return null;
                } else {
                    Map<String,Object> infoParams = new HashMap<>();
                    infoParams.put("p0", serviceName);
                    throw new SwordBaseCheckedException(
                            2000010214, infoParams);
                }
            }
        }
        if (checkNotThrowException) {
            // Any leftover "SwordNotThrowException" marker is cleared before the call, so the
            // marker read in the finally block can only come from this call.
            SwordSessionUtils.removeTempDataFromApplicationContext("SwordNotThrowException");
        }
        ISwordServiceProxy serviceProxy = serviceContainer.getServiceProxy();
        Class<?> clazz = serviceProxy.getClass();
        Object value;
        if(SwordServerContext.isDevelopMode()) {
            // The caller security check runs only in develop mode.
            doServiceCallSecurityCheck(serviceProxy, serviceName);
        }
        if(args == null) {
            // Null arguments become a one-element array holding null rather than an empty array.
            args = new Object[1];
        }
        // When fewer arguments arrive than the service method declares, for example 1 argument for
        // a 3-parameter method, the service info rebuilds the argument array before the call.
        if(args.length < serviceContainer.serviceInfo.methodParameterCount) {
            args = serviceContainer.serviceInfo.processServiceCallParameter(args);
        }
        LinkedList<String> serviceCallStack;
        // In parallel service mode the call stack is not tracked, so getCurrentServiceName and the
        // async parent lookup see nothing pushed by this call.
        if(serviceManager.isParallelServiceMode()) {
            serviceCallStack = null;
        }
        else {
            serviceCallStack = SwordSessionUtils.getServiceCallStack();
            // Pushing at the head makes this service the one peek returns while it runs.
            serviceCallStack.addFirst(serviceName);
        }
        try {
            SwordPerformanceUtils.startAcquisitionPerformanceInfo(serviceName, args);
            runAllBeforeFilter(clazz, serviceName, args);
            try {
                if(serviceContainer.serviceInfo.cacheValue) {
                    Object v = serviceContainer.findCacheValue(serviceName, args, serviceContainer.serviceInfo);
                    // A null from the cache counts as a miss, so a service whose result is null is
                    // invoked again each time rather than served from the cache.
                    if (v == null) {
                        value = serviceProxy.callService(serviceName, serviceContainer.serviceMethodIndex, args,
                                serviceContainer, serviceContainer.serviceInfo.serviceClass);
                        serviceContainer.cacheValue(serviceName, args, value, serviceContainer.serviceInfo);
                    } else {
                        value = v;
                    }
                }
                else {
                    value = serviceProxy.callService(serviceName, serviceContainer.serviceMethodIndex, args,
                            serviceContainer, serviceContainer.serviceInfo.serviceClass);
                }
            } finally {
                // The pop happens in an inner finally, so the stack is restored even when the
                // proxy throws, before after filters or exception filters run.
                if(serviceCallStack != null && !serviceCallStack.isEmpty()) {
                    serviceCallStack.removeFirst();
                }
            }
            // The flag is set once the service body has returned. If an after filter then throws,
            // the flag stays true while the catch below still runs.
            notThrowException = true;
            runAllAfterFilter(clazz, serviceName, args, value);
        } catch (Throwable e) {
            // Every Throwable, including Errors and exceptions thrown by before or after filters,
            // is converted into a checked framework exception, passed to the exception filters and
            // rethrown.
            SwordBaseCheckedException ex = SwordExceptionParser.processException(e);
            runAllExceptionFilter(clazz, serviceName, args, ex);
            throw ex;
        } finally {
            try {
                if (checkNotThrowException) {
                    Throwable e = (Throwable) SwordSessionUtils
                            .removeTempDataFromApplicationContext("SwordNotThrowException");
                    // The warning fires only when a marker was stored during the call but the
                    // service itself completed without throwing.
                    if (notThrowException && e != null) {
                        log
                                .warn(
                                        "SM-00025:服务:{} 执行过程中创建了异常对象，但并未抛出，资源管理器将按照无异常情况进行处理:{}",
                                        serviceName, e.getMessage());
                    }
                }
            } finally {
                // This nested finally stops performance capture even if removing the marker fails.
                SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
            }
        }
        // This last interruption check is reached only on the success path.
        SystemUtils.checkThreadIsInterrupted();
        return value;
    }

    /**
     * 异步调用指定的服务
     *
     * @param isLocalService
     *            是否是本地服务
     * @param hasReturnValue
     *            是否需要返回值
     * @param serviceName
     *            服务名称，不可为空
     * @param args
     *            调用参数
     * @param callback
     *            用户自定义回调函数
     * @return 异步调用服务的系统缺省回调函数
     * @throws SwordBaseCheckedException
     *             异步调用服务过程中产生的异常
     */
    public static ISwordASyncJob callAsyncService(ISwordASyncServiceCallbackProcesser callback,
            boolean isLocalService, boolean hasReturnValue, String serviceName, Object... args)
            throws SwordBaseCheckedException {
        // Delegates to the async engine; the callback may be null, as in the private callService
        // overload.
        return SwordComponentRef.serviceManager.getAsyncServiceEngine().asyncServiceCall(
                serviceName, args, callback, isLocalService, hasReturnValue);
    }

    public static DefaultMediationRequest createServiceRequest(boolean isCallLocalService, String serviceName,
            Object... args) {
        // The request is a snapshot of the current session: identity, call level, the three
        // context maps and the server list. The call level is copied unchanged; only the remote
        // return path adjusts it.
        SwordSession session = SwordServerContext.getSession();
        DefaultMediationRequest req = new DefaultMediationRequest();
        req.setServiceName(serviceName);
        req.setServiceParam(args);
        req.setSessionID(session.getSessionId());
        String userID = session.getUserID();
        if(userID == null) {
            // A session without a user ID takes the one from the server context instead.
            userID = SwordServerContext.getUserID();
        }
        req.setUserID(userID);
        req.setOrgID(session.getOrgID());
        req.setCallLevel(session.getCallLevel());
        req.setSystemContext(session.getSystemContext());
        req.setApplicationContext(session.getApplicationContext());
        req.setTmpData(session.getTmpData());
        req.setServers(session.getServers());
        req.setLocalService(isCallLocalService);
        return req;
    }

    private static void doServiceCallSecurityCheck(ISwordServiceProxy serviceProxy, String serviceName)
            throws SwordBaseCheckedException {
        List<SwordServiceCallSecurityInfo> securityInfos = SwordServerContext.getServicecallcheckinfo();
        if(securityInfos == null || securityInfos.isEmpty()) {
            return;
        }
        // 目前是通过在资源中直接记载下正则表达式来动态判断
        StackTraceElement caller = Thread.currentThread().getStackTrace()[SystemUtils.PRE_CALL_STACK_LEVEL];
        String sourceClassAndMethodName = caller.getClassName() + "." + caller.getMethodName();
        // The destination string is the proxy's service class name, a dot, and the service name,
        // matched against each rule's permitted-destination pattern with matches(), which requires
        // a full match.
        String destinationClassAndServiceName = serviceProxy.getServiceClass().getName() + "."
                + serviceName;
        boolean hasSecurityInfo = false;
        for (SwordServiceCallSecurityInfo securityInfo : SwordServerContext.getServicecallcheckinfo()) {
            // A match by any rule counts as found; the flag is never reset once set.
            boolean sourceMatched = securityInfo.source.matcher(sourceClassAndMethodName).matches();
            hasSecurityInfo |= sourceMatched;
            // 如果正则表达式能匹配上，则说明调用者是其所知的调用方，需要继续判断被调用方是否是其所知的被调用方，
            // 被调用方不能匹配上时则禁止该调用
            if (sourceMatched
                    && !securityInfo.perimitDestination.matcher(destinationClassAndServiceName)
                    .matches()) {
                Map<String,Object> infoParams = new HashMap<>();
                infoParams.put("p0", sourceClassAndMethodName);
                infoParams.put("p1", serviceName);
                throw new SwordBaseCheckedException(
                        2000010216, infoParams);
            }
        }
        // 如果在整个内容中没有进行提及，说明该调用不是SWORD内建期望的调用方法，则禁止调用
        if (!hasSecurityInfo) {
            Map<String,Object> infoParams = new HashMap<>();
            infoParams.put("p0", sourceClassAndMethodName);
            throw new SwordBaseCheckedException(
                    2000010217, infoParams);
        }
    }

    /**
     * Returns null instead of throwing when the service is unknown.
     */
    public static ISwordServiceProxy findServiceProxy(String serviceName)
            throws SwordBaseCheckedException {
        SwordServiceContainer serviceContainer = SwordComponentRef.serviceManager
                .findServiceContainerByServieName(serviceName);
        if (serviceContainer == null) {
            return null;
        } else {
            return serviceContainer.getServiceProxy();
        }
    }

    /**
     * 记录单独某次服务调用的开销情况，此方法的目的是在程序已知挂接了某种事务处理的情况
     * 下，为SWORD框架内部提供一个估计服务的执行时间大小，应该
     * 在方法调用结束后直接调用，以保证时间信息的准确记录。
     *
     * @param parentService
     *            父服务名称，如果是从普通线程调用服务，则parentService传递为null；
     * @param serviceName
     *            服务名称
     * @param startTime
     *            请求发送的开始时间
     * @param endTime
     *            服务响应的结束时间
     * @param getResultTime
     *            调用服务所花费的时间
     * @throws SwordBaseCheckedException
     *             开销分析过程中产生的异常
     */
    public static void analysisCost(String parentService, String serviceName, long startTime,
            long endTime, long getResultTime) throws SwordBaseCheckedException {
        // In develop mode the caller of this method is checked by CheckUtils before the cost is
        // recorded.
        if (SwordServerContext.isDevelopMode()) {
            CheckUtils.callSecurityCheck();
        }
        SwordComponentRef.serviceManager.getServiceCallCostAnalysiser().analysisCost(parentService, serviceName, startTime,
                endTime, getResultTime);
    }

    /**
     * Returns null for an unknown service; otherwise ClassUtils resolves the location of the
     * proxy's service class.
     */
    public static String findServiceClassAddress(String serviceName)
            throws SwordBaseCheckedException {
        ISwordServiceProxy proxy = findServiceProxy(serviceName);
        if (proxy == null) {
            return null;
        }
        return ClassUtils.findClass(proxy.getServiceClass());
    }

    /**
     * 获取当前服务名称。注意这里的当前服务表示当前线程栈中处于栈顶的服务，如果有
     * 特殊需求，期望获取调用栈中的所有服务信息，请在框架正常调用服务前进行记录后
     * 在需要的地方重新调用。
     *
     * @return 当前服务名称
     */
    public static String getCurrentServiceName() {
        // Returns the most recently pushed name, or null when no service is on the stack, as in
        // parallel service mode.
        LinkedList<String> ll = SwordSessionUtils.getServiceCallStack();
        return ll.isEmpty() ? null : ll.peek();
    }

    /**
     * 判断指定的服务是否存在于系统中。
     *
     * @param serviceName
     *            服务名称
     * @return 如果当前环境中存在该服务则返回true，否则返回false
     */
    public static boolean existsService(String serviceName) {
        return SwordComponentRef.serviceManager.existsService(serviceName);
    }

    /**
     * 获取系统中部署的SWORD服务的数量
     *
     * @return SWORD服务的数量
     */
    public static int getServiceCount() {
        return SwordComponentRef.serviceManager.getServiceCount();
    }

    /**
     * 获取指定服务的服务信息。如果未找到该服务，则返回null。
     *
     * @param serviceName
     *            服务名称
     * @return 服务信息
     * @throws SwordBaseCheckedException
     */
    public static SwordServiceInfo getServiceInfo(String serviceName)
            throws SwordBaseCheckedException {
        SwordServiceContainer serviceContainer = SwordComponentRef.serviceManager
                .findServiceContainerByServieName(serviceName);
        if (serviceContainer == null) {
            return null;
        } else {
            return serviceContainer.serviceInfo;
        }
    }

    /**
     * May return null; each run method below treats a null manager, or a null filter list, as "no
     * filters".
     */
    private static ISwordServiceFilterManager getServiceFilterManager() {
        return SwordComponentRef.serviceManager.getServiceFilterManager();
    }

    /**
     * 登记服务调用前的过滤器。
     *
     * @param filter
     *            过滤器
     * @param index
     *            过滤器调用顺序，该数值越小，则过滤器的排序越靠前
     */
    public static void registerBeforeFilter(ISwordServiceBeforeFilter filter, int index) {
        getServiceFilterManager().registerBeforeFilter(filter, index);
    }

    /**
     * 取消注册过滤器。
     *
     * @param filter
     *            过滤器
     */
    public static void unRegisterBeforeFilter(ISwordServiceBeforeFilter filter) {
        getServiceFilterManager().unRegisterBeforeFilter(filter);
    }

    /**
     * 登记服务调用后的过滤器。
     *
     * @param filter
     *            过滤器
     * @param index
     *            过滤器调用顺序，该数值越小，则过滤器的排序越靠前
     */
    public static void registerAfterFilter(ISwordServiceAfterFilter filter, int index) {
        getServiceFilterManager().registerAfterFilter(filter, index);
    }

    /**
     * 取消注册过滤器。
     *
     * @param filter
     *            过滤器
     */
    public static void unRegisterAfterFilter(ISwordServiceAfterFilter filter) {
        getServiceFilterManager().unRegisterAfterFilter(filter);
    }

    /**
     * 登记服务调用异常时的过滤器。
     *
     * @param filter
     *            过滤器
     * @param index
     *            过滤器调用顺序，该数值越小，则过滤器的排序越靠前
     */
    public static void registerExceptionFilter(ISwordServiceExceptionFilter filter, int index) {
        getServiceFilterManager().registerExceptionFilter(filter, index);
    }

    /**
     * 取消注册过滤器。
     *
     * @param filter
     *            过滤器
     */
    public static void unRegisterExceptionFilter(ISwordServiceExceptionFilter filter) {
        getServiceFilterManager().unRegisterExceptionFilter(filter);
    }

    /**
     * Filters run in the order of the list returned by the manager. The first filter that throws
     * stops the rest, and its exception propagates to the caller's catch block.
     */
    private static void runAllBeforeFilter(Class<?> serviceClass, String serviceName,
            Object[] args) throws SwordBaseCheckedException {
        ISwordServiceFilterManager serviceFilterManager = getServiceFilterManager();
        if (serviceFilterManager == null) {
            return;
        }
        List<ISwordServiceBeforeFilter> filters = serviceFilterManager.getAllBeforeFilter();
        if (filters == null) {
            return;
        }
        for (ISwordServiceBeforeFilter filter : filters) {
            filter.before(serviceClass, serviceName, args);
        }
    }

    /**
     * After filters receive the service result, which may be null; a throwing after filter stops
     * the remaining ones.
     */
    private static void runAllAfterFilter(Class<?> serviceClass, String serviceName,
            Object[] args, Object value) throws SwordBaseCheckedException {
        ISwordServiceFilterManager serviceFilterManager = getServiceFilterManager();
        if (serviceFilterManager == null) {
            return;
        }
        List<ISwordServiceAfterFilter> filters = serviceFilterManager.getAllAfterFilter();
        if (filters == null) {
            return;
        }
        for (ISwordServiceAfterFilter filter : filters) {
            filter.after(serviceClass, serviceName, args, value);
        }
    }

    /**
     * Exception filters run before the caller rethrows. If a filter throws, its exception replaces
     * the original one, and later filters do not run.
     */
    private static void runAllExceptionFilter(Class<?> serviceClass,
            String serviceName, Object[] args, SwordBaseCheckedException exception)
            throws SwordBaseCheckedException {
        ISwordServiceFilterManager serviceFilterManager = getServiceFilterManager();
        if (serviceFilterManager == null) {
            return;
        }
        List<ISwordServiceExceptionFilter> filters = serviceFilterManager.getAllExceptionFilter();
        if (filters == null) {
            return;
        }
        for (ISwordServiceExceptionFilter filter : filters) {
            filter.exception(serviceClass, serviceName, args, exception);
        }
    }

    /**
     * 获取当前部署在SWORD框架中所有服务信息。
     *
     * @return 所有服务的信息
     */
    public static List<SwordServiceInfo> getAllServiceInfo() {
        // Delegates directly to the service manager.
        return SwordComponentRef.serviceManager.getAllServiceInfo();
    }

    /**
     * 获取当前部署在SWORD框架中所有服务的概要信息。
     *
     * @return 所有服务的概要信息
     */
    public static List<SwordServiceContainerSimpleInfo> getAllServiceSimpleInfo() {
        // Delegates directly to the service manager; each entry is a summary form of a service's
        // information.
        return SwordComponentRef.serviceManager.getAllServiceSimpleInfo();
    }

}
