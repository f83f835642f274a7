/*
 * Checks that the web data model files each widget's data under its name with a TYPE marker, and
 * that the cache JSON quotes values.
 */
package com.zaldavan.sword.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SwordWebDataModelUtilsTest {
	@Test
	void collectsWidgetDataWithTypeMarkers() {
		SwordWebDataModelUtils model = new SwordWebDataModelUtils();
		List<Map<String, Object>> tree = new ArrayList<Map<String, Object>>(List.of(new HashMap<String, Object>(Map.of("id", "1"))));
		model.addTree("tree", tree);
		model.addTree("emptyTree", new ArrayList<Map<String, Object>>());
		model.addSelectWithDataName("select", null);
		model.addTableMap("grid", null);
		model.addJSTL("a", 1);
		model.addPage("next.jsp");

		Map<String, Object> data = model.getResData();
		// addTree marks each node in place, so the caller's own list gains TYPE=tree.
		assertEquals("tree", tree.get(0).get("TYPE"));
		// An empty tree is left out of the result.
		assertFalse(data.containsKey("emptyTree"));
		// A null select still gives a one-element list holding only its TYPE marker, while a null
		// table gives an empty list.
		assertEquals(List.of(Map.of("TYPE", "select")), data.get("select"));
		assertEquals(List.of(), data.get("grid"));
		// JSTL values are stored under their name prefixed with jstl_.
		assertEquals(1, data.get("jstl_a"));
		assertEquals("next.jsp", data.get("PAGE"));
	}

	@Test
	void cacheJsonQuotesEveryValue() {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("a", "1");
		row.put("b", null);
		// A non-null value is quoted, null stays bare, and an empty map gives {}; the
		// LinkedHashMap keeps a before b so the string is fixed.
		assertEquals("[{\"a\":\"1\",\"b\":null},{}]", SwordWebDataModelUtils.getCacheJson(List.of(row, Map.of())));
	}
}
