/*
 * BigDecimal-valued data element. The String constructor maps null or empty text to a null value
 * and otherwise parses the text with BigDecimal, then range-checks it.
 */
package com.zaldavan.sword.kernel.base.dataElement;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.math.BigDecimal;

public abstract class BigNumberDE extends BaseDataElement<BigDecimal> {

	private static final long serialVersionUID = 1L;

	public BigNumberDE() {
	}

	public BigNumberDE(String value) throws SwordBaseCheckedException {
		this(value != null && !"".equals(value) ? new BigDecimal(value) : null, true);
	}

	public BigNumberDE(BigDecimal value) throws SwordBaseCheckedException {
		this(value, true);
	}

	public BigNumberDE(BigDecimal value, boolean doCheck) throws SwordBaseCheckedException {
		super(value, doCheck);
	}

	@Override
	public int comparator(BaseDataElement<?> obj) {
		// The argument must hold a BigDecimal, because obj.value is cast to it. A null value sorts
		// below any number and two nulls are equal. Non-null values use compareTo, so 1.0 and 1.00
		// compare as 0.
		int ret = 0;
		BigDecimal desc = ((BigDecimal) obj.value);
		if (value != null && desc != null) {
			ret = value.compareTo(desc);
		} else if (value == null && desc == null) {
			ret = 0;
		} else if (value != null && desc == null) {
			ret = 1;
		} else if (value == null && desc != null) {
			ret = -1;
		}
		return ret;

	}

	@Override
	public DataElemetType getDataElementType() {
		return DataElemetType.BIG_NUMBER;
	}

}
