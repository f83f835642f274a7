/*
 * Cron-type trigger whose fields start as match-anything values ('*', with '?' for week).
 * parserExpression can overwrite them from a space-separated expression, and toString prints them
 * in order.
 */
package com.zaldavan.sword.kernel.base.scheduler;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * @description 任务触发器
 * cron表达式类型
 */
public class SwordJobTrigger extends AbsSwordJobTrigger {

	private static final long serialVersionUID = 8795573317943404174L;

	public SwordJobTrigger() {
		this.second = "*";
		this.minute = "*";
		this.hour = "*";
		this.day = "*";
		this.month = "*";
		this.week = "?";
		this.year = "*";
		this.type = ISwordJobTrigger.TYPE_CRON_EXPRESSION;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("触发时间规则:[");
		str.append("秒: ").append(second);
		str.append(", 分: ").append(minute);
		str.append(", 时: ").append(hour);
		str.append(", 日: ").append(day);
		str.append(", 月: ").append(month);
		str.append(", 周: ").append(week);
		str.append(", 年: ").append(year);
		str.append("]");
		return str.toString();
	}

	@Override
	public void parserExpression(String expression) throws SwordBaseCheckedException {
		if (expression == null || expression.isEmpty()) {
			throw new SwordBaseCheckedException("表达式不能为空");
		}
		// Splitting on single spaces means two spaces in a row produce an empty field, which is
		// stored as is.
		String[] split = expression.split(" ");
		// Parts beyond the seventh are ignored. Fewer than six parts throw before any field is
		// changed.
		if (split.length >= 6) {
			setSecond(split[0]);
			setMinute(split[1]);
			setHour(split[2]);
			setDay(split[3]);
			setMonth(split[4]);
			setWeek(split[5]);
			// Year is optional: "0 0 12 * * ?" has six parts, so year is reset to '*' rather than
			// keeping a value from an earlier parse.
			if (split.length >= 7) {
				setYear(split[6]);
			}
			else {
				setYear("*");
			}
		}
		else {
			throw new SwordBaseCheckedException("表达式格式不正确, 格式为[秒 分 时 日 月 周 年], [年]可选: " + expression);
		}
	}
}
