package com.zaldavan.sword.unitTest.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.unitTest.SwordTestCase;

import org.junit.Test;

/**
 * A JUnit 4 case on SwordTestCase: the platform of the class path's sword.xml runs around it, and with the data collector
 * (develop mode) the service calls of each case are written to a UnitTest_*.xml job file.
 */
public class DemoServiceCase extends SwordTestCase {

	@Test
	public void callsTheDemoServices() throws SwordBaseCheckedException {
		// The service reads the name from UNITTEST_DEMO.
		assertEquals("Zhang San", SwordServiceUtils.callService("unitTestDemo_queryName", "1"));
		// 6 is 3 doubled, boxed as an Integer and compared by equals.
		assertEquals(6, SwordServiceUtils.callService("unitTestDemo_doubleQty", 3));
		try {
			// A negative quantity must raise an exception with code UT-DEMO-01. Reaching fail
			// means no exception was thrown.
			SwordServiceUtils.callService("unitTestDemo_doubleQty", -1);
			fail("a negative quantity is refused");
		} catch (SwordBaseCheckedException ex) {
			assertEquals("UT-DEMO-01", ex.getCode());
		}
	}
}
