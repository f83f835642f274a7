/*
 * Carries the settings and running tallies of one class scan: jar and class patterns, start and
 * end times, and atomic counters that several threads can increment without locks.
 */
package com.zaldavan.sword.core.kernel.platform;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

final class ClassScanInfo{
	public Pattern jarPattern;
	public Pattern classPattern;
	public long startTime;
	public long endTime;	

	public AtomicInteger matchJarFileCount = new AtomicInteger(0);/*匹配包文件个数*/
	public AtomicLong classCount = new AtomicLong(0);/*扫描类个数*/
	public AtomicLong matchCount = new AtomicLong(0);/*匹配个数*/
	
	public AtomicLong processCount=new AtomicLong(0);/*处理个数*/
}
