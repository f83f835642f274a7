package com.zaldavan.sword.billcode.stragegy;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.Map;

/**
 * 单据编号策略.
 */
public class SimpleBillCodeStrategy extends AbstractBillCodeStrategy {


	/**
	 * 构造.
	 * @param djbs djbs
	 * @param xgry xgry
	 * @param metadata metadata
	 * @throws SwordBaseCheckedException ex
	 */
	public SimpleBillCodeStrategy(String djbs, String xgry, Map<String, Object> metadata) throws SwordBaseCheckedException {
		super(djbs, xgry, metadata);
	}


}
