/*
 * Runs Python through Jython. The constructor loads the script source as UTF-8 text. Each eval
 * builds a new PythonInterpreter, sets every parameter as a variable, executes the whole script,
 * and then returns a Value that reads variables back from that same interpreter. Because a new
 * interpreter is built on every call, state never carries between evals.
 */
package com.zaldavan.sword.script.engine;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.script.ISwordScriptEngine;
import com.zaldavan.sword.kernel.utils.SwordFileUtils;

import java.util.Map;
import java.util.Map.Entry;

import javax.script.ScriptEngine;

import org.python.util.PythonInterpreter;

class SwordJythonEngine implements ISwordScriptEngine {

	private final String name;
	private final String code;


	public SwordJythonEngine(String name, Class<?> clazz)throws SwordBaseCheckedException {
		super();
		this.name = name;
		this.code = SwordFileUtils.loadTxtFile(this.name, clazz, "UTF-8");
	}

	static {
		// Runs once when the class is initialised, before any instance or interpreter here is
		// created.
		System.setProperty("python.cachedir.skip", "true");
	}

	@Override
	public ISwordScriptEngine.Value eval(Map<String, Object> parameter) throws SwordBaseCheckedException {
		final PythonInterpreter engine = new PythonInterpreter();
		if(parameter != null && (!parameter.isEmpty())){
			for(Entry<String, Object> entry:parameter.entrySet()){
				engine.set(entry.getKey(), entry.getValue());
			}
		}
		
		engine.exec(code);
		
		// The returned Value keeps the interpreter alive. get() yields null because exec produces
		// no single result; callers fetch named variables instead.
		return new ISwordScriptEngine.Value(engine) {
			
			@Override
			public Object get()throws SwordBaseCheckedException {
				return null;
			}
			
			@Override
			public Object get(String name, Class<?> type) {
				return engine.get(name, type);
			}
		};
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public ScriptEngine getScriptEngine() {
		// No JSR 223 engine lies behind this class, so null is returned.
		return null;
	}

	@Override
	public SCRIPT_TYPE getType() {
		return SCRIPT_TYPE.PYTHON;
	}
}
