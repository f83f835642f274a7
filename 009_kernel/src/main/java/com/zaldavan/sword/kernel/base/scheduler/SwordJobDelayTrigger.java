/*
 * A trigger of type "3" that adds only a public setter for the inherited delay, given in seconds.
 */
package com.zaldavan.sword.kernel.base.scheduler;

/**
 * @description 延迟触发，延迟秒数后执行一次，延迟为0时立即执行
 */
public class SwordJobDelayTrigger extends AbsSwordJobTrigger {

	private static final long serialVersionUID = 5520631617462453381L;

	public SwordJobDelayTrigger() {
		this.type = "3";
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}
}
