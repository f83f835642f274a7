package com.zaldavan.sword.core.components.scheduler;

import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;

import java.util.concurrent.atomic.AtomicInteger;

/** The service that the tests' service jobs call: counts its calls. */
@ServiceContainer("/test/core/scheduler")
public class SchedulerDemoService {

    static final AtomicInteger ticks = new AtomicInteger();

    @Service
    public void tick() {
        ticks.incrementAndGet();
    }
}
