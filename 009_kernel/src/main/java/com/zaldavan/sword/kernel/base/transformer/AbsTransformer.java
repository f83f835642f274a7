/*
 * Base for ITransformer implementations that supplies a shared logger and a default transform
 * returning null for any input and format, so a subclass must override transform to produce a
 * result.
 */
package com.zaldavan.sword.kernel.base.transformer;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;

public abstract class AbsTransformer implements ITransformer {
	public static final SwordLogUtils log = SwordLogUtils
			.getLogger(AbsTransformer.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zaldavan.sword.kernel.base.transformer.ITransformer#transform(java.lang.Object,
	 * java.lang.String)
	 */
	@Override
	public Object transform(Object src, String format)
			throws SwordBaseCheckedException {
		return null;
	}

}
