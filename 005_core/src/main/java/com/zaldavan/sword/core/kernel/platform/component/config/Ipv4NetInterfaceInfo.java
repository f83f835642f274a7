/*
 * Value holder for one network interface: a fixed name and MAC, plus a mutable map from IPv4
 * address to host name that keeps insertion order and is filled by the caller through getIpMap.
 */
package com.zaldavan.sword.core.kernel.platform.component.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 服务器一个网络接口的IPv4信息：接口名、MAC地址、IP地址 - 主机名
 */
public class Ipv4NetInterfaceInfo {

	private final String name;

	private final String mac;

	private final Map<String, String> ipMap = new LinkedHashMap<String, String>();

	public Ipv4NetInterfaceInfo(String name, String mac) {
		this.name = name;
		this.mac = mac;
	}

	public String getName() {
		return name;
	}

	public String getMac() {
		return mac;
	}

	/**
	 * IP地址 - 主机名
	 */
	public Map<String, String> getIpMap() {
		return ipMap;
	}
}
