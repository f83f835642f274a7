/*
 * Immutable outcome of one test case, with time in milliseconds, or -1 or 0 when the run aborted
 * before timing completed.
 */
package com.zaldavan.sword.unitTest.runner;

class SwordUnitTestRunResult {

	private final Object testCaseMemo;
	private final String serviceName;
	private final boolean passed;
	private final String description;
	/**
	 * Elapsed milliseconds: -1 when the per-case callback caught the error, and 0 when the service
	 * threw an exception other than SwordBaseCheckedException.
	 */
	private final double time;

	public SwordUnitTestRunResult(Object testCaseMemo, String serviceName,
			boolean passed, String description, double time) {
		this.testCaseMemo = testCaseMemo;
		this.serviceName = serviceName;
		this.passed = passed;
		this.description = description;
		this.time = time;
	}

	public Object getTestCaseMemo() {
		return testCaseMemo;
	}

	public String getServiceName() {
		return serviceName;
	}

	public boolean isPassed() {
		return passed;
	}

	public String getDescription() {
		return description;
	}

	public double getTime() {
		return time;
	}

}
