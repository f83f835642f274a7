/*
 * Checks SwordStringUtils by example, case by case. The cases cover charset repair, joining,
 * Chinese currency words, number formatting, Boyer-Moore search, XML escaping and JSON writing.
 * They also cover name case conversion, emptiness and digit tests, and reading CLOB and exception
 * text.
 */
package com.zaldavan.sword.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.rowset.serial.SerialClob;

import org.junit.jupiter.api.Test;

class SwordStringUtilsTest {
	@Test
	void charsetConversionRestoresMisDecodedText() throws Exception {
		// Encodes as UTF-8 and decodes as ISO-8859-1 to produce mis-decoded text. isoToUTF8 must
		// reverse it, and gbkToUTF8 passes null through.
		String garbled = new String("中文".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
		assertEquals("中文", SwordStringUtils.isoToUTF8(garbled));
		assertNull(SwordStringUtils.gbkToUTF8(null));
	}

	@Test
	void unsupportedCharsetIsReported() {
		SwordBaseCheckedException ex = assertThrows(SwordBaseCheckedException.class,
				() -> SwordStringUtils.charSetConvert("a", "UTF-8", "NO-SUCH-CHARSET"));
		assertTrue(ex.getCode().startsWith("UT-13001"));
	}

	@Test
	void joinsAndRepeats() {
		assertEquals("1-a-null", SwordStringUtils.stringJoin("-", 1, "a", null));
		// A null separator joins without one.
		assertEquals("1a", SwordStringUtils.stringJoin(null, 1, "a"));
		// With no values the result is null rather than empty text.
		assertNull(SwordStringUtils.stringJoin(","));
		assertEquals("a,a,a", SwordStringUtils.join("a", 3, ","));
		assertEquals("x|y", SwordStringUtils.join(new String[] { "x", "y" }, "|"));
		// An empty array also gives null.
		assertNull(SwordStringUtils.join(new String[0], "|"));
		assertEquals("abab", SwordStringUtils.repeat("ab", 2));
		assertEquals("a-1", SwordStringUtils.format("{0}-{1}", "a", 1));
	}

	@Test
	void writesChineseCurrency() {
		assertEquals("零元整", SwordStringUtils.numberCurrencyToChineseCurrency(BigDecimal.ZERO));
		assertEquals("壹仟贰佰叁拾肆元伍角陆分", SwordStringUtils.numberCurrencyToChineseCurrency(new BigDecimal("1234.56")));
		assertEquals("壹拾元整", SwordStringUtils.numberCurrencyToChineseCurrency(new BigDecimal("10")));
		// A run of zeros between 万 and the tens is written once as 零.
		assertEquals("壹拾万零壹拾元整", SwordStringUtils.numberCurrencyToChineseCurrency(new BigDecimal("100010")));
		// A negative amount gets the 负 prefix. With no yuan part, neither 元 nor 整 is written.
		assertEquals("负伍角", SwordStringUtils.numberCurrencyToChineseCurrency(new BigDecimal("-0.5")));
	}

	@Test
	void formatsCurrencyNumbers() {
		assertEquals("1,234.50", SwordStringUtils.toCurrency(1234.5));
		assertEquals("1234.50", SwordStringUtils.toCurrencyWithoutComma(1234.5));
		// The second argument sets the number of decimals, so 1.234 rounds to 1.2.
		assertEquals("1.2", SwordStringUtils.toCurrency(1.234, 1));
		assertEquals("¥1,234.50", SwordStringUtils.toRMB(1234.5));
	}

	@Test
	void searchesWithBoyerMoore() throws Exception {
		assertEquals(6, SwordStringUtils.searchByBM("hello world", "world", 0));
		// Starting at index 1 skips the match at 0 and finds the one at 3.
		assertEquals(3, SwordStringUtils.searchByBM("abcabc", "abc", 1));
		assertEquals(-1, SwordStringUtils.searchByBM("abcabc", "abd", 0));
		// From index 2 only "c" remains, shorter than the pattern, so the result is -1.
		assertEquals(-1, SwordStringUtils.searchByBM("abc", "bc", 2));
		SwordBaseCheckedException ex = assertThrows(SwordBaseCheckedException.class,
				() -> SwordStringUtils.searchByBM("abc", "a", -1));
		assertTrue(ex.getCode().startsWith("UT-13002"));
	}

	@Test
	void escapesXmlCharacters() {
		// All five XML special characters are escaped, the apostrophe as &apos;.
		assertEquals("&lt;a b=&apos;1&apos;&gt;&amp;&quot;&lt;/a&gt;", SwordStringUtils.processXMLChar("<a b='1'>&\"</a>"));
	}

	@Test
	void writesJson() throws Exception {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("a", Arrays.asList(1, "x\"y\n"));
		map.put("b", null);
		map.put("c", new int[] { 2 });
		StringBuilder json = new StringBuilder();
		SwordStringUtils.toJSONString(map, json, true, 0);
		// A null value is written as an empty string. Lists and int arrays both become JSON
		// arrays, and quotes and newlines are backslash-escaped.
		assertEquals("{\"a\":[1,\"x\\\"y\\n\"],\"b\":\"\",\"c\":[2]}", json.toString());
	}

	@Test
	void convertsNames() {
		assertEquals("userName", SwordStringUtils.underlineToCamel("USER_NAME"));
		// With true the first letter is capitalized too, and inner capitals such as busyWeb are
		// kept.
		assertEquals("SwordCollectionCurrentBusyWebThreads",
				SwordStringUtils.underlineToCamel("sword_collection_current_busyWebThreads", true));
		assertNull(SwordStringUtils.underlineToCamel(null, true));
		assertEquals("user_name", SwordStringUtils.camelToUnderline("userName"));
	}

	@Test
	void testsEmptyAndNumericText() {
		assertTrue(SwordStringUtils.isEmpty(null));
		assertTrue(SwordStringUtils.isEmpty(""));
		// A single space is not empty.
		assertFalse(SwordStringUtils.isEmpty(" "));
		assertTrue(SwordStringUtils.isNumeric("123"));
		assertFalse(SwordStringUtils.isNumeric("12a"));
		// Empty text is not numeric.
		assertFalse(SwordStringUtils.isNumeric(""));
	}

	@Test
	void readsClobAndExceptionText() throws Exception {
		assertEquals("abc", SwordStringUtils.clobToString(new SerialClob("abc".toCharArray())));
		// The text must begin with the exception's class name and message.
		assertTrue(SwordStringUtils.exceptionToString(new IllegalStateException("boom"))
				.startsWith("java.lang.IllegalStateException: boom"));
	}
}
