package com.zaldavan.sword.common.worktime.util;

import com.zaldavan.sword.common.worktime.exec.Manager;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.platform.SwordPlatformManager;

import org.joda.time.LocalDateTime;

/**
 * 获取实际工作时间；以秒为单位返回结果。
 */
public class WorktimeUtil {

	/**
	 * 获取实际工作时间。<br>
	 * startTime、endTime是 用long表示的时间 例如：<br>
	 * 
	 * 2011-01-01的时间： long startTime = new LocalDateTime(2011, 1, 1, 0,
	 * 0).toDate().getTime(); 2011-01-02的时间： long startTime = new
	 * LocalDateTime(2011, 1, 2, 0, 0).toDate().getTime();
	 * 
	 * @param startTime
	 *            起始时间，long表达
	 * @param endTime
	 *            结束时间，long表达
	 * @return 计算得出的实际工作时间，以秒为单位计算，例如工作时间为2小时54分，返回值为：10440
	 */
	public static int getWorktime(long startTime, long endTime){
		// Delegates entirely to Manager.manage; the result is seconds as an int, so the unit
		// conversion and any working-calendar rules live there, not here.
		return Manager.manage(startTime, endTime);
	}

	/**
	 * Demo entry point; the platform must start first so the configured data source is available
	 * to the calculation.
	 */
	public static void main(String[] args) throws SwordBaseCheckedException {
		/*
		 * 先启动配置好的数据源，再使用getWorktime()计算
		 */
		SwordPlatformManager.startPlatform();
		
		LocalDateTime localDateTimeStart = new LocalDateTime(2015, 10, 05, 10, 30);
		LocalDateTime localDateTimeEnd = new LocalDateTime(2015, 10, 8, 15, 30);
		
		// LocalDateTime has no zone, so toDate() interprets it in the JVM default time zone before
		// taking epoch milliseconds.
		long startLong = localDateTimeStart.toDate().getTime();
		long endLong = localDateTimeEnd.toDate().getTime();
		
		int result = getWorktime(startLong, endLong);
		System.out.println("计算结果：" + result+"(秒)");
	}
}
