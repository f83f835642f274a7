/*
 * Static string helpers: charset re-decoding, joining and repeating, currency formatting
 * (including uppercase Chinese amount words), Boyer-Moore search, XML escaping and naming-case
 * conversion. The methods hold no state beyond the constant lookup tables. The fixed-charset
 * methods all route through charSetConvert. The toCurrency overloads and toCurrencyWithoutComma
 * build on one DecimalFormat pattern.
 */
package com.zaldavan.sword.utils;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.component.utils.ObjectUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * 此类提供字符串处理的常用方法的实现
 * 
 */
public class SwordStringUtils {
	/**
	 * Unit for each digit position, counting from 分 at index 0: 元 is at 2, 万 at 6, 亿 at 10 and 兆
	 * at 14. The table has 18 entries, so the amount in 分 may have at most 18 digits.
	 */
	private static String[] chrChineseUnit = { "分", "角", "元", "拾", "佰", "仟", "万", "拾",
			"佰", "仟", "亿", "拾", "佰", "仟", "兆", "拾", "佰", "仟" };
	/**
	 * Uppercase digit characters, indexed by digit value 0 to 9.
	 */
	private static String[] chrChineseNumber = { "零", "壹", "贰", "叁", "肆", "伍", "陆",
			"柒", "捌", "玖" };
	private static String chrChineseFull = "整";
	private static String chrChineseNegative = "负";
	/**
	 * Number of decimal places shifted into the integer before conversion, so that the lowest
	 * digit is 分.
	 */
	private static int PRECISION = 2;

	public static String isoToUTF8(String str) throws SwordBaseCheckedException {
		return charSetConvert(str, "iso-8859-1", "UTF-8");
	}

	public static String utf8ToISO(String str) throws SwordBaseCheckedException {
		return charSetConvert(str, "UTF-8", "iso-8859-1");
	}

	public static String isoToGBK(String str) throws SwordBaseCheckedException {
		return charSetConvert(str, "iso-8859-1", "GBK");
	}

	public static String gbkToISO(String str) throws SwordBaseCheckedException {
		return charSetConvert(str, "GBK", "iso-8859-1");
	}

	public static String gbkToUTF8(String str) throws SwordBaseCheckedException {
		return charSetConvert(str, "GBK", "UTF-8");
	}

	public static String utf8ToGBK(String str) throws SwordBaseCheckedException {
		return charSetConvert(str, "UTF-8", "GBK");
	}

	public static String gb2312ToISO(String str) throws SwordBaseCheckedException {
		return charSetConvert(str, "GB2312", "iso-8859-1");
	}

	public static String isoToGB2312(String str) throws SwordBaseCheckedException {
		return charSetConvert(str, "iso-8859-1", "GB2312");
	}

	public static String gb2312ToUTF8(String str) throws SwordBaseCheckedException {
		return charSetConvert(str, "GB2312", "UTF-8");
	}

	public static String utf8ToGB2312(String str) throws SwordBaseCheckedException {
		return charSetConvert(str, "UTF-8", "GB2312");
	}

	/**
	 * Encodes str to bytes with fromCharSet, then decodes those bytes with toCharSet. This
	 * reinterprets text that was decoded with the wrong charset: UTF-8 bytes read as ISO-8859-1
	 * map back one char per byte, so isoToUTF8 rebuilds the real characters. Null passes through
	 * unchanged, and an unknown charset raises UT-13001.
	 */
	public static String charSetConvert(String str, String fromCharSet,
			String toCharSet) throws SwordBaseCheckedException {
		if (str == null) {
			return str;
		}
		try {
			return new String(str.getBytes(fromCharSet), toCharSet);
		} catch (UnsupportedEncodingException ex) {
			throw new SwordBaseCheckedException("UT-13001:不支持的字符集" + toCharSet, ex);
		}
	}

	/**
	 * Null or empty objs give null rather than "". Null elements are written as "null", and a null
	 * split joins the elements with no separator.
	 */
	public static String stringJoin(String split, Object... objs) {
		StringBuilder builder = null;
		if (objs == null || objs.length == 0) {
			return null;
		}
		builder = new StringBuilder();
		builder.append(objs[0]);
		for (int index = 1; index < objs.length; index++) {
			if (split != null) {
				builder.append(split);
			}
			builder.append(objs[index]);
		}
		return builder.toString();
	}

	/**
	 * Presizes the buffer to the final length; a repeat of 0 yields "".
	 */
	public static String repeat(String str, int repeat) {
		StringBuffer buffer = new StringBuffer(repeat * str.length());
		for (int i = 0; i < repeat; i++) {
			buffer.append(str);
		}
		return buffer.toString();
	}

	/**
	 * Works on the amount in whole 分. It reads digits from lowest to highest and prepends each
	 * digit and unit, so the string is built right to left.
	 */
	public static String numberCurrencyToChineseCurrency(BigDecimal bigdMoneyNumber) {
		StringBuffer sb = new StringBuffer();
		int signum = bigdMoneyNumber.signum();
		if (signum == 0) {
			return "零元整";
		}
		// Rounds half up to two decimals (rounding mode 4), and the sign is kept separately in
		// signum; for example 12.345 becomes 1235.
		long number = bigdMoneyNumber.movePointRight(PRECISION).setScale(0,
				4).abs().longValue();
		// scale holds 角 and 分. Trailing zeros there are dropped by starting numIndex higher.
		// Example: 150 分 gives numIndex 1 and number 15, which produces 伍角 and then 壹元, so 壹元伍角.
		long scale = number % 100;
		int numUnit = 0;
		int numIndex = 0;
		boolean getZero = false;
		if (scale == 0) {
			numIndex = 2;
			number = number / 100;
			getZero = true;
		}
		if ((scale > 0) && (scale % 10 == 0)) {
			numIndex = 1;
			number = number / 10;
			getZero = true;
		}
		// getZero suppresses repeated 零 so that a run of zeros writes at most one. zeroSize counts
		// the consecutive zeros since the last nonzero digit.
		int zeroSize = 0;
		while (number > 0) {
			numUnit = (int) (number % 10);
			if (numUnit > 0) {
				// If the 万 or 亿 unit was skipped at index 6 or 10, a nonzero 仟 digit at index 9 or
				// 13 after three or more zeros puts it back. Example: 10000000 元 becomes 壹仟万元整.
				if ((numIndex == 9) && (zeroSize >= 3)) {
					sb.insert(0, chrChineseUnit[6]);
				}
				if ((numIndex == 13) && (zeroSize >= 3)) {
					sb.insert(0, chrChineseUnit[10]);
				}
				sb.insert(0, chrChineseUnit[numIndex]);
				sb.insert(0, chrChineseNumber[numUnit]);
				getZero = false;
				zeroSize = 0;
			} else {
				zeroSize++;
				if (!getZero) {
					sb.insert(0, chrChineseNumber[numUnit]);
				}
				// 元 is written even when the 元 digit is zero, as long as higher digits remain:
				// 100.00 gives 壹佰元整.
				if (numIndex == 2) {
					if (number > 0) {
						sb.insert(0, chrChineseUnit[numIndex]);
					}
				} else if (((numIndex - 2) % 4 == 0) && (number % 1000 > 0)) {
					sb.insert(0, chrChineseUnit[numIndex]);
				}
				getZero = true;
			}
			number = number / 10;
			numIndex++;
		}
		if (signum == -1) {
			sb.insert(0, chrChineseNegative);
		}
		// 整 is appended only when both 角 and 分 are zero.
		if (scale == 0) {
			sb.append(chrChineseFull);
		}
		return sb.toString();
	}

	/**
	 * 将数值转换为人民币表示形式,不带‘元’
	 * 
	 * @param value
	 *            Double数值
	 * @return String 人民币表示字符串
	 */
	public static String toRMB(double value) {
		NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.CHINA);
		return nf.format(value);
	}

	/**
	 * Strips the grouping commas from toCurrency; for example 1234.5 gives "1234.50".
	 */
	public static String toCurrencyWithoutComma(double value) {
		String retValue = toCurrency(value);
		retValue = retValue.replaceAll(",", "");
		return retValue;
	}


	public static String toCurrency(double value) {
		return toCurrency(value, 2);
	}

	public static String toCurrency(double value, int decimalDigits) {
		// decimalDigits 2 gives the pattern "#,##0.00", so 1234.567 formats as "1,234.57" using
		// DecimalFormat's default half-even rounding.
		String format = "#,##0." + repeat("0", decimalDigits);
		NumberFormat nf = new DecimalFormat(format);
		return nf.format(value);
	}
	
	/**
	 * 在给定的String（srcStr）中使用BM(boyer-moore)算法查找string(desStr)首次出现的位置
	 * 
	 * @param srcStr
	 * @param desStr
	 * @param fromIndex
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public static int searchByBM(String srcStr, String desStr, int fromIndex)
			throws SwordBaseCheckedException {
		if (fromIndex < 0) {
			throw new SwordBaseCheckedException(
					"UT-13002:字符串的搜索起始位置不能小于0");
		}
		// Also returns -1 when desStr is longer than the text remaining from fromIndex.
		if (fromIndex > srcStr.length() - desStr.length()) {
			return -1;
		}
		// Bad-character table covering every char value. A char absent from desStr gives a shift
		// of the full pattern length; any other char gives the distance from its last occurrence
		// to the pattern end.
		int[] index = new int[Character.MAX_VALUE + 1];

		int n = srcStr.length() - 1;
		int m = desStr.length() - 1;
		int j, k;
		for (j = 0; j < index.length; j++) {
			index[j] = desStr.length();
		}
		for (k = 0; k <= m; k++) {
			index[desStr.charAt(k)] = m - k;
		}
		j = fromIndex;
		// Compares right to left. Example: srcStr "abcabd" with desStr "abd": at j=0, 'c'
		// mismatches 'd' and is absent from desStr, so j += 3. At j=3 the whole pattern matches
		// and 3 is returned.
		while (j <= n - m) {
			for (k = m; k >= 0; k--)
				if (desStr.charAt(k) != srcStr.charAt(j + k)) {
					break;
				}
			if (k < 0) {
				return j;
			} else {
				// 坏字符规则：按失配位置修正位移，且至少移动一位
				j += Math.max(1, index[srcStr.charAt(j + k)] - (m - k));
			}
		}
		return -1;
	}

	/**
	 * 将arguments格式化后放入pattern
	 * 
	 * @param pattern
	 * @param arguments
	 * @return
	 */
	public static String format(String pattern, Object... arguments) {
		// Follows MessageFormat rules, so a single quote in pattern starts quoted text and a
		// literal quote must be written as ''.
		return MessageFormat.format(pattern, arguments);
	}

	/**
	 * 将输入Object处理为json字符串
	 * 
	 * @param object
	 *            需转换的对象
	 * @param json
	 *            待拼接的json字符串builder
	 * @param isNullConvertToEmptyString
	 *            对null是否要转换为""
	 * @throws SwordBaseCheckedException
	 */
	public static void toJSONString(Object object, StringBuilder json,
			boolean isNullConvertToEmptyString, int dateFormat)
			throws SwordBaseCheckedException {
		// Appends into json in place and returns nothing.
		ObjectUtils.toJSONString(object, json, isNullConvertToEmptyString,
				dateFormat, false, new String[0]);
	}
	
	/**
	 * A count of 1 or less returns str alone; count 3 with split "," turns "a" into "a,a,a".
	 */
	public static String join(String str, int count, String split) {
		if (count == 1) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str);
		for (int i = 1; i < count; i++) {
			sb.append(split).append(str);
		}
		return sb.toString();
	}
	
	/**
	 * A null or empty array gives null rather than "".
	 */
	public static String join(String[] array, String split) {
		if (array == null || array.length == 0) {
			return null;
		}
		
		StringBuilder sb = new StringBuilder(array[0]);
		for (int i = 1; i < array.length; i++) {
			sb.append(split).append(array[i]);
		}
		
		return sb.toString();
	}
	
	public static String exceptionToString(Throwable t) {
		return ObjectUtils.exceptionToString(t);
	}
	
	/**
	 * 对xml中的特殊字符(<、>、&、'、")进行转义
	 * @param str 源字符串
	 * @return 处理后的字符串
	 */
	public static String processXMLChar(String str){
		// Escapes each char on its own, so an existing entity such as &amp; becomes &amp;amp;.
		int length = str.length();
		StringBuilder xml = new StringBuilder(length + 10);
		char c;
		for (int i = 0; i < length; i++) {
			c = str.charAt(i);
			if ('<' == c) {
				xml.append("&lt;");
			} else if ('>' == c) {
				xml.append("&gt;");
			} else if ('&' == c) {
				xml.append("&amp;");
			} else if ('\'' == c) {
				xml.append("&apos;");
			} else if ('"' == c) {
				xml.append("&quot;");
			} else {
				xml.append(c);
			}
		}
		return xml.toString();
	}

	/**
	 * 字符串是否为null或空串
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 字符串是否只由数字组成（null和空串不是）
	 */
	public static boolean isNumeric(String str) {
		// The regex must match the whole string and allows only ASCII 0 to 9, so signs, decimal
		// points and spaces fail.
		return str != null && str.matches("[0-9]+");
	}

	/**
	 * 驼峰命名转下划线命名，如userName转为user_name
	 */
	public static String camelToUnderline(String str) {
		// A leading uppercase letter also gets an '_': "UserName" gives "_user_name".
		StringBuilder sb = new StringBuilder(str.length() + 5);
		for (char c : str.toCharArray()) {
			if (Character.isUpperCase(c)) {
				sb.append('_').append(Character.toLowerCase(c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 下划线命名转小写开头的驼峰命名，先全部转为小写，如USER_NAME转为userName
	 */
	public static String underlineToCamel(String str) {
		// Lowercases first, so case inside a segment is lost: "userName" gives "username".
		return str == null ? null : underlineToCamel(str.toLowerCase(), false);
	}

	/**
	 * 下划线命名转驼峰命名，各段首字母大写，其余字符保持不变，如sword_busyWebThreads转为swordBusyWebThreads
	 * 
	 * @param firstUpperCase
	 *            首字母是否大写
	 */
	public static String underlineToCamel(String str, boolean firstUpperCase) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		// Underscores are dropped and only set the flag. So "a__b" and "a_b" both give "aB", and a
		// leading underscore capitalises the first letter.
		boolean upper = firstUpperCase;
		for (char c : str.toCharArray()) {
			if (c == '_') {
				upper = true;
			} else {
				sb.append(upper ? Character.toUpperCase(c) : c);
				upper = false;
			}
		}
		return sb.toString();
	}

	/**
	 * 读取Clob的全部内容为字符串
	 */
	public static String clobToString(Clob clob) throws SQLException {
		// Clob positions start at 1. The length is cast to int, so the read covers at most
		// Integer.MAX_VALUE characters.
		return clob.getSubString(1, (int) clob.length());
	}
}
