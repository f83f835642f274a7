/*
 * Runs one local service call on its own thread and keeps either the response or the checked
 * exception, so a caller can collect the outcome after joining the thread.
 */
package com.zaldavan.sword.core.kernel.base.mediation.imp.local;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationResponse;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

public class ExcuteServiceThread extends Thread {
	private final static SwordLogUtils log = SwordLogUtils.getLogger(ExcuteServiceThread.class);
	private ISwordServiceExcutor excutor = null;
	private IMediationResponse result = null;
	private IMediationRequest req = null;
	/**
	 * Set by run when the call fails with a checked exception; getResult checks it before the
	 * response.
	 */
	private SwordBaseCheckedException error = null;

	public ExcuteServiceThread(IMediationRequest req, ISwordServiceExcutor excutor) {
		this.req = req;
		this.excutor = excutor;
	}

	/**
	 * Meant to be read after the thread has finished, as LocalFacade does after join; rethrows a
	 * stored failure, and returns null if the call ended with an unchecked exception, since run
	 * catches only checked ones.
	 */
	public IMediationResponse getResult() throws SwordBaseCheckedException {
		if (error != null) {
			throw error;
		}
		return result;
	}

	@Override
	public void run() {
		try {
			// If the call throws, the exception is kept and rethrown from getResult.
			result = this.excutor.callLocalService(this.req);
		} catch (SwordBaseCheckedException e) {
			e.printStackTrace();
			error = e;
		}
	}
}
