/*
 * Supplies the services that the scheduler tests' service jobs call under /test/core/scheduler:
 * tick counts its calls, withParams keeps the last map it received, and fail always throws. Both
 * holders are static atomics, so the test thread can read what a scheduler thread wrote.
 */
package com.zaldavan.sword.core.components.scheduler;

import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The services that the tests' service jobs call: count calls, keep the parameters received, or fail. */
@ServiceContainer("/test/core/scheduler")
public class SchedulerDemoService {

    static final AtomicInteger ticks = new AtomicInteger();

    @Service
    public void tick() {
        ticks.incrementAndGet();
    }

    static final AtomicReference<Map<String, String>> received = new AtomicReference<Map<String, String>>();

    @Service
    public void withParams(Map<String, String> params) {
        received.set(params);
    }

    @Service
    public void fail() throws SwordBaseCheckedException {
        // Uses the same code that SchedulerComponentTest's errorPaths expects for an unloadable
        // job class.
        throw new SwordBaseCheckedException(2000060001);
    }
}
