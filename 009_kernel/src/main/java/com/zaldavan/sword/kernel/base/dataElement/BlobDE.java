/*
 * Byte-array data element with no range check. The String constructor stores the text's bytes in
 * the platform default charset, and comparator orders values lexicographically.
 */
package com.zaldavan.sword.kernel.base.dataElement;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * BLOB数据元，二进制流大数据元
 */
public abstract class BlobDE extends BaseDataElement<byte[]> {

	private static final long serialVersionUID = 1L;

	public BlobDE() {
	}

	public BlobDE(byte[] value) throws SwordBaseCheckedException {
		this(value, true);
	}

	public BlobDE(byte[] value, boolean doCheck) throws SwordBaseCheckedException {
		super(value, doCheck);
	}

	public BlobDE(String value) throws SwordBaseCheckedException {
		this(value.getBytes());
	}

	@Override
	protected void checkValueRange() throws SwordBaseCheckedException {
	}

	/**
	 * BLOB逐字节比较，相同前缀时比较长度
	 */
	@Override
	public int comparator(BaseDataElement<?> descObj) {
		// A null array is treated as empty, so a null value and a zero-length value compare as
		// equal.
		byte[] src = value == null ? new byte[0] : value;
		byte[] desc = ((BlobDE) descObj).value == null ? new byte[0] : ((BlobDE) descObj).value;

		if (src.length == 0 && desc.length == 0) {
			return 0;
		} else if (src.length > 0 && desc.length == 0) {
			return 1;
		} else if (src.length == 0 && desc.length > 0) {
			return -1;
		} else {
			int r = 0;
			for (int i = 0, n = Math.min(src.length, desc.length); i < n; i++) {
				// Bytes are signed, so 0x80 (-128) sorts below 0x01. For {1,2} against {1,3}, the
				// values differ at index 1 and the result is -1.
				if ((r = src[i] - desc[i]) == 0) {
					continue;
				} else if (r > 0) {
					return 1;
				} else {
					return -1;
				}
			}

			// When the shared prefix is equal, the longer array sorts higher: {1,2} against {1}
			// gives 1.
			if (src.length > desc.length) {
				return 1;
			} else if (src.length == desc.length) {
				return 0;
			} else {
				return -1;
			}
		}
	}

	@Override
	public DataElemetType getDataElementType() {
		return DataElemetType.BLOB;
	}
}
