/*
 * Checks round trips between text and milliseconds for each pattern, and that unparseable or null
 * text gives null.
 */
package com.zaldavan.sword.utils;

import static com.zaldavan.sword.utils.SwordDateUtils.DateFormat.YMDHMS_WITH_MS_HYPHEN;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class SwordDateUtilsTest {
	@Test
	void formatsAndParsesEachPattern() {
		long time = SwordDateUtils.parseMillisecond("2024-03-05 06:07:08");
		assertEquals("2024-03-05 06:07:08", SwordDateUtils.parseString(time));
		assertEquals("2024-03-05 06:07:08.000", SwordDateUtils.parseString(time, YMDHMS_WITH_MS_HYPHEN));
		// The millisecond pattern parses to the same instant plus 9 ms.
		assertEquals(time + 9, SwordDateUtils.parseDate("2024-03-05 06:07:08.009").getTime());
		// Date-only text parses to midnight of that day.
		assertEquals("2024-03-05 00:00:00", SwordDateUtils.parseString(SwordDateUtils.parseDate("2024-03-05").getTime()));
		assertEquals(new Timestamp(time), SwordDateUtils.parseTimestamp("2024-03-05 06:07:08"));
		assertEquals(time, SwordDateUtils.parseCalendar("2024-03-05 06:07:08").getTimeInMillis());
	}

	@Test
	void unparseableTextGivesNull() {
		// Month 13 fails because parsing is non-lenient.
		assertNull(SwordDateUtils.parseDate("2024-13-01"));
		// The trailing "x" leaves text unconsumed, so no pattern matches.
		assertNull(SwordDateUtils.parseSqlDate("2024-03-05x"));
		assertNull(SwordDateUtils.parseCalendar(null));
	}
}
