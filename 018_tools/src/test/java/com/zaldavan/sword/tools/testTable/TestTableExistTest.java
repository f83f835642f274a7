package com.zaldavan.sword.tools.testTable;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.tools.ToolRunner;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Probes every table of the SQL config (src/test/resources/tableExist) on H2 in Oracle mode and prints the missing ones. */
class TestTableExistTest {

	@Test
	void printsTheTablesThatDoNotExist() throws Exception {
		String out = ToolRunner.run("tableExist", List.of(), null, TestTableExist.class.getName());
		// The newlines around the name keep SAMPLE_ORDER from matching inside
		// SAMPLE_ORDER_HISTORY.
		assertTrue(out.contains("\nSAMPLE_ORDER_HISTORY\n"), out);
		assertFalse(out.contains("\nSAMPLE_ORDER\n"), out);
		assertTrue(out.contains("测试完成!"), out);
	}
}
