package com.zaldavan.sword.core.kernel.platform.component.performance.instrument.runtime;

import com.zaldavan.sword.core.kernel.platform.component.utils.SystemUtils;

import java.util.Stack;

/**
 * 性能探测
 * @ClassName: PerformanceProber 
 * @Description: 性能探测
 *
 */
public class PerformanceProber {

    private final static ThreadLocal<long[]> startTimeIndex = new ThreadLocal<long[]>();
    private final static ThreadLocal<Stack<long[]>> savedStartTimes = new ThreadLocal<Stack<long[]>>() {
        protected Stack<long[]> initialValue() {
            return new Stack<long[]>();
        }
    };
    private final static ThreadLocal<Stack<Integer>> callStack = new ThreadLocal<Stack<Integer>>() {
        protected Stack<Integer> initialValue() {
            return new Stack<Integer>();
        }
    };

    /**
     * Must be paired with end(index) on the same thread, because the start times are kept per
     * thread.
     */
    public final static void start(int index) {
        savedStartTimes.get().push(startTimeIndex.get());
        startTimeIndex.set(new long[] { System.nanoTime(), SystemUtils.getCurrentThreadCpuTime(), index });
        // Pushes only while the method is still flagged, which matches the pop in end.
        if (PerformanceInfoManager.infos[index].notCollectCallRelations) {
            callStack.get().push(index);
        }
    }

    public static void end(int index) {
        long[] startTimes = startTimeIndex.get();
        Stack<long[]> saved = savedStartTimes.get();
        // Skips the starts of callees that were left by an exception and so got no end call.
        int i = saved.size();
        while ((startTimes == null || startTimes[2] != index) && i > 0) {
            startTimes = saved.get(--i);
        }
        if (startTimes == null || startTimes[2] != index) {
            return;
        }
        saved.setSize(i);
        PerformanceInfo info = PerformanceInfoManager.record(index, startTimes);
        startTimeIndex.set(saved.isEmpty() ? null : saved.pop());
        Stack<Integer> stack = callStack.get();
        if (stack.isEmpty() || stack.peek() != index) {
            return;
        }
        // Pops this method's own entry; the entry below it, if any, is the caller.
        stack.pop();
        if (!stack.isEmpty()) {
            int parent = stack.peek();
            PerformanceInfoManager.infos[parent].recordCallRelations(index);
        }
        // Clearing the flag after the first completed call stops later calls of this method from
        // being pushed onto the stack.
        info.notCollectCallRelations = false;
    }

}
