/*
 * Value object carrying a single alarm target string, with no check on its form.
 */
package com.zaldavan.sword.monitor.collectionConfig.model.vo;

import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;

/**
 * 告警目标（日志、邮件地址、手机号等）
 */
public class AlarmTargetVo implements IValueObject {
	private static final long serialVersionUID = 1L;

	private String target;

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
