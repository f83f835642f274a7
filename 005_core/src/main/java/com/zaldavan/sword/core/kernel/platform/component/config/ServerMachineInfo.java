/*
 * Lists the host's network interfaces that have at least one IPv4 address. Each MAC is formatted
 * as dash-separated hex, and each address is mapped to its host name.
 */
package com.zaldavan.sword.core.kernel.platform.component.config;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 服务器机器信息
 */
public final class ServerMachineInfo {

	private ServerMachineInfo() {
	}

	/**
	 * 获取服务器所有带IPv4地址的网络接口信息
	 */
	public static List<Ipv4NetInterfaceInfo> getAllIpv4InterfaceInfo() {
		List<Ipv4NetInterfaceInfo> result = new ArrayList<Ipv4NetInterfaceInfo>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				Ipv4NetInterfaceInfo info = new Ipv4NetInterfaceInfo(ni.getName(), formatMac(ni.getHardwareAddress()));
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address)
						info.getIpMap().put(address.getHostAddress(), address.getHostName());
				}
				// Interfaces with only IPv6 addresses, or with no addresses, are left out.
				if (!info.getIpMap().isEmpty())
					result.add(info);
			}
		} catch (SocketException ex) {
			// The socket error is wrapped as unchecked, so callers need no throws clause.
			throw new IllegalStateException(ex);
		}
		return result;
	}

	private static String formatMac(byte[] mac) {
		// An interface with no hardware address, such as loopback, gets an empty string; otherwise
		// the bytes {0x0A, 0x1B} format as 0A-1B.
		if (mac == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mac.length; i++)
			sb.append(i == 0 ? "" : "-").append(String.format("%02X", mac[i]));
		return sb.toString();
	}
}
