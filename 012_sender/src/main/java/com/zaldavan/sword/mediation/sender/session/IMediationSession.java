/*
 * Contract for sending a filled mediation event to a remote provider and returning its reply, with
 * failures raised as a checked exception.
 */
package com.zaldavan.sword.mediation.sender.session;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationResponse;

/**
 * 调用MediationSession做外调的调用
 */
public interface IMediationSession {
	
	IMediationResponse sendEvent(IMediationEvent event) throws SwordBaseCheckedException ;
}
