/*
 * JavaScript variant whose single ScriptEngine, found by the name "javascript", is static and
 * shared by every instance. Because it is static, it already exists when the superclass
 * constructor calls getScriptEngine.
 */
package com.zaldavan.sword.script.engine;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.script.ISwordScriptEngine;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

class SwordJavascriptEngine extends AbsJDKScriptEngine {

	private static final ScriptEngine engine = new ScriptEngineManager().getEngineByName("javascript");

	public SwordJavascriptEngine(String name, Class<?> clazz) throws SwordBaseCheckedException{
		super(name, clazz);
	}

	@Override
	public ScriptEngine getScriptEngine() {
		return engine;
	}
	
	@Override
	public ISwordScriptEngine.SCRIPT_TYPE getType() {
		return ISwordScriptEngine.SCRIPT_TYPE.JAVASCRIPT;
	}
}
