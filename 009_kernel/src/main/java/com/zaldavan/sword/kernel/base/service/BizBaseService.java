/*
 * Base business service whose getPersistenceService hands back whatever
 * SwordPersistenceUtils.getPersistenceService returns, so every subclass shares that lookup
 * instead of holding its own persistence reference.
 */
package com.zaldavan.sword.kernel.base.service;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.kernel.utils.SwordPersistenceUtils;

public class BizBaseService implements ISwordBussioneseLogicHandler{
	public BizBaseService() throws SwordBaseCheckedException {
		
	}

	@Override
	public IPersistenceService getPersistenceService() throws SwordBaseCheckedException {
		return SwordPersistenceUtils.getPersistenceService();
	}
}
