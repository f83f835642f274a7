/*
 * Starts one component manager on its own thread and passes it the given parameter map. If start
 * throws, the error is turned into a SwordBaseCheckedException, logged, and rethrown as a
 * RuntimeException. The component's name is then removed from the shared componentManagerIndexer,
 * while a successful start leaves the index untouched.
 */
package com.zaldavan.sword.core.kernel.platform;

import com.zaldavan.sword.core.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>组件启动线程</p>
 * 
 */
public class ComponentThread extends Thread {
	
	private static final SwordLogUtils log=SwordLogUtils.getLogger(ComponentThread.class);
	
	private AbsSwordComponentManager component = null;
	
	private String name = null;
	
	private Map<String, String> parameter=null;
	
	public ComponentThread(AbsSwordComponentManager component,Map<String, String> parameter) {
		super();
		this.component = component;
		this.parameter = parameter;
		// The name is read once here and serves both in the messages and as the index key removed
		// on failure.
		this.name = component.getName();
	}
	
	@Override
	public void run() {
		try{
			this.component.start(this.parameter);
		}catch(Exception ex){
			try{
				Exception exp=null;
				if (ex instanceof SwordBaseCheckedException){
					exp=ex;				
				}else{
					//检查异常替换成基类异常
		 	        Map<String,Object> infoParams = new HashMap<String,Object>();
		 	        infoParams.put("p0",this.name);
		 	        infoParams.put("p1",ex.getMessage());	        
		 	        // Code 2000010006 gets the component name as p0 and the original message as
		 	        // p1, and the original stack trace is copied onto the wrapper.
		 	        exp=new SwordBaseCheckedException(2000010006,infoParams,ex.getCause());
		 	        exp.setStackTrace(ex.getStackTrace());
				}
				//日志记录
				log.error("PF-00014:组件"+name+"启动时发生错误:",exp);
				//重新抛出异常
				throw new RuntimeException("独立线程启动组件："+this.name+"异常",exp);
			}finally{
				SwordComponentRef.componentManagerIndexer.remove(this.name);
			}
		}
	}

}
