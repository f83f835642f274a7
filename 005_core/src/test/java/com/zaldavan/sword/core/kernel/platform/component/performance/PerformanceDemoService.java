package com.zaldavan.sword.core.kernel.platform.component.performance;

import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;

/** Services that the performance monitor measures: a slow one calling a fast one, and a fast one. */
@ServiceContainer("/test/core/performance")
public class PerformanceDemoService {

    /**
     * Calls fast through the service layer, so the monitor records fast as a child of slow. The
     * result is always "inner".
     */
    @Service
    public String slow(Integer millis) throws SwordBaseCheckedException, InterruptedException {
        Thread.sleep(millis);
        return SwordServiceUtils.callService("/test/core/performance/fast", "inner");
    }

    @Service
    public String fast(String text) {
        return text;
    }
}
