/*
 * Checks the value-object conversions against TestVO: maps to objects and back, copying one object
 * into another, and copying a list into fresh instances.
 */
package com.zaldavan.sword.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SwordTypeUtilsTest {
	@Test
	void convertsBetweenMapsAndValueObjects() throws Exception {
		List<TestVO> vos = SwordTypeUtils.mapListToPoVoList(List.of(Map.<String, Object>of("name", "a", "age", 1)), new TestVO());
		assertEquals("a", vos.get(0).name);
		assertEquals(1, vos.get(0).age);
		assertEquals(List.of(vos.get(0).toMap()), SwordTypeUtils.povoListToMapList(vos));
	}

	@Test
	void unknownMapKeyIsReported() {
		// TestVO.setFieldValue throws SwordBaseCheckedException for the key x, which it does not
		// know.
		assertThrows(SwordBaseCheckedException.class,
				() -> SwordTypeUtils.mapListToPoVoList(List.of(Map.<String, Object>of("x", 1)), new TestVO()));
	}

	@Test
	void convertCopiesFieldsWithSkipsExclusionsAndPrimitives() throws Exception {
		// The source has a null name and an age held as the data element AgeDE(7).
		TestVO src = new TestVO(null, new TestVO.AgeDE(7));
		TestVO des = SwordTypeUtils.convert(src, new TestVO("keep", null), true, true, null);
		// With both flags true, the null source name leaves the target's "keep" in place.
		assertEquals("keep", des.name);
		// The AgeDE(7) arrives as the plain value 7.
		assertEquals(7, des.age);

		// With both flags false and age excluded, the null name is copied over "x" while age keeps
		// 1.
		des = SwordTypeUtils.convert(src, new TestVO("x", 1), false, false, Collections.singleton("age"));
		assertNull(des.name);
		assertEquals(1, des.age);
	}

	@Test
	void convertListCopiesIntoFreshInstances() throws Exception {
		List<TestVO> src = List.of(new TestVO("a", 1));
		List<TestVO> copy = SwordTypeUtils.convertList(src, new TestVO(), false, false, null);
		// The copies are new objects, yet their field maps equal the source's.
		assertNotSame(src.get(0), copy.get(0));
		assertEquals(src.get(0).toMap(), copy.get(0).toMap());
	}
}
