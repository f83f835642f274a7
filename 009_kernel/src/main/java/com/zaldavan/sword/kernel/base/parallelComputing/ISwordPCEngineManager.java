package com.zaldavan.sword.kernel.base.parallelComputing;

/**
 * 
 * 多线程计算引擎管理器定义。
 * 负责各种命名的计算引擎的注册、注销、查询服务
 */

public interface ISwordPCEngineManager {
	
	/**
	 * 注册一个计算引擎实例
	 * @param name 实例名称 
	 * @param engine 实例化计算引擎
	 */
	public void registerPCEngine(String name,ISwordPCEngine engine);
	
	/**
	 * 注销一个计算引擎实例
	 * @param name 计算引擎实例名称
	 */
	public void unRegisterPCEngine(String name);
	
	/**
	 * 查找一个计算引擎实例
	 * @param name 计算引擎实例名称
	 * @return
	 */
	public ISwordPCEngine findPCEngineByName(String name);
}
