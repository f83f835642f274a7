/*
 * Base class for JUnit 4 tests on the platform. It starts the platform once before a subclass's
 * tests and stops it after them. Each test method runs inside a cleared LOCAL-protocol session,
 * wrapped in a SwordTPMonitorUtils application/release pair.
 */
package com.zaldavan.sword.unitTest;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.message.IProtocolConf;
import com.zaldavan.sword.kernel.platform.SwordPlatformManager;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordTPMonitorUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.ExternalResource;

/**
 * <p>Title: 单元测试案例基类</p>
 */
public abstract class SwordTestCase {
	private final SwordLogUtils log = SwordLogUtils.getLogger(getClass());
	
	@Rule
	public final ExternalResource monitor = new ExternalResource() {
		
		@Override
		protected void before() throws Throwable {
			// Clearing the session stops user, context and temporary data from one test leaking
			// into the next.
			SwordServerContext.getSession().clear().setProtocolType(IProtocolConf.ProtocolType.LOCAL);
			SwordTPMonitorUtils.application(null, null);
		}
		
		@Override
		protected void after() {
			try {
				// Release failures are only logged, so an error here does not fail the test that
				// just ran.
				SwordTPMonitorUtils.release(null, null);
			} catch (SwordBaseCheckedException ex) {
				SwordTestCase.this.log.error(ex);
			}
		}
	};
	
	/**
	 * Static JUnit hook, run once per test class before the first test and before any per-test
	 * rule.
	 */
	@BeforeClass
	public static void startUp() throws SwordBaseCheckedException {
		SwordPlatformManager.startPlatform();
	}
	
	@AfterClass
	public static void tearDown() throws SwordBaseCheckedException {
		SwordPlatformManager.stopPlatform();
	}
}
