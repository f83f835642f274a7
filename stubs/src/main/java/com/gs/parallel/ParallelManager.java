package com.gs.parallel;

import com.gs.parallel.template.TaskRunnable;
import com.gs.parallel.vo.TaskInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for com.gs.parallel.ParallelManager (the com.gs library is served by no registry): a
 * fixed pool of threads running TaskRunnable tasks (R: the tasks' result type). getTaskList() is
 * the live list of the tasks handed in; callers remove finished ones from it.
 */
public class ParallelManager<T extends TaskRunnable<R>, R> {

    private final ExecutorService pool;

    private final List<TaskInfo> taskList = new CopyOnWriteArrayList<TaskInfo>();

    ParallelManager(int poolSize) {
        pool = Executors.newFixedThreadPool(poolSize);
    }

    public void addTaskAndExecute(T task) {
        taskList.add(new TaskInfo(task));
        pool.execute(task);
    }

    public List<TaskInfo> getTaskList() {
        return taskList;
    }

    /** true once the manager is shut down */
    public boolean isExit() {
        return pool.isShutdown();
    }

    /** takes no more tasks; the running ones end */
    public void shutdownManager() {
        pool.shutdown();
    }
}
