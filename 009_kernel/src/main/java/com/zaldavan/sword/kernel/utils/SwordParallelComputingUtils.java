/*
 * Creates parallel computing engines in one of two thread management modes, tells whether the
 * current thread is an engine thread, and looks up engines by name through the shared engine
 * manager. createPCEngine picks the implementation from the mode and passes the name, per-pool
 * thread count and expected task count to it unchanged.
 */
package com.zaldavan.sword.kernel.utils;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngine;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.component.parallelComputing.SwordThread;
import com.zaldavan.sword.kernel.platform.component.parallelComputing.SwordPCEngineThreadGroupMode;
import com.zaldavan.sword.kernel.platform.component.parallelComputing.SwordPCEngineThreadPoolMode;

/**
 * 并行计算组件辅助类，提供方便使用Sword的并行计算功能的方法
 * 
 * 并行计算引擎负责按照自定的方式对一些计算逻辑进行执行，并返回结果
 */
public class SwordParallelComputingUtils {

	/**
	 * 并行计算引擎内部线程的管理方式
	 */
	public enum ParallelComputingMode {
		ThreadGroup, ThreadPool
	}

	/**
	 * 创建一个并行计算引擎
	 * 
	 * @param engineName
	 *            计算引擎名称
	 * @param threadCountPerPool
	 *            每个线程组或线程池内的线程数
	 * @param expectedTaskCount
	 *            预期的计算逻辑任务数量
	 * @param mode
	 *            线程管理方式，null时使用ThreadGroup
	 * @return 并行计算引擎
	 * @throws SwordBaseCheckedException
	 */
	public static ISwordPCEngine createPCEngine(String engineName,
			int threadCountPerPool, int expectedTaskCount,
			ParallelComputingMode mode) throws SwordBaseCheckedException {
		ISwordPCEngine pcEngine = null;
		if (mode == null) {
			mode = ParallelComputingMode.ThreadGroup;
		}
		// Only two constants exist, so the else branch is the ThreadPool case.
		if (ParallelComputingMode.ThreadGroup.equals(mode)) {
			pcEngine = new SwordPCEngineThreadGroupMode(engineName,
					threadCountPerPool, expectedTaskCount);
		} else {
			pcEngine = new SwordPCEngineThreadPoolMode(engineName,
					threadCountPerPool, expectedTaskCount);
		}
		return pcEngine;
	}

	/**
	 * 当前线程是否是并行计算引擎的计算线程
	 * 
	 * @return true表示在并行计算中
	 */
	public static boolean isInPCEngine() {
		// Decided by thread type alone: true only when the current thread is a SwordThread or a
		// subclass of it.
		return Thread.currentThread() instanceof SwordThread;
	}

	/**
	 * 根据名称获得一个并行计算引擎
	 * 
	 * @param engineName
	 *            计算引擎名称
	 * @return 并发调用引擎
	 */
	public ISwordPCEngine findPCEngineByName(String engineName) {
		// Delegates to the shared pcEngineManager reference. Unlike the other members this method
		// is not static, so it is called on an instance.
		return SwordComponentRef.pcEngineManager
				.findPCEngineByName(engineName);
	}
}
