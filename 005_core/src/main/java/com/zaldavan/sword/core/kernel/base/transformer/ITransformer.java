/*
 * Declares a conversion from a source object to another object, given an encoding name, which may
 * fail with a checked exception.
 */
package com.zaldavan.sword.core.kernel.base.transformer;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

public interface ITransformer {
	public Object transform(Object src, String encoding) throws SwordBaseCheckedException;
}
