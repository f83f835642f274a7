/*
 * Holds the table name, rule keys, flag values, default strategy class name and JDBC call strings
 * for bill code rules, plus a helper that left-pads a sequence number with zeros.
 */
package com.zaldavan.sword.kernel.base.sequence.util;

import com.zaldavan.sword.kernel.base.sequence.stragegy.SimpleBillCodeStrategy;

/**
 * 单据编码常量
 * 
 */
public class BillCodeConstant {

	public static String BILLRULE_STORE_TABLE = "SWORD_BILLRULE";
	/**
	 * Fully qualified name of SimpleBillCodeStrategy, taken from the class literal rather than
	 * typed as text.
	 */
	public static String BILLRULE_STRATEGYCLASS = SimpleBillCodeStrategy.class
			.getName();
	
	public static String BILLRECORD_CCB = "CCB";
	public static String BILLRECORD_YDM = "YDM";
	
	public static String BILLRULE_SFLX = "SFLX";
	public static String BILLRULE_SFGSXH = "SFGSXH";
	public static String BILLRECORD_TEMPLATE = "MBC";//不同单据类型号记录模板
	public static String BILLRULE_XHCD = "XHCD"; // 序号长度
	public static String BILLRULE_RQGS = "RQGS"; // 日期格式
	
	public static String BILLRULE_SFLX_YES = "1";
	public static String BILLRULE_SFLX_NO = "0";
	
	public static String BILLRULE_SFGSXH_YES = "1";
	
	public static String BILL_SYBZ_NO = "N";
	
	/**调用的存储过程*/
	public static String BILLRULE_LX_FUNCTION = "{? = call GETLXDJH(?,?,?)}";
	/**
	 * JDBC escape syntax: the first ? receives the function's return value and the rest are
	 * inputs, three for GETLXDJH and four for GETDJH.
	 */
	public static String BILLRULE_FUNCTION = "{? = call GETDJH(?,?,?,?)}";
	
	/** 序号左侧补0至指定长度 */
	public static String formatBillXh(String xh, int xhLenth) {
		// If xh is already xhLenth long or longer, buLength is zero or negative, the loop is
		// skipped and xh comes back unchanged; e.g. "42" with length 5 gives "00042".
		int buLength = xhLenth - xh.length();

		StringBuilder buliBuilder = new StringBuilder();
		for (int i = 0; i < buLength; i++) {
			buliBuilder.append("0");
		}
		buliBuilder.append(xh);
		return buliBuilder.toString();
	}
}
