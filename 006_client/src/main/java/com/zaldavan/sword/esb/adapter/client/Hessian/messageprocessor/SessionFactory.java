/*
 * Lazily created singleton that opens a reply session for a message id: it builds an entry marked
 * not yet returned and stamped with the current time, registers it in the shared pool under that
 * id, then wraps the id and entry in a StandardSession.
 */
package com.zaldavan.sword.esb.adapter.client.Hessian.messageprocessor;

import java.util.Date;

public class SessionFactory implements ISessionFactory{

	public  static SessionFactory  sessionFactory;
	
	private SessionFactory(){
		
	}
	
	public  synchronized static SessionFactory getDefaultInstance(){
		if(sessionFactory==null){
			sessionFactory = new SessionFactory();
		}
		return sessionFactory;
	}
	
	@Override
	public Hessiansession createSession(String messageIdentity)
			throws Exception {
		MessageEntry messageEntry = generateMessageEntry();
		MessageHashPool.getDefaultInstance().putMessaage(messageIdentity, messageEntry);
		Hessiansession standardSession = new StandardSession(messageIdentity,messageEntry);
		return standardSession;
	}
   
	private  MessageEntry   generateMessageEntry(){
		MessageEntry messageEntry = new MessageEntry();
		messageEntry.setReturn(false);
		messageEntry.setInitDate(new Date());
	    return  messageEntry;
	}

}
