/*
 * Byte-valued data element. The String constructor turns null or empty text into a null value and
 * otherwise parses it with the Byte constructor, which throws NumberFormatException for text
 * outside -128..127.
 */
package com.zaldavan.sword.kernel.base.dataElement;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * Byte类型DataElement
 */
public abstract class ByteDE extends BaseDataElement<Byte> {

	private static final long serialVersionUID = 1L;

	public ByteDE() {
	}

	public ByteDE(String value) throws SwordBaseCheckedException {
		this(value != null && !"".equals(value) ? new Byte(value) : null, true);
	}

	public ByteDE(Byte value) throws SwordBaseCheckedException {
		this(value, true);
	}

	public ByteDE(Byte value, boolean doCheck) throws SwordBaseCheckedException {
		super(value, doCheck);
	}

	@Override
	public int comparator(BaseDataElement<?> obj) {
		// A null value sorts below any byte and two nulls are equal. Otherwise Byte.compareTo
		// returns the difference, so 5 against 3 gives 2, not 1.
		int ret = 0;
		Byte desc = ((ByteDE) obj).value;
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
		return DataElemetType.BYTE;
	}

}
