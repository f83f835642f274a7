/*
 * A base transformer whose default transform ignores its inputs and returns null until a subclass
 * overrides it. It also holds a shared static logger.
 */
package com.zaldavan.sword.core.kernel.base.transformer;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

public abstract class AbsTransformer implements ITransformer {
	
	public final static SwordLogUtils log = SwordLogUtils.getLogger(AbsTransformer.class);
	
	public Object transform(Object src, String encoding) throws SwordBaseCheckedException {
		return null;
	}
}
