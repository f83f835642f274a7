/*
 * Keeps one process-wide list of IMQMessageFlowLogHandler callbacks. The static field is filled by
 * getInstance when the class loads, so later calls return that same object.
 * registerMessageHandlerRegister appends to the public list without checking for duplicates.
 */
package com.zaldavan.sword.esb.adapter.client.ibmmq.esbmq;

import java.util.ArrayList;
import java.util.List;

public class MQMessageFlowLogHandlerRegister {
	private  static MQMessageFlowLogHandlerRegister messageLogHandler = MQMessageFlowLogHandlerRegister.getInstance();
	public  List<IMQMessageFlowLogHandler> handlers = new ArrayList<IMQMessageFlowLogHandler>();
	public void registerMessageHandlerRegister(IMQMessageFlowLogHandler handler) throws Exception{
		handlers.add(handler);
	}
	public static synchronized MQMessageFlowLogHandlerRegister getInstance(){
		if(messageLogHandler==null){
			messageLogHandler = new MQMessageFlowLogHandlerRegister();
		}
		return messageLogHandler;
	}

}
