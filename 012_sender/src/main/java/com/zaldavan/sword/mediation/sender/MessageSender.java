/*
 * Routes a mediation request either to a local call or to a remote transport. The two entry
 * overloads resolve a RouteBaseInfo through the RouteManager singleton, by request or by protocol
 * ID, and pass it to the route-based overload. A null route means a local call through
 * LocalInvocationSender. For a remote route, the request and route are wrapped in a
 * DefaultMediationEvent and handed to a new session chosen by protocol type, with a performance
 * measurement around the remote call.
 */
package com.zaldavan.sword.mediation.sender;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.client.IMessageSender;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationResponse;
import com.zaldavan.sword.kernel.base.mediation.message.IProtocolConf;
import com.zaldavan.sword.kernel.base.mediation.message.RouteBaseInfo;
import com.zaldavan.sword.kernel.platform.component.service.LocalInvocationSender;
import com.zaldavan.sword.kernel.utils.SwordPerformanceUtils;
import com.zaldavan.sword.mediation.sender.ejb.EJBMediationSession;
import com.zaldavan.sword.mediation.sender.jms.JmsMediationSession;
import com.zaldavan.sword.mediation.sender.route.RouteManager;
import com.zaldavan.sword.mediation.sender.session.DefaultMediationEvent;
import com.zaldavan.sword.mediation.sender.session.IMediationSession;
import com.zaldavan.sword.mediation.sender.webservice.WebServiceMediationSession;

public class MessageSender implements IMessageSender{

	@Override
	public IMediationResponse send(IMediationRequest req)
			throws SwordBaseCheckedException {
		return send(RouteManager.getInstance().queryRouteConf(req), req);
	}

	/**
	 * A null protocol ID falls back to looking the route up from the request itself; otherwise the
	 * route comes from that protocol's configuration.
	 */
	public IMediationResponse send(String protocolID, IMediationRequest req) throws SwordBaseCheckedException{
		if(protocolID == null){
			return MessageSender.this.send(req);
		}else{
			return send(RouteManager.getInstance().queryRouteConf(protocolID), req);
		}
	}

	@Override
	public IMediationResponse send(RouteBaseInfo routeInfo, IMediationRequest req)
			throws SwordBaseCheckedException {
		if(routeInfo == null){//本地调用
			return getLocalInvokeResponse(req);
		}else{
			try{
				IProtocolConf conf = routeInfo.getProtocolConf();
				// The measurement is stopped in the finally block, so it ends whether the session
				// returns or throws.
				SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_Remote_ServiceCall", new Object[]{conf.getProtocolID(),conf.getProtocolType()});
				DefaultMediationEvent event = new DefaultMediationEvent();
				event.setRequest(req);
				event.setRouteInfo(routeInfo);
				return getMediationSession(conf.getProtocolType()).sendEvent(event);
			}finally{
				SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
			}
		}
	}

	private IMediationResponse getLocalInvokeResponse(IMediationRequest req) throws SwordBaseCheckedException{
		return new LocalInvocationSender().send(req);
	}

	/**
	 * A new session is created for every send, so no session state, such as the EJB retry counter,
	 * carries over between calls. Any type other than EJB, JMS or WEBSERVICE, including null, ends
	 * in a checked exception.
	 */
	private IMediationSession getMediationSession(IProtocolConf.ProtocolType protocolType) throws SwordBaseCheckedException{
		if(IProtocolConf.ProtocolType.EJB.equals(protocolType)){
			return new EJBMediationSession();
		}else if(IProtocolConf.ProtocolType.JMS.equals(protocolType)){
			return new JmsMediationSession();
		}else if(IProtocolConf.ProtocolType.WEBSERVICE.equals(protocolType)){
			return new WebServiceMediationSession();
		}
		throw new SwordBaseCheckedException("此协议未实现："+protocolType);
	}
}
