/*
 * Base class for worker threads that run under the session of the thread that created them. The
 * caller calls mergeCallThreadSession before start. run then installs that session, or a new
 * SwordSession built from it, in SwordServerContext, and afterwards calls doWork. Subclasses
 * override doWork for their own work and processException for their own error handling. A
 * description can be set so that toString shows what the thread is working on.
 */
package com.zaldavan.sword.core.kernel.platform.component.parallelComputing;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.platform.SwordSession;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

/**
 * 服务器并行计算线程的超类：在调用线程的会话下执行工作
 */
public class SwordThread extends Thread {

	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordThread.class);

	/** 调用线程的会话 */
	private SwordSession callThreadSession;

	/** true时与调用线程共用会话，false时使用会话的副本 */
	private boolean mergeSession;

	/** 当前处理的工作内容描述 */
	private volatile Object description;

	/**
	 * @param target 线程执行的任务
	 * @param daemon 是否为守护线程
	 */
	public SwordThread(Runnable target, boolean daemon) {
		super(target);
		setDaemon(daemon);
	}

	/**
	 * @param group 线程组
	 * @param name 线程名
	 * @param daemon 是否为守护线程
	 */
	public SwordThread(ThreadGroup group, String name, boolean daemon) {
		super(group, name);
		setDaemon(daemon);
	}

	/**
	 * 设置当前处理的工作内容描述
	 */
	public void setDescription(Object description) {
		this.description = description;
	}

	/**
	 * 线程启动前设置本线程使用的调用线程会话
	 * 
	 * @param session 调用线程的会话
	 * @param merge true时与调用线程共用会话，false时使用会话的副本
	 */
	public void mergeCallThreadSession(SwordSession session, boolean merge) {
		this.callThreadSession = session;
		this.mergeSession = merge;
	}

	@Override
	public void run() {
		// Installing the session before doWork means that every service call made from doWork sees
		// the caller's session. If no session was given, no session is installed.
		if (callThreadSession != null)
			SwordServerContext.indexSession(mergeSession ? callThreadSession : new SwordSession(callThreadSession));
		try {
			doWork();
		} catch (SwordBaseCheckedException ex) {
			// Only SwordBaseCheckedException reaches processException; unchecked exceptions leave
			// run and end the thread.
			processException(ex);
		}
	}

	/**
	 * 线程的工作，默认执行构造时传入的任务
	 */
	public Object doWork() throws SwordBaseCheckedException {
		// Thread.run executes the Runnable given to the first constructor. A thread built with the
		// group-and-name constructor has no target, so this does nothing unless a subclass
		// overrides doWork.
		super.run();
		return null;
	}

	/**
	 * 处理doWork抛出的异常，默认记录日志
	 */
	public void processException(SwordBaseCheckedException exception) {
		log.error(exception);
	}

	@Override
	public String toString() {
		// For example, with description "order 42" this gives Thread's usual text followed by
		// "[order 42]".
		return description == null ? super.toString() : super.toString() + "[" + description + "]";
	}
}
