/*
 * Base class for message receivers. The protected send runs a service call for an incoming request
 * inside the current thread's server session and wraps the result in a DefaultMediationResponse.
 * It refuses to run until the platform's service manager exists. It then resets the session and
 * loads it from the request, and it reports the call to the TP monitor as applied, then as
 * released or cancelled. The session's protocol type is reset whether the call succeeds or fails.
 * The route and protocol-ID overloads ignore their first argument and delegate to the one-argument
 * send, which subclasses implement.
 */
package com.zaldavan.sword.kernel.base.mediation.receiver;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.client.IMessageSender;
import com.zaldavan.sword.kernel.base.mediation.message.DefaultMediationResponse;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationResponse;
import com.zaldavan.sword.kernel.base.mediation.message.IProtocolConf;
import com.zaldavan.sword.kernel.base.mediation.message.RouteBaseInfo;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.platform.SwordSession;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.kernel.utils.SwordTPMonitorUtils;

import java.util.Map;

/**
 * 平台的消息接收器基类
 *
 */
public abstract class AbsSwordFacade implements IMessageSender {
    /**
     * 日志处理类
     */
    private static final SwordLogUtils log = SwordLogUtils.getLogger(AbsSwordFacade.class);

    /**
     * 根据请求发送协议数据,并返回响应的协议数据
     * @param req 调用信息
	 * @param protocolType 协议类型
     * @param parameter 调用参数
     * @param isLocalService 是否本地调用
     * @return 响应的协议数据信息
     * @throws SwordBaseCheckedException 调用服务异常
     */
    protected final IMediationResponse send(IMediationRequest req, IProtocolConf.ProtocolType protocolType, Map<String, Object> parameter,
            boolean isLocalService) throws SwordBaseCheckedException {
        // A null service manager means the platform has not started, so the call fails with a
        // checked exception before the session is touched.
        if (SwordComponentRef.serviceManager == null) {
        	//服务管理容器组件
            throw new SwordBaseCheckedException("平台未启动，请稍候重试!");
        } else {
            // The thread's session object is reset and reused, then filled from the request before
            // any monitoring or service call, so the service sees this request's user,
            // organisation and contexts.
            SwordSession session = SwordServerContext.getSession().clear();
            loadSession(session, req, protocolType);
            try {
                // Each application is matched by release on the success path or by cancel in the
                // catch block.
                SwordTPMonitorUtils.application(req, parameter);
                log.info("开始调用服务" + req.getServiceName());
                Object value = null;

                // A local call goes through the service container with a null protocol, while the
                // other branch resolves the service by name through callService.
                if (isLocalService) {
                    String serviceName = req.getServiceName();
                    /**
                     * 这个地方传入参数protocol为null，对于参数中protocol为空的不影响，
                     * 需要根据protocol确定调用服务的代码，必须注意这种调用方式
                     */
                    value = SwordServiceUtils.callLocalServiceByServiceContainer(null, serviceName, req.getServiceParam());
                } else {
                    value = SwordServiceUtils.callService(req.getServiceName(), req.getServiceParam());
                }

                DefaultMediationResponse response = new DefaultMediationResponse();
                response.setSessionID(req.getSessionID());
                response.setResponseValue(value);
                // The contexts are read back from the session after the service returns, so the
                // response carries whatever the session holds at that point, including changes the
                // service made.
                response.setSystemContext(SwordServerContext.getSession().getSystemContext());
                response.setApplicationContext(SwordServerContext.getSession().getApplicationContext());
                response.setTmpData(SwordServerContext.getSession().getTmpData());
                SwordTPMonitorUtils.release(req, parameter);
                return response;
            } catch (Throwable e) {
                SwordBaseCheckedException exception = null;
                // An Error is wrapped, and a SwordBaseCheckedException is rethrown as it is. Any
                // other exception is unwrapped one level: for example, an
                // InvocationTargetException caused by an IllegalArgumentException is reported with
                // the IllegalArgumentException's message and cause.
                if (e instanceof Error) {
                    exception = new SwordBaseCheckedException("系统运行过程中发生严重错误:" + e.getMessage(), e);
                } else if (e instanceof SwordBaseCheckedException) {
                    exception = (SwordBaseCheckedException) e;
                } else {
                    Throwable exceptionTemp = e.getCause() == null ? e : e.getCause();
                    /**
                     * 把非标准Sword框架校验异常转化为标准校验异常继续往外抛。
                     */
                    exception = new SwordBaseCheckedException("系统执行过程中抛出非标准异常:" + exceptionTemp.getMessage(), exceptionTemp);
                }
                // The monitor is told of the failure before logging and rethrowing, so every
                // failed call is closed out with the same exception the caller receives.
                SwordTPMonitorUtils.cancel(req, parameter, exception);
                log.error(exception);
                throw exception;
            } finally {
                // Only the protocol type is cleared here; the other session values loaded from the
                // request remain until the next call clears the session.
                session.setProtocolType(null);
            }
        }
    }    

	/**
	 * 发送消息,路由信息不参与处理,直接按请求发送
	 * @param routeInfo 传入的路由信息(未使用)
	 * @param req 请求的消息
	 * @return 响应的消息
	 * @exception SwordBaseCheckedException 调用服务失败时抛出异常
	 */
    @Override
	public IMediationResponse send(RouteBaseInfo routeInfo, IMediationRequest req) throws SwordBaseCheckedException {
        return send(req);
	 }
    
	/**
	 * 发送消息,协议编号不参与处理,直接按请求发送
	 * @param protocolID 传入的协议ID(未使用)
	 * @param req 请求的消息
	 * @return 响应的消息
	 * @exception SwordBaseCheckedException 调用服务失败时抛出异常
	 */
    @Override
    public IMediationResponse send(String protocolID, IMediationRequest req) throws SwordBaseCheckedException {
        return send(req);
    }
    
    /**
     * 将调用服务请求信息填充到session中.
     * @param session session信息
     * @param req 服务信息
     * @param protocolType 服务类型
     */
    private static void loadSession(SwordSession session, IMediationRequest req, IProtocolConf.ProtocolType protocolType) {
        // Copies the identity, contexts and server list from the request into the session, then
        // calls addThisServer last, after the request's server list has been installed.
        session.setSessionId(req.getSessionID());
        session.setProtocolType(protocolType);
        session.setUserID(req.getUserID());
        session.setOrgID(req.getOrgID());
        session.setSystemContext(req.getSystemContext());
        session.setApplicationContext(req.getApplicationContext());
        session.setTmpData(req.getTmpData());
        session.setServers(req.getServers());
        session.addThisServer();
    }
}
