/*
 * Sends a mediation event over SOAP through CXF. It takes the web-service protocol settings from
 * the event's route and fetches the cached proxy factory for that protocol from the locator. It
 * then creates a client, copies each request field into a wire request, and returns the provider's
 * reply. Failures inside the call are rethrown as a checked exception that names the service.
 */
package com.zaldavan.sword.mediation.sender.webservice;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationResponse;
import com.zaldavan.sword.kernel.base.mediation.message.RouteBaseInfo;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.mediation.receiver.webservice.ISwordFacadeWebService;
import com.zaldavan.sword.mediation.receiver.webservice.SwordWSRequest;
import com.zaldavan.sword.mediation.receiver.webservice.SwordWSResponse;
import com.zaldavan.sword.mediation.sender.session.IMediationEvent;
import com.zaldavan.sword.mediation.sender.session.IMediationSession;

import org.apache.cxf.frontend.ClientProxyFactoryBean;

public class WebServiceMediationSession implements IMediationSession {
	
	private SwordLogUtils log = SwordLogUtils.getLogger(WebServiceMediationSession.class);
	
	@Override
	public IMediationResponse sendEvent(IMediationEvent event)
			throws SwordBaseCheckedException {
		// 取得协议配置
		RouteBaseInfo route = event.getRouteInfo();
		// The cast requires the route to carry a WebServiceProtocolConf; any other configuration
		// throws ClassCastException here, outside the try block, so it is not wrapped.
		WebServiceProtocolConf conf = (WebServiceProtocolConf)route.getProtocolConf();
		String protocolID =conf.getProtocolID();
		String providerUrl =conf.getProviderUrl();
		SwordWSResponse res = null;
		log.info(protocolID + "向【" + providerUrl
				+ "】发送服务"+event.getRequest().getServiceName()+"的调用请求");
		try {
			//stateless client
		  ClientProxyFactoryBean clientFactory = (ClientProxyFactoryBean) WebServiceLocator
					.getInstance().getInterceptorProvider(conf);
			// A fresh client proxy is built from the shared factory on every call, so no client
			// object is kept between requests.
			ISwordFacadeWebService client = (ISwordFacadeWebService) clientFactory
					.create();
			IMediationRequest req = event.getRequest();
			// Field-by-field copy: a request field missing from this list is never sent to the
			// provider.
			SwordWSRequest wsReq = new SwordWSRequest();
			wsReq.setApplicationContext(req.getApplicationContext());
			wsReq.setOrgID(req.getOrgID());
			wsReq.setServiceName(req.getServiceName());
			wsReq.setServiceParam(req.getServiceParam());
			wsReq.setSessionID(req.getSessionID());
			wsReq.setSystemContext(req.getSystemContext());
			wsReq.setTmpData(req.getTmpData());
			wsReq.setUserID(req.getUserID());
			wsReq.setServers(req.getServers());
			// The SwordWSResponse is handed back directly as the IMediationResponse, with no
			// conversion.
			res = client.callService(wsReq);
		} catch (Exception e) {
			// Wraps everything from the lookup to the remote call, including proxy creation
			// errors, keeping the original exception as the cause.
			throw new SwordBaseCheckedException("调用服务【"
					+ event.getRequest().getServiceName() + "】出错。", e);
		}
		return res;
	}
}
