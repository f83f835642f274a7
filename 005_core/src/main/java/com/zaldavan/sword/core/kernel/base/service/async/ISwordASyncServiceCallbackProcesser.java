/*
 * Declares a callback that takes an asynchronous result or a checked exception and returns an
 * object.
 */
package com.zaldavan.sword.core.kernel.base.service.async;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

public interface ISwordASyncServiceCallbackProcesser {
	public Object callback(Object rst, SwordBaseCheckedException e);
}
