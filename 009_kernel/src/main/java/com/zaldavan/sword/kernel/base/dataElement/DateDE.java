/*
 * Date-valued data element that uses format index 0 of SwordDateUtils for text in both directions:
 * the String constructor parses with it and toString prints with it. Null or empty text gives a
 * null value, and comparator orders a null before any date.
 */
package com.zaldavan.sword.kernel.base.dataElement;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.utils.SwordDateUtils;

import java.util.Date;

/**
 * 日期数据元
 */
public abstract class DateDE extends BaseDataElement<Date> {

	private static final long serialVersionUID = 1L;

	/**
	 * Parsing and toString share this index, so both directions use the same format.
	 */
	private static final int DATE_FORMAT_INDEX = 0;

	public DateDE() {
	}

	/**
	 * 日期
	 * 
	 * @param value
	 * @throws SwordBaseCheckedException
	 */
	public DateDE(Date value) throws SwordBaseCheckedException {
		this(value, true);
	}

	public DateDE(Date value, boolean doCheck) throws SwordBaseCheckedException {
		super(value, doCheck);
	}

	/**
	 * 日期字符串
	 * 
	 * @param value
	 * @throws SwordBaseCheckedException
	 */
	public DateDE(String value) throws SwordBaseCheckedException {
		// Hands off to the Date constructor, so a parsed value is range-checked as well.
		this(value != null && !"".equals(value) ? SwordDateUtils.parseDate(value, DATE_FORMAT_INDEX)
				: null);
	}

	@Override
	public int comparator(BaseDataElement<?> desc) {
		int ret = 0;
		Date obj = ((DateDE) desc).value;
		if (value != null && obj != null) {
			ret = value.compareTo(obj);
		} else if (value == null && obj == null) {
			ret = 0;
		} else if (value != null && obj == null) {
			ret = 1;
		} else if (value == null && obj != null) {
			ret = -1;
		}
		return ret;
	}

	@Override
	public DataElemetType getDataElementType() {
		return DataElemetType.DATE;
	}

	/**
	 * 配置获取字符串的格式
	 */
	@Override
	public String toString() {
		return SwordDateUtils.toDateStrByFormatIndex(value, DATE_FORMAT_INDEX);
	}
}
