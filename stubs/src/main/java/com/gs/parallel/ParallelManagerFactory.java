package com.gs.parallel;

import com.gs.parallel.template.TaskRunnable;

/**
 * Stand-in for com.gs.parallel.ParallelManagerFactory (the com.gs library is served by no
 * registry): makes a ParallelManager with a pool of poolSize threads.
 */
public class ParallelManagerFactory {

    public static <T extends TaskRunnable<R>, R> ParallelManager<T, R> newInstance(int poolSize) {
        return new ParallelManager<T, R>(poolSize);
    }
}
