/*
 * Character large-object data element holding a String with no length or range check, unlike
 * CharDE. Comparison uses String.compareTo, with nulls ordered first.
 */
package com.zaldavan.sword.kernel.base.dataElement;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * CLOB数据元，字符流大数据元
 */
public abstract class ClobDE extends BaseDataElement<String> {

	private static final long serialVersionUID = 1L;

	public ClobDE() {
	}

	public ClobDE(String value) throws SwordBaseCheckedException {
		this(value, true);
	}

	public ClobDE(String value, boolean doCheck) throws SwordBaseCheckedException {
		super(value, doCheck);
	}

	@Override
	protected void checkValueRange() throws SwordBaseCheckedException {
	}

	@Override
	public int comparator(BaseDataElement<?> desc) {
		int ret = 0;
		String obj = null;
		// A null argument is accepted and treated like a null value: two nulls compare as 0, and a
		// value against null gives 1.
		if (desc != null) {
			obj = ((ClobDE) desc).value;
		}

		if (value != null && obj != null) {
			ret = value.compareTo(obj);
		} else if (value == null && obj == null) {
			ret = 0;
		} else if (value != null && obj == null) {
			ret = 1;
		} else {
			ret = -1;
		}
		return ret;

	}

	@Override
	public DataElemetType getDataElementType() {
		return DataElemetType.CLOB;
	}

}
