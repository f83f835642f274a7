/*
 * Checks that SQLUtil.in builds an AND clause of IN lists joined by OR, and matches nothing when
 * there are no values.
 */
package com.zaldavan.sword.utils.sqlUtils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class SQLUtilTest {
	@Test
	void groupsQuotedValuesIntoOrJoinedInLists() {
		// Group size 2 splits three values into ('a','b') and ('c''d'); the quote is doubled.
		assertEquals(" AND (id IN ('a','b') OR id IN ('c''d')) ", SQLUtil.in("id", new String[] { "a", "b", "c'd" }, 2));
		assertEquals(" AND (id IN ('1')) ", SQLUtil.in("id", List.of("1")));
	}

	@Test
	void noValuesMatchNothing() {
		assertEquals(" AND 1=2 ", SQLUtil.in("id", (List<String>) null));
		assertEquals(" AND 1=2 ", SQLUtil.in("id", new String[0]));
	}
}
