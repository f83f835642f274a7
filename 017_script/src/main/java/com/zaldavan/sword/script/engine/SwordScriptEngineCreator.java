/*
 * Maps a SCRIPT_TYPE to its engine class: JAVASCRIPT to SwordJavascriptEngine and PYTHON to
 * SwordJythonEngine. Any other value, including null, throws DS-00001. The engine constructors
 * load the script, and compile it for JavaScript, so load and compile errors surface at
 * registration rather than at eval.
 */
package com.zaldavan.sword.script.engine;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.script.ISwordScriptEngine;
import com.zaldavan.sword.kernel.base.script.ISwordScriptEngine.SCRIPT_TYPE;

public class SwordScriptEngineCreator {

	public static ISwordScriptEngine create(Class<?> clazz,String name,SCRIPT_TYPE type) throws SwordBaseCheckedException{
		ISwordScriptEngine engine = null;
		if(type==SCRIPT_TYPE.JAVASCRIPT){
			engine = new SwordJavascriptEngine(name, clazz);
		}else if(type==SCRIPT_TYPE.PYTHON){
			engine = new SwordJythonEngine(name, clazz);
		}else{
			throw new SwordBaseCheckedException("DS-00001:不支持类型为"+type+"的脚本语言引擎");
		}
		return engine;
	}
	
	
}
