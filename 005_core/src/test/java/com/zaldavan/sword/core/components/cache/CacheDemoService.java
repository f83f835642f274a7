package com.zaldavan.sword.core.components.cache;

import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.utils.SwordCacheUtils;

import java.util.concurrent.atomic.AtomicInteger;

/** A value read through the cache, loaded by a service on a miss (getWithCallBack needs the service call's lock manager). */
@ServiceContainer("/test/core/cache")
public class CacheDemoService {

    /**
     * Static so the test can read how often the loader ran. It is never reset, so it counts across
     * the whole JVM.
     */
    static final AtomicInteger loads = new AtomicInteger();

    /** The cached value of key, loaded by /test/core/cache/load when the cache misses. */
    @Service
    public String cached(String key) {
        // With no pool name the value lands in this module's pool, and the load service runs only
        // on a miss.
        return SwordCacheUtils.getWithCallBack(key, "/test/core/cache/load", String.class);
    }

    /** The loader: counts its calls. */
    @Service
    public String load() {
        return "loaded-" + loads.incrementAndGet();
    }
}
