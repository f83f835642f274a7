/*
 * Thread subclass whose constructors each forward to the matching Thread constructor and add no
 * behavior of their own; both engines create their worker threads as this type.
 */
package com.zaldavan.sword.kernel.platform.component.parallelComputing;

/**
 * 服务器PC线程的超类
 */
public class SwordThread extends Thread {
	public SwordThread() {
		super();
	}

	public SwordThread(Runnable target, String name) {
		super(target, name);
	}

	public SwordThread(Runnable target) {
		super(target);
	}

	public SwordThread(String name) {
		super(name);
	}

	/**
	 * As with Thread, the stack size is only a hint that the virtual machine may ignore.
	 */
	public SwordThread(ThreadGroup group, Runnable target, String name,
			long stackSize) {
		super(group, target, name, stackSize);
	}

	public SwordThread(ThreadGroup group, Runnable target, String name) {
		super(group, target, name);
	}

	public SwordThread(ThreadGroup group, Runnable target) {
		super(group, target);
	}

	public SwordThread(ThreadGroup group, String name) {
		super(group, name);
	}
}
