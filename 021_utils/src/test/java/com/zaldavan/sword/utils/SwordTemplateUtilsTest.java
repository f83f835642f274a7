/*
 * Tests the static template registry: a group registered by name, with this class and a UTF-8
 * charset, renders its Greeting template from a map of values until it is removed, and an
 * unregistered group fails with a coded checked exception.
 */
package com.zaldavan.sword.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.Map;

import org.junit.jupiter.api.Test;

class SwordTemplateUtilsTest {
	@Test
	void generatesFromRegisteredGroupUntilRemoved() throws Exception {
		SwordTemplateUtils.addTemplateGroup("greetings", SwordTemplateUtilsTest.class, new String[] { "Greeting" }, "UTF-8");
		assertTrue(SwordTemplateUtils.hasTemplateGroup("greetings"));
		assertEquals("Hello Sword!\n", SwordTemplateUtils.generateString("greetings", "Greeting", Map.of("name", "Sword")));
		SwordTemplateUtils.removeTemplateGroup("greetings");
		assertFalse(SwordTemplateUtils.hasTemplateGroup("greetings"));
	}

	@Test
	void unknownGroupIsReported() {
		SwordBaseCheckedException ex = assertThrows(SwordBaseCheckedException.class,
				() -> SwordTemplateUtils.generateString("none", "Greeting", Map.of()));
		// Only the code prefix is checked, so any text after UT-05001 may vary.
		assertTrue(ex.getCode().startsWith("UT-05001"));
	}
}
