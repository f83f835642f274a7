/*
 * Mutable holder for a service container's name and memo, together with the list of services it
 * contains. Each service is added as a SwordServiceSimpleInfo.
 */
package com.zaldavan.sword.core.kernel.platform.component.service;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务容器概要信息：容器名、说明及其中各服务的概要信息
 */
public class SwordServiceContainerSimpleInfo {

	private String name;

	private String memo;

	private final List<SwordServiceSimpleInfo> allServiceInfo = new ArrayList<SwordServiceSimpleInfo>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void addServcieInfo(String serviceName, String serviceMemo) {
		allServiceInfo.add(new SwordServiceSimpleInfo(serviceName, serviceMemo));
	}

	/**
	 * Returns the live list, so entries added later appear in it, and a service added twice is
	 * listed twice.
	 */
	public List<SwordServiceSimpleInfo> getAllServiceInfo() {
		return allServiceInfo;
	}
}
