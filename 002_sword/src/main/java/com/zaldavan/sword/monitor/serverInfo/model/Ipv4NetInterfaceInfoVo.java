/*
 * Value object carrying one address entry of a network interface as four plain strings with
 * getters and setters and no checks.
 */
package com.zaldavan.sword.monitor.serverInfo.model;

import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;

/**
 * 服务器网络接口信息（一个IP一条）
 */
public class Ipv4NetInterfaceInfoVo implements IValueObject {
	private static final long serialVersionUID = 1L;

	private String name;
	private String mac;
	/**
	 * Held as any string; nothing here checks that it is an IPv4 address.
	 */
	private String ip;
	private String hostName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
}
