package com.zaldavan.sword.core.kernel.base.parallelComputing;

/**
 * 并行计算引擎应用层接口
 *
 */
public interface ISwordPCEngineManager {

	/**
	 * 注册指定名称的并行计算引擎
	 * 
	 * @param engineName
	 * @param pcEngine
	 */
	void registerPCEngine(String engineName, ISwordPCEngine pcEngine);

	/**
	 * 注销指定名称的并行计算引擎
	 * 
	 * @param engineName
	 */
	void unRegisterPCEngine(String engineName);

	/**
	 * 查找指定名称的并行计算引擎
	 * 
	 * @param engineName
	 */
	ISwordPCEngine findPCEngineByName(String engineName);

}
