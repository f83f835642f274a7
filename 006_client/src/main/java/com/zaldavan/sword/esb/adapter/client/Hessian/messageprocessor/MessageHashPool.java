/*
 * Keeps the process-wide table of pending replies, mapping each correlation id to its MessageEntry
 * until a session removes it. One instance is built during class initialization, and its
 * constructor starts a timer that runs the stored handler policy immediately and then every 30
 * seconds. Entries are added with putMessaage, looked up with getMessage and removed with
 * consumemMessage.
 */
package com.zaldavan.sword.esb.adapter.client.Hessian.messageprocessor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide map from correlation id to pending reply slot; a synchronized map, so single
 * calls are safe from several threads.
 */
public class MessageHashPool {
	
	public  static String cacheDataInMemory = "M";//数据暂时存放在内存中
	public  static String persistenceDataToDisk = "D";//数据暂时存放在磁盘中
    /**
     * Assigned during class initialization by calling getDefaultInstance, so the pool and its
     * timer exist as soon as the class is first used.
     */
    public  static  MessageHashPool  messageHashPool =    getDefaultInstance();
	
    /**
     * 接受报文的有效时间
     */
	private  int  messageValidTime;
	
	
	/**
	 * 数据的存放策略
	 */
	private  String   messageCachePolicy;
    
	
	private ImessageHandlerPolicy messageHandlerPolicy;
	
	/**
	 *  Map的格式 :<correlationId,接收的报文>
	 */                    
	private  Map<String,  MessageEntry> messageHash = Collections.synchronizedMap(new HashMap<String, MessageEntry>());
	
	private MessageHashPool(){
		resouceMonitor();
	}
	
	/**
	 * 添加 一条消息的添加
	 * @param correlationId  核心报文的交易流水与HTTP消息的对应标识
	 * @param messageEntry   消息的实体
	 */
	public void putMessaage(String correlationId , MessageEntry messageEntry){
		// Every put replaces the stored policy with a new handler whose body is empty, so the
		// periodic task runs nothing.
		messageHandlerPolicy = new ImessageHandlerPolicy() {  
			  
			@Override  
			public void messageHandler() throws Exception {  
		
			}  
		};  
		messageHash.put(correlationId, messageEntry);
	}
	
	public MessageEntry getMessage(String  correlationId){
		return messageHash.get(correlationId);
	}
    
	public int getMessageValidTime() {
		return messageValidTime;
	}

	public void setMessageValidTime(int messageValidTime) {
		this.messageValidTime = messageValidTime;
	}

	public String getMessageCachePolicy() {
		return messageCachePolicy;
	}

	public void setMessageCachePolicy(String messageCachePolicy) {
		this.messageCachePolicy = messageCachePolicy;
	}

	
	/**
	 * 消费消息
	 * @param messageIdentity
	 * @return
	 */
    public MessageEntry consumemMessage(String messageIdentity){
	      	// Returns null if no entry is stored under the id, including on a second call for the
	      	// same id.
	      	return messageHash.remove(messageIdentity);
    }

    
    
    public synchronized static MessageHashPool getDefaultInstance(){
		if(messageHashPool == null){
			messageHashPool = new MessageHashPool();
		}
		return messageHashPool;
    }
    
    
    private void resouceMonitor(){
		new Timer().schedule(new TimerTask(){
	        @Override
	        public void run() {
		        	try {
		        		// The policy stays null until the first put, and the first timer run
		        		// happens right at construction.
		        		if(messageHandlerPolicy!=null){
		        		     messageHandlerPolicy.messageHandler();
		        		}
					} catch (Exception e) {
					    e.printStackTrace();
					}
	        }
	    }, 0, 30000); 
		
	}
    
}
