/*
 * Evaluates a Fel expression on a new FelEngineImpl built for each call, so nothing persists
 * between calls. The first context map is written into the engine's own context. Each further map
 * adds a ContextChain level wrapping what was built so far; three maps give chain(chain(base, m1),
 * m2). With compile set, SwordFelCompiler is installed and the expression is compiled against that
 * context before being run.
 */
package com.zaldavan.sword.script.engine;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.greenpineyu.fel.Expression;
import com.greenpineyu.fel.FelEngineImpl;
import com.greenpineyu.fel.context.ContextChain;
import com.greenpineyu.fel.context.FelContext;
import com.greenpineyu.fel.context.MapContext;

import java.util.Map;
import java.util.Map.Entry;

public class SwordFelEngine {
	
	public static Object eval(final String expression,final boolean compile,final Map<String, Object> ... contexts) throws SwordBaseCheckedException{
		
		FelEngineImpl impl = new FelEngineImpl();
		
		if(contexts==null||contexts.length==0){
			return impl.eval(expression);
		}else{
			FelContext context = impl.getContext();
			for(Entry<String, Object> entry : contexts[0].entrySet()){
				context.set(entry.getKey(),entry.getValue());
			}
			if(contexts.length>1){
				for(int i=1;i<contexts.length;i++){
					context = new ContextChain(context,new MapContext());
					for(Entry<String, Object> entry : contexts[i].entrySet()){
						context.set(entry.getKey(),entry.getValue());
					}
				}
			}
			if(compile){
				impl.getCompiler().setComplier(new SwordFelCompiler());
				Expression exp = impl.compile(expression, context);
				return exp.eval(context);
			}else{
				return impl.eval(expression, context);
			}
		}
		
	}
	
}
