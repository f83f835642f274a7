package com.zaldavan.sword.core.kernel.utils;

import com.zaldavan.sword.core.kernel.platform.component.performance.instrument.runtime.PerformanceInfo;
import com.zaldavan.sword.core.kernel.utils.SwordPerformanceUtils.SortType;

/**
 * Run by PerformanceAgentTest in a JVM started with the performance agent: outer sleeps, then calls inner; caught throws
 * and catches an exception, then sleeps; prints the longest time measured for each in milliseconds ("outer ms: N").
 */
public class NestedProbedDemo {

    public static void main(String[] args) throws InterruptedException {
        new NestedProbedDemo().outer();
        new NestedProbedDemo().caught();
        for (PerformanceInfo info : SwordPerformanceUtils.getPerformanceInfos(SortType.MaxExecuteTime))
            if (info.methodName.equals("outer") || info.methodName.equals("caught"))
                System.out.println(info.methodName + " ms: " + info.getMaxExecuteTime() / 1000000);
    }

    void outer() throws InterruptedException {
        Thread.sleep(50);
        inner();
    }

    void inner() {
    }

    void caught() throws InterruptedException {
        try {
            throw new IllegalStateException();
        } catch (IllegalStateException e) {
            Thread.sleep(50);
        }
    }
}
