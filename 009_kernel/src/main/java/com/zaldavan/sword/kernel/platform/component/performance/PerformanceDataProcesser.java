/*
 * Receives batches of finished performance logs that the inherited queue loop drains, and writes
 * each batch as one info log entry. The entry is labelled with the session id of the first log in
 * the batch.
 */
package com.zaldavan.sword.kernel.platform.component.performance;

import com.zaldavan.sword.kernel.base.performance.IPerformanceLog;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.platform.component.utils.CheckUtils;
import com.zaldavan.sword.kernel.platform.component.utils.queue.AbsSwordQueueProcesser;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordPerformanceUtils;

import java.util.LinkedList;

/**
 * 性能日志实现默认处理（日志）
 */
class PerformanceDataProcesser extends AbsSwordQueueProcesser<IPerformanceLog> {
	private static final SwordLogUtils log = SwordLogUtils.getLogger(PerformanceDataProcesser.class);

	PerformanceDataProcesser() {
		this.setName("PerformanceDataProcesser");
		// Only in develop mode, this logs where the processor was built, using the first three
		// entries of the caller details.
		if (SwordServerContext.isDevelopMode()) {
			String[] callInfo = CheckUtils.whoCallMe();
			log.info("在" + callInfo[0] + "." + callInfo[1] + ":" + callInfo[2] + "处建立性能数据处理器");
		}
	}

	@Override
	public void process(LinkedList<IPerformanceLog> data) {
		// A null or empty batch writes nothing.
		if (data == null || data.isEmpty()) {
			return;
		}
		// Only the first entry's session id is used as the label for the whole formatted batch.
		log.info("交易" + data.getFirst().getSessionId() + "的性能日志:\n" + SwordPerformanceUtils.formatPerformanceLogs(data));
	}
}
