/*
 * Mutable holder for one class scan: jar and class name patterns, start and end times, and atomic
 * counters that several threads can increment without locking.
 */
package com.zaldavan.sword.kernel.platform;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

final class ClassScanInfo {
	public Pattern jarPattern;

	public Pattern classPattern;

	public long startTime;

	public long endTime;

	public AtomicInteger matchJarFileCount = new AtomicInteger(0);

	public AtomicLong classCount = new AtomicLong(0L);

	public AtomicLong matchCount = new AtomicLong(0L);

	public AtomicLong processCount = new AtomicLong(0L);
}
