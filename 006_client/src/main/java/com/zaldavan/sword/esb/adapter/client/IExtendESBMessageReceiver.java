/*
 * Extends the bean and XML receiver with a method that turns a pending MessageEntry into a return
 * message.
 */
package com.zaldavan.sword.esb.adapter.client;

import com.zaldavan.sword.esb.adapter.client.Hessian.messageprocessor.MessageEntry;
import com.zaldavan.sword.esb.comm.response.IESBReturnMessage;

public interface IExtendESBMessageReceiver extends IBaseESBMessageReceiver {
		
	public IESBReturnMessage receiveReplyMessage(MessageEntry  messageEntry) throws Exception;

}
