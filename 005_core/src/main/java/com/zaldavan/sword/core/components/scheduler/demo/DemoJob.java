/*
 * Minimal ISwordJob that ignores its context and prints the current time in milliseconds on each
 * run.
 */
package com.zaldavan.sword.core.components.scheduler.demo;

import com.zaldavan.sword.core.components.scheduler.job.ISwordJob;
import com.zaldavan.sword.core.components.scheduler.job.SwordJobContext;

public class DemoJob implements ISwordJob {

	private static final long serialVersionUID = -7559364828820041749L;

	public void excute(SwordJobContext context) {
		System.out.println("正在执行作业任务:" + System.currentTimeMillis());
	}
}
