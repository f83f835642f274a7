/*
 * Redirects System.out while the code generators print setter statements, restoring the original
 * stream in finally, then checks the printed Java lines.
 */
package com.zaldavan.sword.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.jupiter.api.Test;

@SuppressWarnings("deprecation")
class SwordGenerateCodeUtilsTest {
	@Test
	void printsCopyCode() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, UTF_8));
		try {
			// The map holds only the key age, so the map-to-VO code must contain no setName line.
			Map<String, Object> map = Map.of("age", new TestVO.AgeDE(1));
			SwordGenerateCodeUtils.generateCodeForMapToVOPO(map, "map", new TestVO(), "vo", true);
			// Copying between two VOs prints a setter for every property, here both name and age.
			SwordGenerateCodeUtils.generateCodeForVOPOToVOPO(new TestVO(), "src", new TestVO(), "des");
		} finally {
			System.setOut(stdout);
		}
		String code = out.toString(UTF_8);
		assertTrue(code.contains("vo.setAge((Object)map.get(\"age\"));"));
		assertFalse(code.contains("vo.setName"));
		assertTrue(code.contains("des.setName(src.getName());"));
		assertTrue(code.contains("des.setAge(src.getAge());"));
	}
}
