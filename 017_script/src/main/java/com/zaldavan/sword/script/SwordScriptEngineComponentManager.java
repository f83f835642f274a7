/*
 * Keeps one process-wide registry of named script engines and sends ad-hoc expressions to
 * SwordFelEngine. start publishes this instance through SwordComponentRef.scriptManager so other
 * components can reach it. Registration builds engines through SwordScriptEngineCreator, and
 * lookup and removal go through the static map, so every instance of this class shares a single
 * registry.
 */
package com.zaldavan.sword.script;

import com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.hotswap.ISwordHotSwapEventListener;
import com.zaldavan.sword.kernel.base.script.ISwordScriptEngine;
import com.zaldavan.sword.kernel.base.script.ISwordScriptEngine.SCRIPT_TYPE;
import com.zaldavan.sword.kernel.base.script.ISwordScriptEngineComponentManager;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.script.engine.SwordFelEngine;
import com.zaldavan.sword.script.engine.SwordScriptEngineCreator;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class SwordScriptEngineComponentManager extends AbsSwordComponentManager implements ISwordScriptEngineComponentManager, ISwordHotSwapEventListener {

	/**
	 * A synchronized LinkedHashMap: every put, get and remove locks the map itself, the same
	 * lock the create-if-absent path holds.
	 */
	private final static Map<String, ISwordScriptEngine> engines = Collections.synchronizedMap(new LinkedHashMap<String, ISwordScriptEngine>());

	
	@Override
	public void start(Map<String, String> parameter) throws SwordBaseCheckedException {
		SwordComponentRef.scriptManager = this;
	}

	@Override
	public ISwordScriptEngine registerEngine(Class<?> clazz, String name, SCRIPT_TYPE type,boolean overwrite) throws SwordBaseCheckedException {
		ISwordScriptEngine container = engines.get(name);
		// Overwrite always builds a fresh engine and replaces any existing entry.
		if(overwrite){
			container = SwordScriptEngineCreator.create(clazz, name, type);
			engines.put(name, container);
		}else if (container == null) {
			// The first read happens without the lock. Only a miss takes the lock and checks
			// again, so two callers racing on the same name end up sharing one engine instead of
			// each compiling their own.
			synchronized (engines) {
				container = engines.get(name);
				if (container == null) {
					container = SwordScriptEngineCreator.create(clazz, name, type);
					engines.put(name, container);
				}
			}
		}
		// Without overwrite, an existing entry is returned even if its class or type differ.
		// Registering "a.js" as JAVASCRIPT and then again as PYTHON returns the JavaScript engine.
		return container;
	}

	@Override
	public void unRegisterEngine(String name) {
		// Removing a name that was never registered leaves the map unchanged.
		engines.remove(name);
	}

	@Override
	public ISwordScriptEngine find(String name) {
		// Returns null for a name that has not been registered.
		return engines.get(name);
	}

	@Override
	public Object eval(final String expression,final boolean compile,final Map<String, Object> ... contexts) throws SwordBaseCheckedException {
		// The context maps are passed through unchanged; SwordFelEngine decides how they are
		// layered.
		return SwordFelEngine.eval(expression,compile,contexts);
	}
	
	@Override
	public void startHotSwap() throws SwordBaseCheckedException {
		
	}

	

}
