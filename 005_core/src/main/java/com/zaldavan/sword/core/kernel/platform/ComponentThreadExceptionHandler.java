/*
 * Handles an exception that escapes a component's startup thread. Anything other than
 * SwordBaseCheckedException is wrapped in one with code 2000010006, and the result is logged with
 * the component name. The handler then prints the configured startupError message if there is one
 * and ends the JVM with status -1. Removal of the component's name from
 * SwordComponentRef.componentManagerIndexer sits in a finally block.
 */
package com.zaldavan.sword.core.kernel.platform;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>组件启动线程异常处理器</p>
 * 
 */
public class ComponentThreadExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final SwordLogUtils log=SwordLogUtils.getLogger(ComponentThreadExceptionHandler.class);
	
	private String componentName = null;
	
	public ComponentThreadExceptionHandler(String componentName) {
		this.componentName = componentName;
	}
	
	@Override
	public void uncaughtException(Thread t, Throwable ex) {
		try{
			Throwable exp=null;
			if (ex instanceof SwordBaseCheckedException){
				exp=ex;				
			}else{
				//检查异常替换成基类异常
	 	        Map<String,Object> infoParams = new HashMap<String,Object>();
	 	        infoParams.put("p0",this.componentName);
	 	        infoParams.put("p1",ex.getMessage());	        
	 	        exp=new SwordBaseCheckedException(2000010006,infoParams,ex.getCause());
	 	        exp.setStackTrace(ex.getStackTrace());
			}
			log.error("PF-00014:组件"+componentName+"启动时发生错误:",exp);
			
			failStop("true");
			
		}finally{
			// Because this is in finally, the removal also runs if wrapping or logging throws
			// before the exit is reached.
			SwordComponentRef.componentManagerIndexer.remove(this.componentName);
		}
		
	}

    /**
     * <p>强制停止服务器进程</p>
     * @param failStop 
     */
    private static void failStop(final String failStop){
        log.error("服务器启动过程中发生错误，强制停止系统！");
        printCustomMessage("startupError");
        System.exit(-1);
    }
    
    private static void printCustomMessage(String key){
	    String customStartupSuccess = SwordServerContext.getStartAndStopMessage(key);
	    // Only a non-null, non-blank message is logged, so an unset key prints nothing.
	    if(customStartupSuccess!=null && !"".equals(customStartupSuccess.trim())){
	        log.info(customStartupSuccess);
	    }
	}
}
