/*
 * Contract for a job body: excute receives the run's context and may throw any exception.
 */
package com.zaldavan.sword.core.components.scheduler.job;

import java.io.Serializable;

/**
 * 业务层任务接口
 */
public interface ISwordJob extends Serializable {
	void excute(SwordJobContext context) throws Exception;
}
