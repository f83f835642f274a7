package com.zaldavan.sword.core.kernel.utils;

import com.zaldavan.sword.core.kernel.platform.component.performance.instrument.runtime.PerformanceInfo;
import com.zaldavan.sword.core.kernel.utils.SwordPerformanceUtils.SortType;

/**
 * Run by PerformanceAgentTest in a JVM started with the performance agent: calls a slow and a fast method, then prints
 * each top list of the probed methods ("type: method/calls ...").
 */
public class ProbedDemo {

    public static void main(String[] args) throws InterruptedException {
        ProbedDemo demo = new ProbedDemo();
        // 3 slow and 100 fast calls give counts that differ, so each sort order shows.
        for (int i = 0; i < 3; i++)
            demo.slow();
        for (int i = 0; i < 100; i++)
            demo.fast(i);
        // Printed while main is still running, so main's count is 0.
        for (SortType type : SortType.values()) {
            StringBuilder line = new StringBuilder(type.name()).append(':');
            for (PerformanceInfo info : SwordPerformanceUtils.getPerformanceInfos(type))
                line.append(' ').append(info.methodName).append('/').append(info.getExecuteCount());
            System.out.println(line);
        }
    }

    void slow() throws InterruptedException {
        Thread.sleep(50);
    }

    int fast(int i) {
        return i * 2;
    }
}
