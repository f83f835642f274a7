/*
 * Immutable pair of a service's name and its memo.
 */
package com.zaldavan.sword.core.kernel.platform.component.service;

/**
 * 服务概要信息：服务名及说明
 */
public class SwordServiceSimpleInfo {

	private final String name;

	private final String memo;

	public SwordServiceSimpleInfo(String name, String memo) {
		this.name = name;
		this.memo = memo;
	}

	public String getName() {
		return name;
	}

	public String getMemo() {
		return memo;
	}
}
