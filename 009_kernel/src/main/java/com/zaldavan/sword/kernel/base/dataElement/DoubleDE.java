/*
 * Double-valued data element. The String constructor turns null or empty text into a null value
 * and otherwise parses it with the Double constructor, which throws NumberFormatException for
 * non-numeric text.
 */
package com.zaldavan.sword.kernel.base.dataElement;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * Double类型数据元
 */
public abstract class DoubleDE extends BaseDataElement<Double> {

	private static final long serialVersionUID = 1L;

	public DoubleDE() {
	}

	public DoubleDE(String value) throws SwordBaseCheckedException {
		this(value != null && !"".equals(value) ? new Double(value) : null, true);
	}

	public DoubleDE(Double value) throws SwordBaseCheckedException {
		this(value, true);
	}

	public DoubleDE(Double value, boolean doCheck) throws SwordBaseCheckedException {
		super(value, doCheck);
	}

	@Override
	public int comparator(BaseDataElement<?> obj) {
		// Uses Double.compareTo, so NaN sorts above every number and -0.0 sorts below 0.0. A null
		// value sorts below everything.
		int ret = 0;
		Double desc = ((DoubleDE) obj).value;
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
		return DataElemetType.DOUBLE;
	}
}
