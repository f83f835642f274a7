/*
 * Message sender used when a service has no remote route. It runs the service in the calling
 * thread and returns the result in a DefaultMediationResponse, just as a remote reply would carry
 * it. The request parameters and the return value go through the same serializability check that a
 * remote call would need. The response also copies the session's call level, contexts and
 * temporary data, so callers that read session state from a response work the same way for local
 * and remote calls.
 */
package com.zaldavan.sword.core.kernel.platform.component.service;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.mediation.client.IMessageSender;
import com.zaldavan.sword.core.kernel.base.mediation.message.DefaultMediationResponse;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationResponse;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.platform.SwordSession;
import com.zaldavan.sword.core.kernel.platform.component.utils.ClassUtils;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;

/**
 * 本地调用发送器：服务没有远程路由时，在当前线程和会话中直接调用本地服务，并将结果包装为应答对象。
 * 服务过滤器和性能采集由SwordServiceUtils.callLocalServiceByServiceContainer处理。
 */
public class LocalInvocationSender implements IMessageSender {

	@Override
	public IMediationResponse send(IMediationRequest req) throws SwordBaseCheckedException {
		// 远程路由不存在而转为本地调用时，参数和返回值仍须可序列化，保证服务迁移到远程后行为一致
		ClassUtils.checkSerializable(req.getServiceParam(), "开始检查服务调用的参数是否可以进行序列化");
		// Runs the named service in the current thread with the request's parameters; the first
		// argument is passed as null here.
		Object value = SwordServiceUtils.callLocalServiceByServiceContainer(null, req.getServiceName(), req.getServiceParam());
		ClassUtils.checkSerializable(value, "开始检查服务调用的返回值是否可以进行序列化");

		// The session is read after the service has run, so any changes the service made to the
		// call level, the contexts or the temporary data appear in the response.
		SwordSession session = SwordServerContext.getSession();
		DefaultMediationResponse response = new DefaultMediationResponse();
		response.setSessionID(req.getSessionID());
		response.setResponseValue(value);
		response.setCallLevel(session.getCallLevel());
		response.setSystemContext(session.getSystemContext());
		response.setApplicationContext(session.getApplicationContext());
		response.setTmpData(session.getTmpData());
		return response;
	}
}
