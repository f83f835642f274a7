/*
 * Defines a named script engine of one SCRIPT_TYPE that wraps a javax.script ScriptEngine and runs
 * with a parameter map. Each run returns a Value holding the raw result.
 */
package com.zaldavan.sword.kernel.base.script;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.Map;

import javax.script.ScriptEngine;

/**
 * 脚本引擎接口，不同类型的引擎对应不同类型的脚本，如javascript,python
 */
public interface ISwordScriptEngine {
	
	/**
	 * 脚本引擎类型
	 */
	public static enum SCRIPT_TYPE{
		JAVASCRIPT,		//Javascript脚本执行器
		PYTHON,			//Python脚本执行器
	}
	
	/**
	 * 执行脚本后的返回值
	 */
	public static class Value{
		
		/**结果*/
		protected final Object value;
		
		public Value(Object value){
			this.value = value;
		}
		
		/**
		 * 执行结果
		 * @return
		 */
		public Object get() throws SwordBaseCheckedException{
			return this.value;
		}
		
		/**
		 * 执行结果
		 * @return
		 */
		public Object get(String propName, Class<?> returnType) throws SwordBaseCheckedException{
			// The base version ignores both the property name and the type and returns the whole
			// result; a subclass may override it to pick out a property.
			return this.get();
		}
	}
	
	/**
	 * 脚本引擎
	 */
	public ScriptEngine getScriptEngine();
	
	/**
	 * 脚本引擎名称
	 * 
	 * @return
	 */
	public String getName();
	
	/**
	 * 脚本类型
	 * 
	 * @return
	 */
	public SCRIPT_TYPE getType();
	
	/**
	 * 执行脚本
	 * 
	 * @param params
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public Value eval(Map<String, Object> params) throws SwordBaseCheckedException;
}
