/*
 * Sorts lists of maps and of value objects by one or more SortDescription fields, and checks the
 * error for values with no order.
 */
package com.zaldavan.sword.utils;

import static com.zaldavan.sword.utils.SwordSortUtils.OrderType.ASC;
import static com.zaldavan.sword.utils.SwordSortUtils.OrderType.DESC;
import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.utils.SwordSortUtils.SortDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SwordSortUtilsTest {
	/**
	 * Builds a HashMap row with keys k and n. Map equality then lets expected rows be compared by
	 * content.
	 */
	private static Map<String, Object> row(Object k, Object n) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("k", k);
		row.put("n", n);
		return row;
	}

	@Test
	void sortsMapsByFieldsInTurnWithNullsFirst() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(
				List.of(row("b", 1), row("a", 1), row("a", 2), row(null, 3)));
		// Sorts by k ascending, then by n descending for equal k. The null k comes first, the two
		// "a" rows order 2 before 1, and "b" comes last.
		SwordSortUtils.sortMapList(rows, new SortDescription("k", ASC), new SortDescription("n", DESC));
		assertEquals(List.of(row(null, 3), row("a", 2), row("a", 1), row("b", 1)), rows);
	}

	@Test
	void sortsValueObjectsByDataElementsDescending() throws Exception {
		TestVO young = new TestVO("y", new TestVO.AgeDE(3));
		TestVO old = new TestVO("o", new TestVO.AgeDE(9));
		List<TestVO> vos = new ArrayList<TestVO>(List.of(young, old));
		// The list is ordered through the AgeDE values of age, so 9 comes before 3. The sorted
		// list is returned.
		assertEquals(List.of(old, young), SwordSortUtils.sortVOPOList(vos, new SortDescription("age", DESC)));
	}

	@Test
	void rejectsValuesThatCannotBeCompared() {
		// Plain Object keys have no natural order. The thrown IllegalArgumentException must start
		// its message with UT-12001.
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(List.of(row(new Object(), 1), row(new Object(), 2)));
		IllegalArgumentException ex = assertThrows(IllegalArgumentException.class,
				() -> SwordSortUtils.sortMapList(rows, new SortDescription("k", ASC)));
		assertTrue(ex.getMessage().startsWith("UT-12001"));
	}
}
