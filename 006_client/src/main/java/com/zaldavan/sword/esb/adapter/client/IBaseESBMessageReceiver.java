/*
 * Receiver contract that handles XML strings and also turns a request bean into a return message.
 */
package com.zaldavan.sword.esb.adapter.client;

import com.zaldavan.sword.esb.comm.request.IESBAccessMessage;
import com.zaldavan.sword.esb.comm.response.IESBReturnMessage;

public interface IBaseESBMessageReceiver extends IXmlMessageReceiver {
	
	public  IESBReturnMessage receiveBean(IESBAccessMessage requestESBAccessMessage) throws Exception;
	
}
