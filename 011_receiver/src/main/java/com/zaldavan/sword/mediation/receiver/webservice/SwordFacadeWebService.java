/*
 * Web service endpoint that dispatches a SwordWSRequest with the WEBSERVICE protocol type and
 * copies the result into a new SwordWSResponse. The response carries the response value, the
 * session ID and the system context of the current server session. Any exception, checked or
 * unchecked, is logged and rethrown wrapped in a RuntimeException.
 */
package com.zaldavan.sword.mediation.receiver.webservice;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationResponse;
import com.zaldavan.sword.kernel.base.mediation.message.IProtocolConf;
import com.zaldavan.sword.kernel.base.mediation.receiver.AbsSwordFacade;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;

/**
 * @ClassName: SwordFacadeWebService
 * @Description: webservice使用的facade.
 * 把分发结果的应答值、sessionID和当前会话的systemContext封装为SwordWSResponse返回,
 * 出错时记录日志并抛出RuntimeException.
 */
public class SwordFacadeWebService extends AbsSwordFacade implements ISwordFacadeWebService {
	private final SwordLogUtils log = SwordLogUtils.getLogger(this.getClass());
	
	@Override
	public SwordWSResponse callService(SwordWSRequest request) {
		SwordWSResponse response = null;
		try {
			response = new SwordWSResponse();
			// The request is passed straight through, because SwordWSRequest is itself an
			// IMediationRequest.
			IMediationResponse res = send(request);
			response.setResponseValue(res.getResponseValue());
			response.setSessionID(res.getSessionID());
			response
					.setSystemContext(SwordServerContext.getSession().getSystemContext());
			return response;
		} catch (Exception e) {
			log.error("调用WebService发生异常", e);
			throw new RuntimeException(e);
		}
	}
	
	public IMediationResponse send(IMediationRequest req) throws SwordBaseCheckedException {
		return super.send(req, IProtocolConf.ProtocolType.WEBSERVICE, null, false);
	}
}
