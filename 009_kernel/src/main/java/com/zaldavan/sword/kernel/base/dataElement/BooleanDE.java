package com.zaldavan.sword.kernel.base.dataElement;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * 用于0,1状态判断
 */
public abstract class BooleanDE extends BaseDataElement<Boolean> {

	private static final long serialVersionUID = 1L;

	public BooleanDE() {
	}

	public BooleanDE(String value) throws SwordBaseCheckedException {
		// "Y" or "true" (ignoring case) becomes true, any other text becomes false, and null or
		// empty becomes null.
		this(value != null && !"".equals(value) ? Boolean.valueOf("Y".equals(value) || Boolean.parseBoolean(value)) : null, true);
	}

	public BooleanDE(Boolean value) throws SwordBaseCheckedException {
		this(value, true);
	}

	public BooleanDE(Boolean value, boolean doCheck) throws SwordBaseCheckedException {
		super(value, doCheck);
	}

	@Override
	public int comparator(BaseDataElement<?> obj) {
		int ret = 0;
		Boolean desc = ((BooleanDE) obj).value;
		if (value != null && desc != null) {
			// Differing values always give -1 in either direction, so this gives equal or unequal,
			// not an order.
			if (value ^ desc.booleanValue()) {
				ret = -1;
			}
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
		return DataElemetType.BOOLEAN;
	}

	@Override
	public String toString() {
		String ret = null;
		if (value == null) {
			ret = "";
		} else {
			// Output is Y/N, not true/false; the String constructor reads this text back.
			ret = value.booleanValue() ? "Y" : "N";
		}
		return ret;
	}
}
