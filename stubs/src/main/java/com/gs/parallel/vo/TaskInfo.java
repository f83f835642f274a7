package com.gs.parallel.vo;

import com.gs.parallel.template.TaskRunnable;

/**
 * Stand-in for com.gs.parallel.vo.TaskInfo (the com.gs library is served by no registry): a task
 * handed to a ParallelManager, as listed by its getTaskList().
 */
public class TaskInfo {

    private final TaskRunnable<?> taskThread;

    public TaskInfo(TaskRunnable<?> taskThread) {
        this.taskThread = taskThread;
    }

    public TaskRunnable<?> getTaskThread() {
        return taskThread;
    }
}
