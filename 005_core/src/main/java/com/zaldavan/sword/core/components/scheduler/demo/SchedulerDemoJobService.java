/*
 * Service container "SchedulerDemo" whose testService prints the current time; App schedules it by
 * that path.
 */
package com.zaldavan.sword.core.components.scheduler.demo;

import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;

@ServiceContainer("SchedulerDemo")
public class SchedulerDemoJobService {

	@Service
	// 示例方法
	public void testService() {
		System.out.println(System.currentTimeMillis());
	}
}
