package com.zaldavan.sword.kernel.base.script;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.Map;

/**
 * 脚本引擎组件管理器
 */
public interface ISwordScriptEngineComponentManager {
	
	/**
	 * 注册脚本执行器
	 * 
	 * @param loaderClass
	 * @param scriptEngineName
	 * @throws Exception
	 */
	public ISwordScriptEngine registerEngine(Class<?> loaderClass, String scriptEngineName, ISwordScriptEngine.SCRIPT_TYPE type, boolean callByService) throws SwordBaseCheckedException;
	
	/**
	 * 注销脚本执行器
	 * 
	 * @param scriptEngineName
	 */
	public void unRegisterEngine(String scriptEngineName);
	
	/**
	 * 查找脚本执行器
	 * 
	 * @param scriptEngineName
	 */
	public ISwordScriptEngine find(String scriptEngineName);
	
	/**
	 * 执行脚本
	 * 
	 * @param scriptEngineName
	 * @param callByService - 是否由服务调用发起，服务调用与组件调用不一致，调用方式为：App.ScriptEngineName
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public Object eval(String scriptEngineName, boolean callByService, Map<String, Object>... params) throws SwordBaseCheckedException;
}
