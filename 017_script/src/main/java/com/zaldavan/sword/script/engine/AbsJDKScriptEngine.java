/*
 * Base class for engines backed by a JSR 223 ScriptEngine. The constructor reads the named
 * resource as UTF-8 and compiles it once, and each eval runs that compiled script. The constructor
 * calls getScriptEngine before any subclass field is initialised, so that method must not depend
 * on instance state; a static field works.
 */
package com.zaldavan.sword.script.engine;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.script.ISwordScriptEngine;
import com.zaldavan.sword.kernel.utils.SwordFileUtils;

import java.util.Map;
import java.util.Map.Entry;

import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

abstract class AbsJDKScriptEngine implements ISwordScriptEngine{
	private final String name;
	private final CompiledScript function;
	public AbsJDKScriptEngine(String name, Class<?> clazz) throws SwordBaseCheckedException{
		try {
			this.name = name;
			// The name doubles as the resource path. An engine that does not implement Compilable
			// fails here with a ClassCastException.
			this.function = ((Compilable) this.getScriptEngine()).compile(SwordFileUtils.getInputStreamReader(this.name, clazz, "UTF-8"));
		} catch (ScriptException ex) {
			throw new SwordBaseCheckedException("DS-00002:编译脚本文件"+name+"时发生错误", ex);
		}
	}
	
	public abstract ScriptEngine getScriptEngine();
	
	@Override
	public Value eval(Map<String, Object> parameter) throws SwordBaseCheckedException {
		Bindings bindings = null;
		Object result = null;
		// A null or empty map skips bindings, and the script runs against the engine's default
		// context. Otherwise each call gets fresh bindings, so values from one call do not carry
		// into the next.
		if(parameter != null && (!parameter.isEmpty())){
			bindings = this.getScriptEngine().createBindings();
			for(Entry<String, Object> entry:parameter.entrySet()){
				bindings.put(entry.getKey(), entry.getValue());
			}
		}
		try {
			if(bindings!=null){
				result = this.function.eval(bindings);
			}else{
				result = this.function.eval();
			}
		} catch (ScriptException ex) {
			throw new SwordBaseCheckedException("DS-00003:执行脚本"+name+"时发生错误", ex);
		}
		return new Value(result);
	}
	
	public final String getName() {
		return name;
	}
}
