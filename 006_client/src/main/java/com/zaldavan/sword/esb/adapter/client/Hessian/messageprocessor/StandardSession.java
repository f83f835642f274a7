/*
 * Waits for the reply attached to one pool entry, using the entry object as the monitor, and
 * removes the entry from the shared pool when closed.
 */
package com.zaldavan.sword.esb.adapter.client.Hessian.messageprocessor;

import com.zaldavan.sword.esb.adapter.client.exception.ESBTimeoutException;

public class StandardSession implements Hessiansession {
    /**
     * 消息的唯一标示
     */
	private  String messageIdentity;
	private  MessageEntry messageEntry;
	
	public StandardSession(String messageIdentity ,MessageEntry  messageEntry){
	   this.messageIdentity = messageIdentity;
	   this.messageEntry = messageEntry;
	}
	
	@Override
	public MessageEntry receive() throws Exception {
		   synchronized (messageEntry) {
				if(!messageEntry.isReturn()){
					messageEntry.wait();
				}
			return messageEntry;
		  }
	}

	//参照同步机制中的  限时等待的方法  实现该机制
	@Override
	public MessageEntry receive(long timeout) throws Exception {
		synchronized (messageEntry) {
			// A single wait; with a timeout of 0 the wait has no time limit. If it ends before the
			// flag is set, the check below throws the timeout exception.
			if(!messageEntry.isReturn()){
				messageEntry.wait(timeout);
			}
		    if(!messageEntry.isReturn()){
		    	 throw new ESBTimeoutException("接收返回消息超时！");
		    }
		return messageEntry;
	    }
	}

	@Override
	public void close() throws Exception {
		MessageHashPool.getDefaultInstance().consumemMessage(messageIdentity);
	}

}
