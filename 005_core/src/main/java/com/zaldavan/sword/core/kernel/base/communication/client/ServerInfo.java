/*
 * A value object for a host:port string. Its equality, hash and text all come from that string, so
 * equal addresses collapse in hash sets and maps.
 */
package com.zaldavan.sword.core.kernel.base.communication.client;

/**
 * 通信服务器地址（host:port），以地址文本判断相等
 */
public class ServerInfo {

	private final String address;

	/**
	 * @param address 服务器地址，格式为host:port
	 */
	public ServerInfo(String address) {
		// address must be non-null, because equals and hashCode dereference it.
		this.address = address;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ServerInfo && address.equals(((ServerInfo) obj).address);
	}

	@Override
	public int hashCode() {
		return address.hashCode();
	}

	@Override
	public String toString() {
		return address;
	}
}
