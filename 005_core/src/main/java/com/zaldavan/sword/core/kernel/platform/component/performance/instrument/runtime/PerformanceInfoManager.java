/*
 * Holds the table of per-method statistics, indexed by the number handed out when a method is
 * registered. init must run first to create the table. index appends entries and grows the array,
 * and record turns start times into elapsed times for an entry. sort and clearAll work only on the
 * first count entries.
 */
package com.zaldavan.sword.core.kernel.platform.component.performance.instrument.runtime;

import com.zaldavan.sword.core.kernel.platform.component.performance.instrument.sort.AbstractSorter;
import com.zaldavan.sword.core.kernel.platform.component.utils.SystemUtils;

import java.util.Arrays;

/**
 * 
 * 性能信息管理器
 * @ClassName: PerformanceInfoManager 
 * @Description: 性能信息管理器
 *
 */
public class PerformanceInfoManager {
    static PerformanceInfo[] infos;
    private static int count = 0;
    private static long version = 0L;
    public static volatile boolean doCollect = true;
    private static boolean collectCallRelations = false;

    public synchronized static void init(boolean ccr) {
        infos = new PerformanceInfo[100];
        collectCallRelations = ccr;
    }

    public synchronized static PerformanceInfo index(String className, String methodName, String desc) {
        PerformanceInfo info = new PerformanceInfo(count, className, methodName, desc, collectCallRelations);
        if (count >= infos.length) {
            // Grows by a tenth when full, for example from 100 to 110 slots.
            PerformanceInfo[] tmp = new PerformanceInfo[(int) (count * 1.1)];
            System.arraycopy(infos, 0, tmp, 0, count);
            infos = tmp;
        }
        infos[count] = info;
        count += 1;
        return info;
    }

    /**
     * startTime holds {wall nanoTime, thread CPU time} as stored by the prober's start; both
     * differences are cast to int nanoseconds, capped at Integer.MAX_VALUE.
     */
    public static PerformanceInfo record(int index, long[] startTime) {
        PerformanceInfo info = infos[index];
        // Both differences are capped before the cast, so a very long call does not wrap to a
        // negative int.
        int executeCpuTime = (int) Math.min(SystemUtils.getCurrentThreadCpuTime() - startTime[1], Integer.MAX_VALUE);
        int executeTime = (int) Math.min(System.nanoTime() - startTime[0], Integer.MAX_VALUE);
        info.record(executeTime, executeCpuTime);

        // Each record bumps the version, so readers can tell the data changed since they last
        // looked.
        version = System.nanoTime();
        return info;
    }

    public static PerformanceInfo[] sort(AbstractSorter sorter) {
        // Sorts a copy, so the indexes in the table stay fixed.
        PerformanceInfo[] tmp = new PerformanceInfo[count];
        System.arraycopy(infos, 0, tmp, 0, count);
        Arrays.sort(tmp, sorter);
        return tmp;
    }

    public static int count() {
        return count;
    }

    public static long getVersion() {
        return version;
    }

    public static void clearAll() {
        for (int i = 0; i < count; i++) {
            infos[i].clear();
        }
    }
}
