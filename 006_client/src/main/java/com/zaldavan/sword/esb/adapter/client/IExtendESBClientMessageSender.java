/*
 * Extends the basic sender with a send that takes a pool MessageEntry and yields a return message.
 */
package com.zaldavan.sword.esb.adapter.client;

import com.zaldavan.sword.esb.adapter.client.Hessian.messageprocessor.MessageEntry;
import com.zaldavan.sword.esb.comm.response.IESBReturnMessage;

public interface IExtendESBClientMessageSender extends
		IBaseESBClientMessageSender {
	
	public IESBReturnMessage send(MessageEntry messageEntry) throws Exception;

}
