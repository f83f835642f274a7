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

    private final static ThreadLocal<Stack<long[]>> startTimeIndex = new ThreadLocal<Stack<long[]>>() {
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
        startTimeIndex.get().push(new long[] { System.nanoTime(), SystemUtils.getCurrentThreadCpuTime(), index });
        // Pushes only while the method is still flagged, which matches the pop in end.
        if (PerformanceInfoManager.infos[index].notCollectCallRelations) {
            callStack.get().push(index);
        }
    }

    public static void end(int index) {
        Stack<long[]> starts = startTimeIndex.get();
        // Skips the starts of callees that got no end call, as when collection was switched off before they ended.
        int i = starts.size();
        while (i > 0 && starts.get(i - 1)[2] != index) {
            i--;
        }
        if (i == 0) {
            return;
        }
        long[] startTimes = starts.get(i - 1);
        starts.setSize(i - 1);
        PerformanceInfo info = PerformanceInfoManager.record(index, startTimes);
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
