package com.zaldavan.sword.core.kernel.utils;

import com.zaldavan.sword.core.kernel.platform.component.performance.instrument.runtime.PerformanceInfo;
import com.zaldavan.sword.core.kernel.utils.SwordPerformanceUtils.SortType;

/**
 * Run by PerformanceAgentTest in a JVM started with the performance agent: outer sleeps, then calls inner; prints the
 * longest time measured for outer in milliseconds ("outer ms: N").
 */
public class NestedProbedDemo {

    /**
     * outer's measured time must include its 50 ms sleep, even though probed inner runs inside it.
     */
    public static void main(String[] args) throws InterruptedException {
        new NestedProbedDemo().outer();
        for (PerformanceInfo info : SwordPerformanceUtils.getPerformanceInfos(SortType.MaxExecuteTime))
            if (info.methodName.equals("outer"))
                System.out.println("outer ms: " + info.getMaxExecuteTime() / 1000000);
    }

    void outer() throws InterruptedException {
        Thread.sleep(50);
        inner();
    }

    void inner() {
    }
}
