package com.gs.parallel.template;

/**
 * Stand-in for com.gs.parallel.template.TaskRunnable (the com.gs library is served by no registry):
 * a task of a ParallelManager pool. Run by the pool, it calls execute(data); the task reports its
 * progress by setting its state (a Thread.State name, NEW until it does).
 */
public abstract class TaskRunnable<T> implements Runnable {

    /** the task's input, handed to execute */
    protected Object data;

    private volatile String state = Thread.State.NEW.name();

    public abstract T execute(Object data);

    @Override
    public void run() {
        execute(data);
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
