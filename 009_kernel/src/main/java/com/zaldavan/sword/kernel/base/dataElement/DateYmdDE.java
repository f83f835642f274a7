/*
 * Date-valued data element that reads and writes text with format index 3 of SwordDateUtils, where
 * DateDE uses index 0. Otherwise it works the same way: null or empty text gives a null value, and
 * comparator puts nulls first.
 */
package com.zaldavan.sword.kernel.base.dataElement;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.utils.SwordDateUtils;

import java.util.Date;

/**
 * 日期数据元，年月日
 *
 */
public abstract class DateYmdDE extends BaseDataElement<Date> {

	private static final long serialVersionUID = 1L;

	private static final int DATE_FORMAT_INDEX = 3;

	public DateYmdDE() {
	}

	/**
	 * 日期
	 * 
	 * @param value
	 * @throws SwordBaseCheckedException
	 */
	public DateYmdDE(Date value) throws SwordBaseCheckedException {
		this(value, true);
	}

	public DateYmdDE(Date value, boolean doCheck) throws SwordBaseCheckedException {
		super(value, doCheck);
	}

	/**
	 * 日期字符串
	 * 
	 * @param value
	 * @throws SwordBaseCheckedException
	 */
	public DateYmdDE(String value) throws SwordBaseCheckedException {
		// Parsed text goes through the one-argument Date constructor, so doCheck is true here.
		this(value != null && !"".equals(value) ? SwordDateUtils.parseDate(value, DATE_FORMAT_INDEX)
				: null);
	}

	@Override
	public int comparator(BaseDataElement<?> desc) {
		int ret = 0;
		Date obj = ((DateYmdDE) desc).value;
		// A null value sorts first: null against a date gives -1, a date against null gives 1, and
		// two nulls give 0.
		if (value != null & obj != null) {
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
		return DataElemetType.DATEYMD;
	}

	/**
	 * 配置获取字符串的格式
	 */
	@Override
	public String toString() {
		return SwordDateUtils.toDateStrByFormatIndex(value, DATE_FORMAT_INDEX);
	}
}
