/*
 * Exposes seven request services under the container "collectionService", each tied to one
 * CollectionItemEnum constant. Every method follows the same three steps: it builds a response
 * from the incoming request, obtains the collection item for its constant from
 * CollectionItemFactory, and runs that item's collectAndAlarm. None of these methods puts a model
 * on the response, so whatever collectAndAlarm gathers or raises does not come back to the caller
 * here.
 */
package com.zaldavan.sword.monitor.runtime.service;

import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.monitor.collectionConfig.CollectionItemEnum;
import com.zaldavan.sword.monitor.runtime.item.AbsCollectionItem;
import com.zaldavan.sword.monitor.runtime.item.CollectionItemFactory;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

/**
 * 监控采集功能服务
 */
@ServiceContainer("collectionService")
public class CollectService {
    private static final SwordLogUtils logger = SwordLogUtils.getLogger(CollectService.class);

    /**
     * cpu占有率
     */
    @Service("collectCpuRatio")
    public ISwordResponse collectCpuRatio(ISwordRequest req) {
        // The response is created before collecting, but it only reaches the caller if
        // collectAndAlarm returns normally. If collectAndAlarm throws, the exception leaves the
        // method and this response is discarded.
        ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
        // The factory chooses the concrete item from the enum constant. This constant is the only
        // thing that separates one collect method from another.
        AbsCollectionItem alarmItem = CollectionItemFactory.generateCollectionItem(CollectionItemEnum.CPU);
        // Runs synchronously inside the request, so the caller waits for both collection and alarm
        // handling to finish.
        alarmItem.collectAndAlarm(); // 采集、报警
        return res;
    }

    /**
     * 内存占有率
     */
    @Service("collectMemoryRatio")
    public ISwordResponse collectMemoryRatio(ISwordRequest req) {
        ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
        AbsCollectionItem alarmItem = CollectionItemFactory.generateCollectionItem(CollectionItemEnum.MEMORY);
        alarmItem.collectAndAlarm(); // 采集、报警
        return res;
    }

    /**
     * 服务器当前响应用户的web线程数
     */
    @Service("collectCurrentWebThreadsRatio")
    public ISwordResponse collectCurrentWebThreadsRatio(ISwordRequest req) {
        ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
        // Same pattern as the CPU method, keyed by CURRENT_WEB_THREADS. To add a new metric, add a
        // constant and a method shaped like this one.
        AbsCollectionItem alarmItem = CollectionItemFactory.generateCollectionItem(CollectionItemEnum.CURRENT_WEB_THREADS);
        alarmItem.collectAndAlarm(); // 采集、报警
        return res;
    }

    /**
     * WEB服务器线程池中繁忙的web线程数
     */
    @Service("collectBusyWebThreadsRatio")
    public ISwordResponse collectBusyWebThreadsRatio(ISwordRequest req) {
        ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
        // Uses BUSY_WEB_THREADS rather than CURRENT_WEB_THREADS. The two constants are separate
        // items even though both are about web threads.
        AbsCollectionItem alarmItem = CollectionItemFactory.generateCollectionItem(CollectionItemEnum.BUSY_WEB_THREADS);
        alarmItem.collectAndAlarm(); // 采集、报警
        return res;
    }

    /**
     * HTTP出错数
     */
    @Service("collectHttpErrorCountRatio")
    public ISwordResponse collectHttpErrorCountRatio(ISwordRequest req) {
        ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
        AbsCollectionItem alarmItem = CollectionItemFactory.generateCollectionItem(CollectionItemEnum.HTTP_ERROR_COUNT);
        alarmItem.collectAndAlarm(); // 采集、报警
        return res;
    }

    /**
     * 数据库连接数
     */
    @Service("collectPersisstenceConnectCountRatio")
    public ISwordResponse collectPersisstenceConnectCountRatio(ISwordRequest req) {
        ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
        // The constant PERSISSTENCE_CONNECT_COUNT and the service name
        // collectPersisstenceConnectCountRatio are spelled as they stand. Callers address the
        // service by that exact name.
        AbsCollectionItem alarmItem = CollectionItemFactory.generateCollectionItem(CollectionItemEnum.PERSISSTENCE_CONNECT_COUNT);
        alarmItem.collectAndAlarm(); // 采集、报警
        return res;
    }

    /**
     * 二级缓存
     */
    @Service("collectSecondCacheRatio")
    public ISwordResponse collectSecondCacheRatio(ISwordRequest req) {
        ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
        // The last of the seven metrics. The enum constant here is SECOND_CACHE, with no COUNT or
        // RATIO suffix.
        AbsCollectionItem alarmItem = CollectionItemFactory.generateCollectionItem(CollectionItemEnum.SECOND_CACHE);
        alarmItem.collectAndAlarm(); // 采集、报警
        return res;
    }


}
