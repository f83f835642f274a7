/*
 * Keeps the process-wide routing tables: an exact map from service name to route, and a set of
 * fuzzy routes that carry a route handler. Every access goes through one read-write lock, so
 * lookups and bulk reads share the read lock while inserts and fuzzy resolution take the write
 * lock. A lookup normally calls findRoute first and falls back to findFuzzyRoute, which writes its
 * outcome back into the exact map so the next findRoute for that service answers directly. Fuzzy
 * routes are also stored in the exact map under their own rule name.
 */
package com.zaldavan.sword.mediation.sender.route;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.kernel.base.mediation.message.RouteBaseInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 此类目的是屏蔽routeInfoTable和fuzzyQueryRouteInfoTable并发访问的问题，
 * 请调用此类接口来访问这两个路由表
 */
public final class RouteInfos {
    /**
     * "服务名称":"路由配置对象"映射表
     * 模糊匹配成功或未找到路由的服务也会以服务名称固定到此映射表中，以便后续快速查找
     */
    private static final Map<String, RouteBaseInfo> routeInfoTable = new HashMap<String, RouteBaseInfo>(
            1000, (float) 0.2);

    /**
     * 配置了路由处理器的模糊匹配路由
     */
    private static final Set<RouteBaseInfo> fuzzyQueryRouteInfoTable = new HashSet<RouteBaseInfo>();

    /**
     * One lock guards both tables together, so a writer never leaves the map and the set out of
     * step for a reader.
     */
    private static final ReadWriteLock lock = new ReentrantReadWriteLock();

    public static RouteBaseInfo findRoute(String routeName) {
        try {
            lock.readLock().lock();
            // Also returns cached placeholders: a service that once failed fuzzy matching gets a
            // non-null entry with no protocol configuration set, so it is not matched again.
            return routeInfoTable.get(routeName);
        } finally {
            lock.readLock().unlock();
        }
    }

    public static RouteBaseInfo findFuzzyRoute(IMediationRequest req)
            throws SwordBaseCheckedException {
        try {
            // The write lock, not the read lock, is needed because a match or a miss is stored in
            // routeInfoTable; it also serialises concurrent resolution of the same service.
            lock.writeLock().lock();
            // 在写锁内增加精确匹配的映射，保证对相同服务的处理是同步操作的
            RouteBaseInfo newRouteInfo = null;
            String serviceName = req.getServiceName();
            // HashSet iteration order is unspecified, so when several fuzzy rules match one name,
            // which one wins is not fixed.
            for (RouteBaseInfo route : fuzzyQueryRouteInfoTable) {
                IRouteHandler routeHandler = RouteHandlerFactory
                        .getRouteHandler(route.getRouteHandlerName());
                if (!routeHandler.isMatchRoute(route, req)) {
                    continue;
                }
                // 找到了匹配的路由
                newRouteInfo = route.copy();
                newRouteInfo.setRouteName(serviceName);
                newRouteInfo.setCanRefresh(route.canRefresh());
                newRouteInfo.setShared(false);
                newRouteInfo.addProtocolConf(null);
                routeInfoTable.put(serviceName, newRouteInfo);
                return newRouteInfo;
            }
            // No rule matched: a refreshable, unshared placeholder is cached so the next findRoute
            // returns it instead of scanning the fuzzy set again.
            newRouteInfo = new RouteBaseInfo();
            newRouteInfo.setRouteName(serviceName);
            // 默认情况下是可以刷新的
            newRouteInfo.setCanRefresh(true);
            // 默认情况下是不可以共享的
            newRouteInfo.setShared(false);
            // 此处不对protocolConf属性进行赋值，由于未找到此服务的路由信息，此时需消息发送器在内部进行协议匹配
            routeInfoTable.put(serviceName, newRouteInfo);

            // Callers see null for a miss on the first call, while later calls find the
            // placeholder through findRoute.
            return null;
        } finally {
            lock.writeLock().unlock();
        }

    }

    public static LinkedList<RouteBaseInfo> getAllRouteInfo() {
        try {
            lock.readLock().lock();
            // Copies the values into a new list under the read lock, so callers can iterate
            // without holding it; the route objects in the list are the stored ones.
            return new LinkedList<RouteBaseInfo>(routeInfoTable.values());
        } finally {
            lock.readLock().unlock();
        }
    }

    public static void processAllRouteInfo(RouteProcesser processer) {
        try {
            lock.readLock().lock();
            for (RouteBaseInfo info : routeInfoTable.values()) {
                // The callback runs while the read lock is held; calling a put method or
                // findFuzzyRoute from it blocks forever, since a ReentrantReadWriteLock read lock
                // cannot be upgraded to the write lock.
                processer.process(info);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    public static LinkedList<RouteBaseInfo> getAllFuzzyRouteInfo() {
        try {
            lock.readLock().lock();
            // Snapshot of the fuzzy set, taken under the read lock like getAllRouteInfo.
            return new LinkedList<RouteBaseInfo>(fuzzyQueryRouteInfoTable);
        } finally {
            lock.readLock().unlock();
        }
    }

    public static void processAllFuzzyRouteInfo(RouteProcesser processer) {
        try {
            lock.readLock().lock();
            for (RouteBaseInfo info : fuzzyQueryRouteInfoTable) {
                // Same rule as processAllRouteInfo: the callback must not write to these tables.
                processer.process(info);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    public static void putRouteInfo(RouteBaseInfo info) {
        try {
            lock.writeLock().lock();
            // Replaces any route already stored under the same name.
            routeInfoTable.put(info.getRouteName(), info);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public static void putRouteInfos(Collection<RouteBaseInfo> infos) {
        try {
            lock.writeLock().lock();
            for (RouteBaseInfo info : infos) {
                // The whole batch is inserted under one write lock, so readers see either none of
                // it or all of it.
                routeInfoTable.put(info.getRouteName(), info);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public static void putFuzzyRouteInfos(RouteBaseInfo info) {
        try {
            lock.writeLock().lock();
            // Adds the rule to the fuzzy set and also maps it under its own name, so a request for
            // exactly the rule name is answered by findRoute.
            fuzzyQueryRouteInfoTable.add(info);
            routeInfoTable.put(info.getRouteName(), info);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public static void putFuzzyRouteInfo(
            Collection<RouteBaseInfo> infos) {
        try {
            lock.writeLock().lock();
            for (RouteBaseInfo info : infos) {
                // Batch form of the same double insert, all under one write lock.
                fuzzyQueryRouteInfoTable.add(info);
                routeInfoTable.put(info.getRouteName(), info);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Callback applied to each route by the process methods while the read lock is held.
     */
    public static interface RouteProcesser {
        public void process(RouteBaseInfo routeInfo);
    }

}
