/*
 * Contract for a business logic handler that exposes its persistence service; BizBaseService
 * implements it by delegating to SwordPersistenceUtils.
 */
package com.zaldavan.sword.kernel.base.service;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.IPersistenceService;

public interface ISwordBussioneseLogicHandler {

	IPersistenceService getPersistenceService() throws SwordBaseCheckedException;

}
