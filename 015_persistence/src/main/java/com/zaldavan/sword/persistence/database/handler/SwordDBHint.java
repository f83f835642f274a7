/*
 * Serves hint texts keyed by SQL state code, e.g. "HY009" for an invalid parameter value, through
 * the ResourceBundle lookup methods.
 */
package com.zaldavan.sword.persistence.database.handler;

import java.util.ListResourceBundle;

/**
 * <p>
 * SQL状态码对应的提示信息
 * </p>
 */
public class SwordDBHint extends ListResourceBundle {

	@Override
	protected Object[][] getContents() {
		return new Object[][] {
			{ "IM001", "不支持此功能" },
			{ "HY000", "一般错误" },
			{ "HY009", "无效的参数值" },
			{ "24000", "游标状态无效，对象已关闭" } };
	}
}
