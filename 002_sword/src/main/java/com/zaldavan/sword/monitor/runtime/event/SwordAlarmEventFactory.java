/*
 * Builds alarm events by alarm way and runs their fire method off the caller's thread.
 * generateEvents picks one concrete event per way. Callers fill it through its setters, then hand
 * it to fire, which queues it on one static cached thread pool shared by all calls.
 */
package com.zaldavan.sword.monitor.runtime.event;

import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.monitor.collectionConfig.model.vo.AlarmWayEnum;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 报警事件工厂，按报警方式创建事件并异步触发
 */
public class SwordAlarmEventFactory {
	private final static SwordLogUtils logger = SwordLogUtils.getLogger(SwordAlarmEventFactory.class);
	private static ExecutorService alarmEventExec = Executors.newCachedThreadPool();

	public static AbsSwordAlarmEvent generateEvents(AlarmWayEnum way) {
		AbsSwordAlarmEvent alarmEvent = null;
		if (way == AlarmWayEnum.LOG) {// 日志报警
			alarmEvent = new SwordLogAlarmEvent();
		} else if (way == AlarmWayEnum.MAIL) {// 邮件报警
			alarmEvent = new SwordMailAlarmEvent();
		} else if (way == AlarmWayEnum.SMS) {// 短信报警
			alarmEvent = new SwordSmsAlarmEvent();
		}
		// This returns null for a null way or any unmatched enum value, so callers must check it
		// before use.
		return alarmEvent;
	}

	/**
	 * 触发报警事件
	 * 
	 * @param event
	 */
	public static void fire(AbsSwordAlarmEvent event) {

		class AlarmEventTask implements Runnable {
			private AbsSwordAlarmEvent event;

			public AlarmEventTask(AbsSwordAlarmEvent event) {
				this.event = event;
			}

			@Override
			public void run() {
				this.event.fire();
			}
		}
		AlarmEventTask task = new AlarmEventTask(event);
		// execute returns at once; a failure inside event.fire surfaces on a pool thread, not to
		// the caller.
		alarmEventExec.execute(task);
	}
}
