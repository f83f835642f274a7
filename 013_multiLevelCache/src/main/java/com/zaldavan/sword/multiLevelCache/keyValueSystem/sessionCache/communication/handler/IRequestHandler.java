package com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.communication.handler;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.communication.container.SwordSocketRequest;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.communication.container.SwordSocketResponse;

/**
 * 请求处理器，通常为Socket服务器端使用.
 *
 */
public interface IRequestHandler {

	/**
	 * 处理请求.
	 * 
	 * @param request
	 *            请求.
	 * @return 处理结果.
	 * @throws SwordBaseCheckedException
	 *             处理过程中发生错误时抛出该异常.
	 */
	public SwordSocketResponse processRequest(SwordSocketRequest request) throws SwordBaseCheckedException;
}
