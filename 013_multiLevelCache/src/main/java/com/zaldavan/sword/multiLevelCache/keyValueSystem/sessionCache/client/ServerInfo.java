/*
 * Immutable host and port of one cache server; getId joins them, so host cache1 and port 7000 give
 * "cache1:7000".
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.client;

/**
 * 缓存服务器地址，以host:port作为标识
 */
class ServerInfo {

	private final String host;

	private final int port;

	public ServerInfo(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getId() {
		return host + ":" + port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
