/*
 * Creates parallel-computing engines in one of two modes and answers questions about the current
 * session and registered engines. createPCEngine picks the engine class from the mode,
 * isInPCEngine reads the current SwordSession, and findPCEngineByName looks an engine up through
 * SwordComponentRef.pcEngineManager.
 */
package com.zaldavan.sword.core.kernel.utils;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.parallelComputing.ISwordPCEngine;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.platform.component.parallelComputing.SwordPCEngineThreadGroupMode;
import com.zaldavan.sword.core.kernel.platform.component.parallelComputing.SwordPCEngineThreadPoolMode;

/**
 * 并行计算工具类
 *
 */
public class SwordParallelComputingUtils {
	/**
	 * Selects which engine class createPCEngine builds.
	 */
	public enum ParallelComputingMode {
		/**
		 * 线程组模式
		 */
		ThreadGroup, 
		/**
		 * 线程池模式
		 */
		ThreadPool
	}
	
	/**
	 * 创建PC引擎，未指定模式时使用线程组模式
	 * @param name：指定并行计算名称
	 * @param maxThreads：指定并行计算线程数目
	 * @param workload：指定并行计算工作量
	 * @param mode：指定并行计算模式
	 * @return ISwordPCEngine：PC引擎创建实例
	 * @throws SwordBaseCheckedException
	 */
	public static ISwordPCEngine createPCEngine(String name, int maxThreads, int workload, ParallelComputingMode mode) throws SwordBaseCheckedException {
		ISwordPCEngine engine = null;
		
		// A null mode is replaced by ThreadGroup before the comparison.
		if(mode == null) {
			mode = ParallelComputingMode.ThreadGroup;
		}
		
		// Any mode other than ThreadGroup, which is only ThreadPool, builds a
		// SwordPCEngineThreadPoolMode.
		if(ParallelComputingMode.ThreadGroup.equals(mode)) {
			engine = new SwordPCEngineThreadGroupMode(name, maxThreads, workload);
		} else {
			engine = new SwordPCEngineThreadPoolMode(name, maxThreads, workload);
		}
		
		return engine;
	}
	
	/**
	 * 是否在并行计算中
	 * @return boolean：是否在并行计算中，true-在并行计算中，false-不在并行计算中
	 */
	public static boolean isInPCEngine() {
		// The answer reflects the session bound to the calling thread by SwordServerContext.
		return SwordServerContext.getSession().isInPCEngine();
	}
	
	/**
	 * 通过名称查询PCEngine
	 * @param name
	 * @return ISwordPCEngine：PCEngine实例
	 */
	public ISwordPCEngine findPCEngineByName(String name) {
		// This is an instance method, so it needs a SwordParallelComputingUtils object, unlike the
		// static members.
		return SwordComponentRef.pcEngineManager.findPCEngineByName(name);
	}
}
