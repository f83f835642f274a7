/*
 * String-valued data element capped at 4000 characters. The cap is enforced in checkValueRange, so
 * it applies only when a constructor runs with doCheck true; the one-argument constructor always
 * passes true.
 */
package com.zaldavan.sword.kernel.base.dataElement;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;

/**
 * 字符型数据元,String类型DataElement
 */
public abstract class CharDE extends BaseDataElement<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * 使用SwordLogUtils获取任何方式定义的日志组件
	 */
	private final static SwordLogUtils log = SwordLogUtils.getLogger(CharDE.class);

	public CharDE() {
	}

	public CharDE(String value) throws SwordBaseCheckedException {
		this(value, true);
	}

	public CharDE(String value, boolean doCheck) throws SwordBaseCheckedException {
		super(value, doCheck);
	}

	@Override
	protected void checkValueRange() throws SwordBaseCheckedException {
		// 校验字段长度,默认四千
		if (value != null && value.length() > 4000) {
			log.error("字符串长度超过4000个字节");
			throw new SwordBaseCheckedException("0");
		}
	}

	@Override
	public int comparator(BaseDataElement<?> desc) {
		int ret = 0;
		String obj = null;
		// A null argument is treated like a null value, so a non-null value compares as 1 against
		// it.
		if (desc != null) {
			obj = ((CharDE) desc).value;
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
		return DataElemetType.CHAR;
	}

}
