/*
 * Loads the mediation routing configuration once through a singleton and answers route and
 * protocol queries. loadConfiguation reads the refresh interval, then parses
 * mediation-router-config.xml in a fixed order: protocols first, because routes and remote route
 * managers resolve their protocolID lists against the protocol map. Static routes go into
 * RouteInfos, while remote route managers are kept here; if any of them auto-syncs, remote route
 * information is refreshed at start on request and then periodically by a daemon thread.
 * queryRouteConf resolves a request through RouteInfos, exact name first and fuzzy rules second.
 */
package com.zaldavan.sword.mediation.sender.route;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.kernel.base.mediation.message.IProtocolConf;
import com.zaldavan.sword.kernel.base.mediation.message.IProtocolConf.ProtocolType;
import com.zaldavan.sword.kernel.base.mediation.message.RouteBaseInfo;
import com.zaldavan.sword.kernel.utils.SwordDateUtils;
import com.zaldavan.sword.kernel.utils.SwordFileUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.mediation.sender.ejb.EJBProtocolConf;
import com.zaldavan.sword.mediation.sender.jms.JmsProtocolConf;
import com.zaldavan.sword.mediation.sender.webservice.WebServiceProtocolConf;

import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class RouteManager {
    private final static SwordLogUtils log = SwordLogUtils
            .getLogger(RouteManager.class);

    /**
     * Created eagerly; all callers share its maps, which are filled when loadConfiguation runs.
     */
    private final static RouteManager routeLoaderInstance = new RouteManager();

    /**
     * Remote route managers keyed by their name attribute, or by the raw protocolID attribute when
     * no name is given; filled only by loadRemoteRouteManagerConf.
     */
    Map<String, RouteBaseInfo> remoteRouteManagers;

    /**
     * Protocol configurations keyed by protocol id; a later entry with the same id replaces an
     * earlier one.
     */
    Map<String, IProtocolConf> protocalConf;

    // 远程服务路由信息刷新间隔（分钟），默认为不刷新
    private volatile long refreshCapacity = 0;

    // 上次刷新时间
    private volatile String lastRefreshTime;

    private RouteManager() {
        remoteRouteManagers = new HashMap<String, RouteBaseInfo>(5);
        protocalConf = new HashMap<String, IProtocolConf>(5);
    }

    public static RouteManager getInstance() {
        return routeLoaderInstance;
    }

    public void loadConfiguation(Map<String, String> parameter)
            throws SwordBaseCheckedException {
        // refreshCapacity is in minutes; 0, the default, disables periodic refresh, and a
        // non-numeric value fails with NumberFormatException rather than the checked exception.
        if (parameter.get("refreshCapacity") != null) {
            this.refreshCapacity = Long.parseLong(parameter.get(
                    "refreshCapacity").toString());
            if (this.refreshCapacity < 0) {
                throw new SwordBaseCheckedException("服务中介组件的refreshCapacity参数值不能小于0");
            }
        }

        InputStream is;
        try {
            SAXReader reader = new SAXReader();
            is = SwordFileUtils.getInputStream("/mediation-router-config.xml",
                    null);
            // A missing file is not an error: no protocols, routes or remote managers are loaded
            // and no refresh starts.
            if (is == null) {
                return;
            }
            Document doc = reader.read(is);
            Element rootElement = doc.getRootElement();

            // Order matters: routes and remote managers look up protocol ids loaded here and would
            // otherwise fail with an unknown-protocol error.
            loadProtocolConf(rootElement);
            loadRouteInfoConf(rootElement);
            // Only the value 'start', in any case, triggers an immediate remote refresh; an absent
            // or different value leaves refreshing to the periodic thread.
            String queryRemoteRouteInfoNow = parameter
                    .get("queryRemoteRouteInfo");
            loadRemoteRouteManagerConf(rootElement,
                    queryRemoteRouteInfoNow != null
                            && "start".equalsIgnoreCase(queryRemoteRouteInfoNow));

        } catch (DocumentException ex) {
            log.error("读取mediation-router-config.xml时发生错误");
            throw new SwordBaseCheckedException(ex.getMessage(), ex);
        }
    }

    /**
     * 加载协议配置信息
     * 
     * @param rootElement
     * @throws SwordBaseCheckedException
     */
    private void loadProtocolConf(Element rootElement)
            throws SwordBaseCheckedException {
        List<Element> protocolConf = rootElement.elements("protocol");
        for (Element el : protocolConf) {
            // The type attribute is upper-cased, so 'jms' selects JMS; a name that is not a
            // ProtocolType constant fails in valueOf with IllegalArgumentException, and a missing
            // type attribute with NullPointerException, before the final else is reached.
            ProtocolType protocolType = ProtocolType.valueOf(el.attributeValue(
                    "type").toUpperCase());
            if (ProtocolType.EJB.equals(protocolType)) {
                EJBProtocolConf protocol = new EJBProtocolConf();
                String protocolID = el.attributeValue("id");
                protocol.setProtocolID(protocolID);
                protocol.setProtocolType(protocolType);
                protocol.setProviderUrl(el.attributeValue("providerUrl"));
                protocol.setContextFactory(el.attributeValue("contextFactory"));

                protocalConf.put(protocolID, protocol);
            } else if (ProtocolType.JMS.equals(protocolType)) {
                JmsProtocolConf protocol = new JmsProtocolConf();
                String protocolID = el.attributeValue("id");
                protocol.setProtocolID(protocolID);
                protocol.setProtocolType(protocolType);
                protocol.setProviderUrl(el.attributeValue("providerUrl"));
                protocol.setContextFactory(el.attributeValue("contextFactory"));
                protocol.setDestinationJndi(el.attributeValue("destinationJndi"));
                protocol.setConnectionFactorJndi(el
                        .attributeValue("connectionFactorJndi"));

                protocalConf.put(protocolID, protocol);
            } else if (ProtocolType.WEBSERVICE.equals(protocolType)) {
                WebServiceProtocolConf protocol = new WebServiceProtocolConf();
                String serviceClass = el.attributeValue("serviceClass");
                String protocolID = el.attributeValue("id");
                protocol.setProtocolID(protocolID);
                protocol.setProtocolType(protocolType);
                try {
                    // The service class must be loadable at configuration time; otherwise the
                    // whole load fails.
                    protocol.setServiceClass(Class.forName(serviceClass));
                } catch (ClassNotFoundException e) {
                    throw new SwordBaseCheckedException("serviceClass："
                            + serviceClass + "不存在，请检查！");
                }
                protocol.setProviderUrl(el.attributeValue("providerUrl"));
                protocalConf.put(protocolID, protocol);

            } else {
                // Reached only for ProtocolType constants that have no branch here.
                throw new SwordBaseCheckedException("此协议未实现：" + protocolType);
            }

        }
    }

    /**
     * 加载服务路由配置信息
     * 
     * @param rootElement
     * @throws SwordBaseCheckedException
     */
    private void loadRouteInfoConf(Element rootElement)
            throws SwordBaseCheckedException {
        List<Element> routeConf = rootElement.elements("route");
        for (Element routeEl : routeConf) {

            RouteBaseInfo info = new RouteBaseInfo();
            String protocolIDs = routeEl.attributeValue("protocolID");
            // protocolID is a comma-separated list with no trimming: 'ejb1,jms1' adds two
            // protocols in that order, while 'ejb1, jms1' looks up ' jms1' and fails; a missing
            // attribute throws NullPointerException.
            for (String protocolID : protocolIDs.split(",")) {
                IProtocolConf protocol = protocalConf.get(protocolID);
                if (protocol == null) {
                    throw new SwordBaseCheckedException("路由" + protocolID
                            + "的协议配置不正确，找不到协议配置信息");
                }
                info.addProtocolConf(protocol);
            }

            String routeName = routeEl.attributeValue("routeName");
            info.setRouteName(routeName);
            info.setProtocolComponentName(routeEl
                    .attributeValue("protocolComponentName"));
            info.setRouteHandlerName(routeEl.attributeValue("routeHandlerName"));
            // 默认为共享的配置
            info.setShared(true);
            // 默认最初从配置文件无法刷新配置数据
            info.setCanRefresh(false);

            // Every route goes into the exact map; a route with a non-empty routeHandlerName is
            // also registered as a fuzzy rule, its routeName then being the pattern its handler
            // matches against.
            RouteInfos.putRouteInfo(info);
            if (info.getRouteHandlerName() != null
                    && !"".equals(info.getRouteHandlerName())) {
                RouteInfos.putFuzzyRouteInfos(info);
            }

        }
    }

    /**
     * 加载远程路由管理器配置信息
     * 
     * @param rootElement
     * @param queryRemoteRouteInfoNow
     *            用于决定是否需要即时同步服务路由信息
     * @throws SwordBaseCheckedException
     */
    private void loadRemoteRouteManagerConf(Element rootElement,
            boolean queryRemoteRouteInfoNow) throws SwordBaseCheckedException {
        List<Element> routeConf = rootElement.elements("remoteRouteManager");
        boolean hasAutoSyncInfo = false;
        for (Element routeEl : routeConf) {
            String name = routeEl.attributeValue("name");
            String protocolIDs = routeEl.attributeValue("protocolID");
            RouteBaseInfo info = new RouteBaseInfo();

            // 获取协议链路名称，如果没有配置，则使用协议id
            if (name == null || "".equals(name)) {
                // The fallback name is the whole list, e.g. 'ejb1,jms1', which is then the key
                // queryRouteConf(String) must be given.
                name = protocolIDs;
            }

            // Names must be unique; because this map persists, calling loadConfiguation a second
            // time fails here on the first remote manager.
            if (remoteRouteManagers.containsKey(name)) {
                throw new SwordBaseCheckedException("已经存在远程路由管理器" + name
                        + "，不能重复配置");
            }

            remoteRouteManagers.put(name, info);

            for (String protocolID : protocolIDs.split(",")) {
                IProtocolConf protocol = protocalConf.get(protocolID);
                if (protocol == null) {
                    throw new SwordBaseCheckedException("远程路由管理器" + name
                            + "的协议配置不正确，找不到协议" + protocolID + "的配置信息");
                }
                info.addProtocolConf(protocol);
            }
            // 远程服务响应器的配置固定
            info.setRouteName("SwordServiceUtils_getServiceInfo");
            info.setProtocolComponentName(routeEl
                    .attributeValue("protocolComponentName"));
            info.setRouteHandlerName(routeEl.attributeValue("routeHandlerName"));
            // 默认情况启动自动同步
            String autoSync = routeEl.attributeValue("autoSync");
            // autoSync defaults to true when absent; otherwise only 'true', in any case, enables
            // it, so 'yes' disables it.
            info.setAutoSynchronism(autoSync == null
                    || Boolean.valueOf(autoSync));
            // shared defaults to false, since parseBoolean returns false for null.
            info.setShared(Boolean.parseBoolean(routeEl
                    .attributeValue("shared")));
            info.setCanRefresh(true);
            // The version is the literal text 'null', not a null reference.
            info.setVersion("null");

            if (info.isAutoSynchronism()) {
                hasAutoSyncInfo = true;
            }
            if (info.isAutoSynchronism()) {
                log
                        .info("加载远程路由管理器"
                                + protocolIDs
                                + "的配置，通过此链路获取的远程路由信息"
                                + (info.isShared() ? "将" : "不会")
                                + "自动同步给其它系统");
            } else {
                log
                        .info("加载非自动远程服务路由同步的远程路由管理器"
                                + protocolIDs
                                + "，系统不会自动通过此链路获取远程服务路由信息");
            }
        }
        // 只有在有自动同步的处理器配置的情况下，服务路由信息才需要刷新
        if (hasAutoSyncInfo) {
            // 启动的时候是否进行即时服务路由加载
            if (queryRemoteRouteInfoNow) {
                // Runs synchronously during loading; errors are only logged, so startup continues.
                refreshRemoteRouteInfo();
            }
            // 判断是否需要进行周期性的服务路由同步工作
            if (this.refreshCapacity != 0) {
                // Started only when at least one manager auto-syncs and the interval is positive;
                // with the zero default, only the immediate refresh, if requested, ever runs.
                new RemoteRouteInfoManager().start();
            }
        }
    }

    /***
     * 主要作用是用于同步远程服务的路由信息，如果在同步过程中发生错误，只是打印日志，而不中断应用
     */
    private void refreshRemoteRouteInfo() {
        try {
            // The route cache is regenerated only when RouteInfoUtils.refreshRemoteRouteInfo
            // returns true, yet lastRefreshTime is updated either way as long as nothing throws.
            if (RouteInfoUtils.refreshRemoteRouteInfo()) {
                RouteInfoUtils.generateRouteInfoCache(true, false);
            }
            lastRefreshTime = SwordDateUtils.toDateStrByFormatIndex(Calendar
                    .getInstance(), 0);
        } catch (Exception ex) {
            // Any exception is wrapped and logged instead of thrown, so neither startup nor the
            // periodic thread stops on a failed sync; lastRefreshTime keeps its previous value.
            Exception ex1 = new SwordBaseCheckedException(
                    "远程路由同步过程中发生错误:" + ex.getMessage(), ex);
            log.error((SwordBaseCheckedException) ex1);
        }
    }

    /**
     * 根据消息请求查找服务路由，先精确匹配，再模糊匹配；没有协议配置时返回null
     */
    public RouteBaseInfo queryRouteConf(IMediationRequest req)
            throws SwordBaseCheckedException {
        String serviceName = req.getServiceName();
        // The exact lookup also hits entries cached earlier by fuzzy resolution, including
        // placeholders for unmatched services.
        RouteBaseInfo route = RouteInfos.findRoute(serviceName);
        if (route == null) {
            route = RouteInfos.findFuzzyRoute(req);
        }
        // A route without protocol configuration, such as a cached placeholder for an unmatched
        // service, is reported as null, leaving protocol matching to the sender.
        if (route != null && route.getProtocolConf() != null) {
            return route;
        } else {
            return null;
        }
    }

    public RouteBaseInfo queryRouteConf(String protocolID) {
        // The key is the remote manager name, which equals the protocolID attribute only when no
        // name was configured.
        return remoteRouteManagers.get(protocolID);
    }

    public IProtocolConf queryProtocolConf(String protocolID) {
        return protocalConf.get(protocolID);
    }

    /**
     * 远程路由管理器
     */
    class RemoteRouteInfoManager extends Thread {

        final SwordLogUtils log = SwordLogUtils
                .getLogger(RemoteRouteInfoManager.class);

        public RemoteRouteInfoManager() {
            super("RemoteRouteInfoManager");
            // Daemon, so this thread never keeps the JVM alive.
            setDaemon(true);// 设置为daemon服务线程
            // Only this thread's own crash starts another RemoteRouteInfoManager.
            setUncaughtExceptionHandler(new UncaughtExceptionHandler() {

                public void uncaughtException(Thread t, Throwable e) {
                    // Since run and refreshRemoteRouteInfo catch every Exception, only a Throwable
                    // that is not an Exception, such as an Error, ends up here.
                    log.error("远程路由合并器崩溃，开始重新启动", e);
                    // 重新启动一个新的线程
                    new RemoteRouteInfoManager().start();

                }
            });
            log.info("远程服务路由管理线程已启动");
        }

        public void run() {
            log.info("远程路由信息同步处理器已启动，同步周期(分钟):" + refreshCapacity);
            while (true) {
                try {
                    // The interval in minutes is converted to milliseconds, e.g. 5 gives 300000
                    // ms; the first periodic refresh happens only after one full interval.
                    Thread.sleep(refreshCapacity * 60 * 1000);
                } catch (Exception ex) {
                    log.error("休眠远程路由同步线程时发生错误", ex);
                    // An interrupt is logged and the loop goes on, so interrupting does not stop
                    // this thread.
                    continue;
                }
                refreshRemoteRouteInfo();
            }
        }
    }

    public String getLastRefreshTime() {
        // Null until the first refresh finishes without an exception; volatile so the background
        // thread's update is visible to callers.
        return lastRefreshTime;
    }

}
