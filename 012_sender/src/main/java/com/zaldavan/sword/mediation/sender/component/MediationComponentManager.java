/*
 * Runs the lifecycle of the mediation component and exposes route maintenance operations. start
 * sets the state to 1 and publishes this instance through SwordComponentRef under a lock on that
 * class. It then loads the route configuration from the parameters, optionally publishes a CXF web
 * service receiver, registers itself as the ServiceRouteManager MBean and sets the state to 2;
 * stop sets it to 3. The remaining methods hand out MessageSender instances and delegate route
 * refresh and lookup to RouteManager and RouteInfoUtils.
 */
package com.zaldavan.sword.mediation.sender.component;

import com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.client.IMessageSender;
import com.zaldavan.sword.kernel.base.mediation.message.DefaultMediationRequest;
import com.zaldavan.sword.kernel.base.mediation.message.RouteBaseInfo;
import com.zaldavan.sword.kernel.base.mediation.service.IMediationComponentManager;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.component.manager.SwordPlatformMXBeanManager;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.mediation.receiver.webservice.SwordFacadeWebService;
import com.zaldavan.sword.mediation.sender.MessageSender;
import com.zaldavan.sword.mediation.sender.route.RouteInfoUtils;
import com.zaldavan.sword.mediation.sender.route.RouteManager;

import java.util.Map;

import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.jaxws.support.JaxWsServiceFactoryBean;

public class MediationComponentManager extends AbsSwordComponentManager implements IMediationComponentManager{
	private static final SwordLogUtils log = SwordLogUtils.getLogger(MediationComponentManager.class);
	//保存start时的启动参数，以备reload时使用
	private Map<String, String> componentParameter = null;
	/**
	 * Volatile so that a caller on another thread sees the flag set while refreshRemoteRouteInfo
	 * runs.
	 */
	private volatile boolean isRefreshRemoteRouteInfoNow = false;
	//本机发布的webservice接收器
	private Server webServiceServer = null;

	/**
	 * Restarts with the parameters saved by the last start, so start must have run at least once
	 * before this is called.
	 */
	public void reload() throws SwordBaseCheckedException {
		stop();
		start(componentParameter);
	}

	public void start(Map<String, String> parameter) throws SwordBaseCheckedException {
		state = 1;
		synchronized (SwordComponentRef.class) {
			SwordComponentRef.medationManager = this;
		}
		componentParameter = parameter;
		RouteManager.getInstance().loadConfiguation(parameter);
		// 配置了webServiceAddress时，在该地址发布webservice接收器
		if (parameter.get("webServiceAddress") != null) {
			JaxWsServiceFactoryBean serviceFactory = new JaxWsServiceFactoryBean();
			// 发送端的CXF客户端(WebServiceLocator)以限定名称发送参数
			serviceFactory.setQualifyWrapperSchema(true);
			JaxWsServerFactoryBean serverFactory = new JaxWsServerFactoryBean(serviceFactory);
			serverFactory.setServiceBean(new SwordFacadeWebService());
			serverFactory.setAddress(parameter.get("webServiceAddress"));
			webServiceServer = serverFactory.create();
		}
		// This registration runs on every start, including the one inside reload.
		SwordPlatformMXBeanManager.registerMBean(null,
				"ServiceRouteManager", this);
		state = 2;
	}

	public void stop() throws SwordBaseCheckedException {
		// Stop only changes the state and ends the webservice receiver; loaded routes and the MBean
		// registration remain in place.
		if (webServiceServer != null) {
			webServiceServer.destroy();
			webServiceServer = null;
		}
		state = 3;
	}

	public IMessageSender getMessageSender() {
		return new MessageSender();
	}

	/**
	 * The flag is cleared in the finally block, so it is reset even if the refresh throws. The
	 * return value is whatever RouteInfoUtils reports.
	 */
	public boolean refreshRemoteRouteInfo() {
		try {
			//设置当前刷新的状态
			isRefreshRemoteRouteInfoNow = true;
			return RouteInfoUtils.refreshRemoteRouteInfo();
		} finally {
			isRefreshRemoteRouteInfoNow = false;
		}
	}

	public boolean isRefreshRemoteRouteInfoNow() {
		return isRefreshRemoteRouteInfoNow;
	}

	public void clearRouteVersion() {
		log.info("刷新本地路由缓存");
		RouteInfoUtils.generateRouteInfoCache(true, false);
	}

	public String getLastRefreshTime() {
		return RouteManager.getInstance().getLastRefreshTime();
	}

	/**
	 * Builds a request carrying only the service name and resolves it the same way MessageSender
	 * does; a null result is what MessageSender treats as a local call.
	 */
	public RouteBaseInfo queryRemoteServiceRouteInfo(String serviceName) throws SwordBaseCheckedException {
		DefaultMediationRequest req = new DefaultMediationRequest();
		req.setServiceName(serviceName);
		RouteBaseInfo info = RouteManager.getInstance().queryRouteConf(req);
		return info;
	}
}
