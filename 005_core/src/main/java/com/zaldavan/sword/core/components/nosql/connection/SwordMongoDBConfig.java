/*
 * Holds MongoDB connection settings in static fields shared by the whole process. The defaults are
 * 20 connections per host, a blocking multiplier of 10, authentication off and secondary reads.
 * getMongoDBOptions builds the driver's client options from only the pool size, the multiplier and
 * the read preference. User name, password, hosts, ports and database name are only stored here
 * and read back through the getters. setHost parses host:port entries into the separate host and
 * port lists.
 */
package com.zaldavan.sword.core.components.nosql.connection;

import com.mongodb.MongoClientOptions;
import com.mongodb.ReadPreference;

import java.util.ArrayList;

/**
 * 
 * 类说明 Mongodb配置参数获取
 * 
 */
public class SwordMongoDBConfig {
	/**
	 * 用户名
	 */
	private static String userName;
	/**
	 * 密码
	 */
	private static String pwd;
	/**
	 * 主机列表
	 */
	private static ArrayList<String> host = new ArrayList<String>();
	/**
	 * 端口列表
	 */
	private static ArrayList<Integer> port = new ArrayList<Integer>();
	/**
	 * 数据库名
	 */
	private static String dbName;
	/**
	 * 单机最大连接数
	 */
	private static int connectionsPerHost = 20;
	/**
	 * 每个连接允许阻塞等待的线程数倍数
	 */
	private static int threadsAllowedToBlockForConnectionMultiplier = 10;
	/**
	 * 是否验证
	 */
	private static boolean authentication = false;

	/**
	 * 读取偏好
	 */
	private static ReadPreference readPreference = ReadPreference.secondary();

	public static MongoClientOptions getMongoDBOptions() {
		// The fields are read at call time, so setters change the result only if they run before
		// this call.
		MongoClientOptions.Builder mongoOptionsBuilder = new MongoClientOptions.Builder().connectionsPerHost(connectionsPerHost).readPreference(readPreference).threadsAllowedToBlockForConnectionMultiplier(threadsAllowedToBlockForConnectionMultiplier);
		return mongoOptionsBuilder.build();
	}

	public static ReadPreference getReadPreference() {
		return readPreference;
	}

	/**
	 * Names match case-insensitively. Null, blank or unrecognized values fall back to secondary,
	 * so "PRIMARY" gives primary while "secondary" or "secundary" both end up in the final else
	 * branch.
	 */
	public static void setReadPreference(String readPreference) {
		if (readPreference == null || "".equals(readPreference.trim())) {
			SwordMongoDBConfig.readPreference = ReadPreference.secondary();
		} else {
			if ("nearest".equalsIgnoreCase(readPreference)) {
				SwordMongoDBConfig.readPreference = ReadPreference.nearest();
			} else if ("primary".equalsIgnoreCase(readPreference)) {
				SwordMongoDBConfig.readPreference = ReadPreference.primary();
			} else if ("primaryPreferred".equalsIgnoreCase(readPreference)) {
				SwordMongoDBConfig.readPreference = ReadPreference.primaryPreferred();
			} else if ("secondaryPreferred".equalsIgnoreCase(readPreference)) {
				SwordMongoDBConfig.readPreference = ReadPreference.secondaryPreferred();
			} else {
				SwordMongoDBConfig.readPreference = ReadPreference.secondary();
			}
		}
	}

	public static String getUserName() {
		return userName;
	}

	public static void setUserName(String userName) {
		SwordMongoDBConfig.userName = userName;
	}

	public static String getPwd() {
		return pwd;
	}

	public static void setPwd(String pwd) {
		SwordMongoDBConfig.pwd = pwd;
	}

	/**
	 * Returns the static list itself, so a change made by a caller alters the shared
	 * configuration.
	 */
	public static ArrayList<String> getHost() {
		return host;
	}

	/**
	 * Appends to the existing lists instead of replacing them, so repeated calls add up.
	 * "db1:27017" adds db1 and 27017, while "db1" adds only the host, so the two lists can differ
	 * in length. An entry with more than one colon keeps only the part before the first colon. A
	 * non-numeric port throws NumberFormatException after its host has already been added.
	 */
	public static void setHost(String[] host) {
		if (host != null) {
			for (int i = 0; i < host.length; i++) {
				String item = host[i];
				if (item != null && !"".equals(item.trim())) {
					String[] hostAndPort = item.split(":");
					if (hostAndPort.length == 2) {
						SwordMongoDBConfig.host.add(hostAndPort[0]);
						SwordMongoDBConfig.port.add(Integer.parseInt(hostAndPort[1]));
					} else {
						SwordMongoDBConfig.host.add(hostAndPort[0]);
					}
				}
			}
		}
	}

	public static ArrayList<Integer> getPort() {
		return port;
	}

	/**
	 * Replaces the whole port list, while setHost only appends to it.
	 */
	public static void setPort(ArrayList<Integer> port) {
		SwordMongoDBConfig.port = port;
	}

	public static String getDbName() {
		return dbName;
	}

	public static void setDbName(String dbName) {
		SwordMongoDBConfig.dbName = dbName;
	}

	public static int getConnectionsPerHost() {
		return connectionsPerHost;
	}

	public static void setConnectionsPerHost(int connectionsPerHost) {
		SwordMongoDBConfig.connectionsPerHost = connectionsPerHost;
	}

	public static int getThreadsAllowedToBlockForConnectionMultiplier() {
		return threadsAllowedToBlockForConnectionMultiplier;
	}

	public static void setThreadsAllowedToBlockForConnectionMultiplier(int threadsAllowedToBlockForConnectionMultiplier) {
		SwordMongoDBConfig.threadsAllowedToBlockForConnectionMultiplier = threadsAllowedToBlockForConnectionMultiplier;
	}

	public static boolean isAuthentication() {
		return authentication;
	}

	public static void setAuthentication(boolean authentication) {
		SwordMongoDBConfig.authentication = authentication;
	}

}
