/*
 * A concrete strategy that adds only a constructor; all number generation comes from
 * AbstractBillCodeStrategy.
 */
package com.zaldavan.sword.kernel.base.sequence.stragegy;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * 默认的单据号生成策略，直接使用 AbstractBillCodeStrategy 提供的实现
 */
public class SimpleBillCodeStrategy extends AbstractBillCodeStrategy {

	public SimpleBillCodeStrategy() throws SwordBaseCheckedException {
		super();
	}

}
