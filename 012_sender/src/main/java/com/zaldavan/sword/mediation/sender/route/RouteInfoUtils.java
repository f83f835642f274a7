/*
 * Publishes this server's shared service and route names to other servers, and merges lists
 * fetched from remote servers into the local route tables. getServiceInfo, exposed as a platform
 * service, answers with a list whose first entry is a version string, or with null when the caller
 * already holds that version. generateRouteInfoCache builds that list and version into the static
 * soft-referenced cache and version fields. refreshRemoteRouteInfo calls mergeRouteInfo for each
 * remote route manager. mergeRouteInfo sends this server's name and the last known remote version,
 * then adds the returned routes that no local service or fixed route already covers.
 */
package com.zaldavan.sword.mediation.sender.route;

import com.zaldavan.sword.kernel.base.annotation.Service;
import com.zaldavan.sword.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.client.IMessageSender;
import com.zaldavan.sword.kernel.base.mediation.message.DefaultMediationRequest;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationResponse;
import com.zaldavan.sword.kernel.base.mediation.message.RouteBaseInfo;
import com.zaldavan.sword.kernel.base.service.SwordServiceContainer;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordMediationUtils;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;

import java.lang.ref.SoftReference;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 路由Utils
 * 
 * 
 */
@ServiceContainer
public class RouteInfoUtils {

	private static final SwordLogUtils log = SwordLogUtils
			.getLogger(RouteInfoUtils.class);
	
	public static final String SERVICE_NAME_GET_SERVICE_INFO="SwordServiceUtils_getServiceInfo";
	
	/**
	 * Fixed user and organisation IDs placed on the route requests that mergeRouteInfo sends.
	 */
	public static final String USER_NAME="SwordPlatfrom";
	public static final String ORG_ID="CSS";

	/**
	 * 路由缓存，用于被远程服务获取服务路由信息
	 */
	private volatile static SoftReference<LinkedList<String>> routeInfoCache = null;

	/**
	 * 路由缓存版本号
	 */
	private volatile static Long version = null;

	private static RouteManager routeManager = RouteManager.getInstance();

	/**
	 * 获取本机的服务信息
	 * 
	 * @param serverName
	 *            服务器名字。
	 * @param remoteRouteInfoVersion
	 *            远程保存的路由信息版本。
	 * @return
	 */
	@Service(serviceName =SERVICE_NAME_GET_SERVICE_INFO)
	public synchronized LinkedList<String> getServiceInfo(String serverName,
			String remoteRouteInfoVersion) {
		LinkedList<String> serviceInfos = null;
		log.info("接收到来自服务器" + serverName + "的路由信息获取请求");
		// The version is computed lazily on the first request, and this call also fills the cache.
		if (version == null) {
			serviceInfos = generateRouteInfoCache(true, true);
		}
		// The versions are compared as strings. For example, a local 307 matches a remote "307",
		// and null then tells the caller nothing changed. A caller passing null always gets the
		// list.
		if (("" + version).equals(remoteRouteInfoVersion)) {
			log.info("远程存储的路由版本与本地版本一致，不再发送路由信息");
			return null;
		}
		log.info("远程存储的路由版本与本地版本不一致，本地版本:" + version + "，远程版本:"
				+ remoteRouteInfoVersion);
		// The soft-referenced list may have been reclaimed by the garbage collector. It is then
		// rebuilt without changing the version, so the caller receives the version it was compared
		// against.
		if (routeInfoCache != null) {
			serviceInfos = routeInfoCache.get();
			if (serviceInfos != null) {
				log.info("本地缓存未清除，直接发送缓存的路由表信息");
				return serviceInfos;
			}
		}
		log.info("本地路由信息缓存已被内存回收，重新生成缓存信息");
		serviceInfos = generateRouteInfoCache(false, true);
		return serviceInfos;
	}

	/**
	 * 触发更新所有的远程路由信息。
	 * 
	 * @return true，远程服务信息有更新；false，远程服务信息没更新。
	 */
	public synchronized static boolean refreshRemoteRouteInfo() {
		log.info("开始进行远程服务路由合并，目标个数:"
				+ routeManager.remoteRouteManagers.size());
		boolean doMerge = false;
		for (String protocolID : routeManager.remoteRouteManagers.keySet()) {
			try {
				// The call comes before || so every protocol is merged, even after an earlier one
				// returned true.
				doMerge = mergeRouteInfo(protocolID) || doMerge;
			} catch (SwordBaseCheckedException ex) {
				log.error(ex);
			}
		}
		if (doMerge)
			return true;
		return false;
	}

	/**
	 * 利用路由配置信息请求远程路由信息，然后进行合并。
	 * 
	 * @param protocolID
	 *            远程路由配置。
	 * @return true，远程服务信息有更新；false，远程服务信息没更新。
	 * @throws SwordBaseCheckedException
	 */
	@SuppressWarnings("unchecked")
	private static boolean mergeRouteInfo(String protocolID)
			throws SwordBaseCheckedException {
		RouteBaseInfo remoteRouteInfoManagerConf = routeManager
				.queryRouteConf(protocolID);
		// Remote managers that are not set to synchronize automatically are skipped.
		if (!remoteRouteInfoManagerConf.isAutoSynchronism()) {
			return false;
		}
		log.info("开始请求"
				+ remoteRouteInfoManagerConf.getProtocolConf().getProtocolID()
				+ "的服务路由信息，本机名:" + SwordServerContext.getServerName());
		IMessageSender sender = SwordMediationUtils.getMessageSender();
		DefaultMediationRequest req = new DefaultMediationRequest();
		req.setSessionID(SwordServerContext.getSession().getSessionId());
		req.setUserID(USER_NAME);
		req.setOrgID(ORG_ID);
		req.setServiceName(remoteRouteInfoManagerConf.getRouteName());
		// Sends the server name and the version stored from the previous merge, in the order
		// getServiceInfo takes its parameters.
		req.setServiceParam(new Object[] { SwordServerContext.getServerName(),
				remoteRouteInfoManagerConf.getVersion() });
		IMediationResponse res = sender.send(remoteRouteInfoManagerConf, req);
		LinkedList<String> routeInfos = (LinkedList<String>) res
				.getResponseValue();
		int canShareInfoCount = 0;
		// A null or empty list means nothing is merged and the stored version is kept.
		if (routeInfos != null&&!routeInfos.isEmpty()) {
			// The first entry is the remote version, removed so that only route entries remain.
			String remoteVersion = routeInfos.removeFirst();
			log.info("开始解析"+protocolID+"的服务路由信息，路由信息条数:"+routeInfos.size());
			List<RouteBaseInfo> tempRouteConf=new LinkedList<RouteBaseInfo>();
			List<RouteBaseInfo> tempFuzzyQueryRouteConf=new LinkedList<RouteBaseInfo>();
			int remoteQueryRouteConfCount=0;
			int remoteFuzzyQueryRouteConfCount=0;
			int ignoreRouteConfCount=0;
			for(String routeName:routeInfos){
				String tempRouteName = routeName;
				String routeHandlerName = null;
				int index = 0;
				// 形如 "路由名#匹配器名" 的记录为模糊路由
				if ((index = routeName.indexOf("#")) != -1) {
					tempRouteName = routeName.substring(0, index);
					routeHandlerName = routeName.substring(index + 1);
				}
				// A service that exists locally takes precedence over a remote route of the same
				// name.
				if(SwordServiceUtils.findServiceProxy(tempRouteName)!=null){
					log.debug("本地已存在服务"+tempRouteName+"，忽略远程路由信息");
					ignoreRouteConfCount++;
					continue;
				}
				RouteBaseInfo tempInfo=RouteInfos.findRoute(tempRouteName);
				// An existing route that cannot be refreshed is kept instead of the remote one.
				if(tempInfo!=null&&!tempInfo.canRefresh()){
					log.debug("本地已存在相关强制路由配置，忽略远程路由"+tempRouteName);
					ignoreRouteConfCount++;
					continue;
				}
				// Each route starts as a copy of the remote manager's configuration, then gets its
				// own name and handler name.
				RouteBaseInfo temp = remoteRouteInfoManagerConf.copy();
				temp.setRouteName(tempRouteName);
				temp.setRouteHandlerName(routeHandlerName);
				tempRouteConf.add(temp);
				remoteQueryRouteConfCount++;
				// An entry like "order#" yields an empty handler name, so it is stored only as an
				// exact route.
				if(routeHandlerName!=null&&!"".equals(routeHandlerName)){
					tempFuzzyQueryRouteConf.add(temp);
					remoteFuzzyQueryRouteConfCount++;
				}
				if(temp.isShared()){
					canShareInfoCount++;
					log.debug("成功从"+remoteRouteInfoManagerConf.getProtocolConf().getProtocolID()+"服务器获取可共享服务"+tempRouteName);
				}else{
					log.debug("成功从"+remoteRouteInfoManagerConf.getProtocolConf().getProtocolID()+"服务器获取不可共享服务"+tempRouteName);
				}
			}
			if(!tempRouteConf.isEmpty())
				RouteInfos.putRouteInfos(tempRouteConf);
			if(!tempFuzzyQueryRouteConf.isEmpty())
				RouteInfos.putFuzzyRouteInfo(tempFuzzyQueryRouteConf);
			log.info("更新远程连接"+protocolID+"的服务版本号为:"+remoteVersion);
			// Saved so that the next merge sends this version.
			remoteRouteInfoManagerConf.setVersion(remoteVersion);
			log.info(protocolID+"的服务路由信息合并完成，成功合并:"+remoteQueryRouteConfCount+"条，可共享服务路由:"+canShareInfoCount+"条，模糊路由记录数:"+remoteFuzzyQueryRouteConfCount+"，忽略:"+ignoreRouteConfCount+"条");
			// Returns true only when at least one merged route is shared, so merging only unshared
			// routes reports no update.
			if (canShareInfoCount > 0)
				return true;
		} else {
			log.info(protocolID + "的路由信息版本未发生变化");
			return false;
		}
		return false;
	}

	/**
	 * 生成信息共享信息
	 * 
	 * @param updateVersion
	 *            true 重新更新版本；false，不更新版本。
	 * @param generateRouteInfoCache
	 *            true生成共享信息缓存
	 * @return
	 */
	public static LinkedList<String> generateRouteInfoCache(
			boolean updateVersion, boolean generateRouteInfoCache) {
		final LinkedList<String> routeInfos = new LinkedList<String>();
		final AtomicLong newVersion = new AtomicLong(0);
		// With both flags false, nothing is computed and null is returned.
		if (!updateVersion && !generateRouteInfoCache)
			return null;
		// 获取本地暴露的所有服务。
		if (updateVersion) {
			// The version is the service manager's version plus the identity hash codes of the
			// shared route names. For example, 7 + 100 + 200 = 307. These hash codes follow the
			// String objects, not their text.
			newVersion.addAndGet(SwordComponentRef.serviceManager.getVersion());
		}
		if (generateRouteInfoCache) {
			for (SwordServiceContainer serviceContainer : SwordComponentRef.serviceManager
					.getAllService()) {
				// Local services marked autoShare come first, as plain names without a handler.
				if (serviceContainer.serviceInfo.autoShare) {
					routeInfos.addLast(serviceContainer.serviceInfo.serviceName);
				}
			}
		}
		// 提取配置的路由的信息
		RouteInfos.RouteProcesser routeProcesser = new RouteInfos.RouteProcesser() {
			@Override
			public void process(RouteBaseInfo info) {
				if (!info.isShared())
					return;
				if (generateRouteInfoCache) {
					// Routes with a handler are written as "name#handler", the form that
					// mergeRouteInfo splits on the first "#".
					if (info.getRouteHandlerName() == null) {
						routeInfos.addLast(info.getRouteName());
					} else {
						routeInfos.addLast(info.getRouteName() + "#"
								+ info.getRouteHandlerName());
					}
				}
				if (updateVersion) {
					newVersion.addAndGet(System.identityHashCode(info
							.getRouteName()));
				}
			}
		};
		RouteInfos.processAllRouteInfo(routeProcesser);
		if (updateVersion) {
			// The old cache is dropped whenever the version is recomputed, so a list built for the
			// old version is not served afterwards. With only updateVersion set, the returned list
			// is empty.
			routeInfoCache = null;
			version = newVersion.get();
			log.info("更新本地可共享服务路由版本为:" + version);
		}
		if (generateRouteInfoCache) {
			// The version is put first. When updateVersion is false and no version was ever set,
			// this entry is the text "null".
			routeInfos.addFirst("" + version);
			routeInfoCache = new SoftReference<LinkedList<String>>(routeInfos);
		}
		return routeInfos;
	}
}
