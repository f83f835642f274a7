/*
 * Runs a service request locally and returns its response; LocalFacade implements it, and
 * ExcuteServiceThread calls it on a separate thread.
 */
package com.zaldavan.sword.core.kernel.base.mediation.imp.local;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationResponse;

/**
 * 本地服务执行器。 final：无需开发者实现，只需要使用。
 */
public interface ISwordServiceExcutor {
	public IMediationResponse callLocalService(IMediationRequest req)
			throws SwordBaseCheckedException;
}
