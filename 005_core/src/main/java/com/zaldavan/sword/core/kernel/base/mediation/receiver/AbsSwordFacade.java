/*
 * Runs one mediated service request on the receiving side: it resets the thread's session, copies
 * the request's identity, call level and context maps into it, calls the named service locally or
 * through the service layer, and packs the result and the session's contexts into a response.
 * Monitoring hooks bracket the call: application before, release on success, cancel on failure.
 * Any failure inside the monitored section is converted to a SwordBaseCheckedException and
 * rethrown, and the session's protocol type and local temp data are cleared in a finally block
 * once that section starts.
 */
package com.zaldavan.sword.core.kernel.base.mediation.receiver;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.mediation.client.IMessageSender;
import com.zaldavan.sword.core.kernel.base.mediation.message.DefaultMediationResponse;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationResponse;
import com.zaldavan.sword.core.kernel.base.mediation.message.IProtocolConf;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.platform.SwordSession;
import com.zaldavan.sword.core.kernel.platform.component.exception.SwordExceptionParser;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.core.kernel.utils.SwordTPMonitorUtils;

import java.util.Map;

/**
 * 类 名 称：AbsSwordFacade
 * 内容摘要：门面接口，封装对外暴露的访问接口，主要完成调用对应的接口进行服务的调用，同时完成相应的元素数据的取得和放入到上下文中
 */
public abstract class AbsSwordFacade implements IMessageSender {

	
	private static final SwordLogUtils log = SwordLogUtils
			.getLogger(AbsSwordFacade.class);

	/**
	 * 方法名：send
	 * 功能说明：实质上服务的调用， 根据消息请求信息调用服务， 完成执行结果的封装返回
	 * @param req 消息请求信息
	 * @param protocolType 协议类型
	 * @param parameter 元素数据扩展使用
	 * @param isLocalService 是否调用本地服务
	 * @return 执行结果封装
	 */
	protected final IMediationResponse send(IMediationRequest req, IProtocolConf.ProtocolType protocolType, Map<String, Object> parameter, boolean isLocalService) throws SwordBaseCheckedException{

		// Checked before the session is touched, so this failure leaves the session as it was and
		// skips the monitoring cancel.
		if(SwordComponentRef.serviceManager == null){
			//如果中介服务为空，则抛出相应的异常
			throw new SwordBaseCheckedException(2000160001);
		}
		
		//首先清除session中的相关信息
		SwordSession session = SwordServerContext.getSession().clear();

		//将消息请求中的信息放入session
		loadSession(session, req, protocolType);

		try {
			//在平台级别启动元素数据功能
			SwordTPMonitorUtils.application(req, parameter);

			//调用SwordServiceUtils进行服务调用
			String serviceName = req.getServiceName();

			Object value = null;
			try {
				if((isLocalService)){
					value = SwordServiceUtils.callLocalServiceByServiceContainer(null, serviceName, req.getServiceParam());
				}else{
					value = SwordServiceUtils.callService(req.getServiceName(),
							req.getServiceParam());
				}
			} finally {
				// Waits for async jobs the service started in this session even if the call threw,
				// so the response contexts and any exception are read only after those jobs end.
				session.getAsyncServiceJobIndex().waitAllEnd();
			}

			//定义请求响应对象，并讲服务调用的结果信息放入到响应对象中进行返回
			DefaultMediationResponse response = new DefaultMediationResponse();
			response.setSessionID(req.getSessionID());
			response.setResponseValue(value);
			// This is the level loadSession set, one above the request's.
			response.setCallLevel(session.getCallLevel());
			// The context maps are read back from the session rather than the request, so whatever
			// maps the session holds after the call are the ones returned.
			response.setSystemContext(SwordServerContext.getSession()
					.getSystemContext());
			response.setApplicationContext(SwordServerContext.getSession()
					.getApplicationContext());
			response.setTmpData(SwordServerContext.getSession().getTmpData());

			//在平台级别退出元素数据功能
			SwordTPMonitorUtils.release(response, parameter);

			return response;
		} catch (Throwable e) {
			// Throwable is caught so errors as well as exceptions are converted to the platform's
			// checked type before logging.
			SwordBaseCheckedException ex = SwordExceptionParser
					.processException(e);
			log.error(ex);
			try {
				//在元素数据中进行取消操作
				SwordTPMonitorUtils.cancel(req, parameter, ex);
			} catch (Throwable te) {
				// If cancelling the monitor fails, the original exception is wrapped under a new
				// code so the caller sees both.
				ex = new SwordBaseCheckedException(2000010218, ex);
				log.error(ex);
			}
			throw ex;
		} finally {
			//清除session中的协议类型和临时数据
			session.setProtocolType(null);
			session.setLocalTempData(null);
		}
	}

	/**
	 * 方法名：loadSession
	 * 功能说明：将消息请求中的相关信息放入到session中
	 * 
	 * @param session session
	 * @param req 消息请求对象
	 * @param protocolType 协议类型
	 */
	private static void loadSession(SwordSession session,
			IMediationRequest req, IProtocolConf.ProtocolType protocolType) {
		session.setSessionId(req.getSessionID());
		session.setProtocolType(protocolType);
		session.setServiceName(req.getServiceName());  //将服务名称放入到session中，便于元素数据取得服务名称
		session.setUserID(req.getUserID());
		session.setOrgID(req.getOrgID());
		// Each hop raises the level by one: a request at level 2 runs here at level 3.
		session.setCallLevel(req.getCallLevel() + 1);
		session.setSystemContext(req.getSystemContext());
		session.setApplicationContext(req.getApplicationContext());
		session.setTmpData(req.getTmpData());
		session.setServers(req.getServers());
		session.addThisServer();
	}

}
