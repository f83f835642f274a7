/*
 * Describes a MongoDB data source: connection details (url, database, user, password) live in
 * fields inherited from the abstract descriptor, and pool and socket settings live in one
 * MongoOptions instance that each option getter and setter reads or writes directly. The
 * connection fields have package-private setters, so only code in this package can fill them,
 * while the options and the safeOperation flag are public.
 */
package com.zaldavan.sword.nosql.mongodb;

import com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLDataSource;
import com.zaldavan.sword.nosql.AbsSwordNoSQLDataSourceDescriptor;
import com.mongodb.MongoOptions;

import javax.net.SocketFactory;

public class SwordMongoDBDataSourceDescriptor extends AbsSwordNoSQLDataSourceDescriptor{

	/**
	 * One options object for the descriptor's whole life; being final, setters change it in place
	 * and never replace it.
	 */
	private final MongoOptions options = new MongoOptions();

	/**
	 * 控制是否检查更新成功
	 */
	private boolean safeOperation = true;

	/**
	 * 构造器
	 */
	public SwordMongoDBDataSourceDescriptor(String name, String alias) {
		super(name, alias);
	}

	/**
	 * Fixed tag that lets callers holding the generic data source type recognise this descriptor
	 * as MongoDB.
	 */
	public ISwordNoSQLDataSource.DataSourceType getType() {
		return ISwordNoSQLDataSource.DataSourceType.MONGODB;
	}

	/**
	 * Package-private, like the three setters below, so the inherited connection fields can be
	 * assigned only from this package.
	 */
	void setURL(String url) {
		this.url = url;
	}

	void setDatabase(String database) {
		this.database = database;
	}

	void setUser(String user) {
		this.user = user;
	}

	void setPassword(String password) {
		this.password = password;
	}

	public int getConnectTimeout() {
		return options.getConnectTimeout();
	}

	public int getConnectionsPerHost() {
		return options.getConnectionsPerHost();
	}

	public long getMaxAutoConnectRetryTime() {
		return options.getMaxAutoConnectRetryTime();
	}

	public int getMaxWaitTime() {
		return options.getMaxWaitTime();
	}

	public SocketFactory getSocketFactory() {
		return options.getSocketFactory();
	}

	public int getSocketTimeout() {
		return options.getSocketTimeout();
	}

	public int getThreadsAllowedToBlockForConnectionMultiplier() {
		return options.getThreadsAllowedToBlockForConnectionMultiplier();
	}

	/**
	 * No getter for this value exists here; read it back through getOptions().
	 */
	public void setAutoConnectRetry(boolean autoConnectRetry) {
		options.setAutoConnectRetry(autoConnectRetry);
	}

	public void setConnectTimeout(int timeoutMS) {
		options.setConnectTimeout(timeoutMS);
	}

	public void setConnectionsPerHost(int connections) {
		options.setConnectionsPerHost(connections);
	}

	public void setMaxAutoConnectRetryTime(long retryTimeMS) {
		options.setMaxAutoConnectRetryTime(retryTimeMS);
	}

	public void setMaxWaitTime(int timeMS) {
		options.setMaxWaitTime(timeMS);
	}

	public void setSocketKeepAlive(boolean socketKeepAlive) {
		options.setSocketKeepAlive(socketKeepAlive);
	}

	public void setSocketTimeout(int timeoutMS) {
		options.setSocketTimeout(timeoutMS);
	}

	public void setThreadsAllowedToBlockForConnectionMultiplier(int threadsAllowedToBlockForConnectionMultiplier) {
		options.setThreadsAllowedToBlockForConnectionMultiplier(threadsAllowedToBlockForConnectionMultiplier);
	}

	/**
	 * Returns the live instance, so changes made through it show up in the getters above and the
	 * other way round.
	 */
	public MongoOptions getOptions() {
		return options;
	}

	public boolean isSafeOperation() {
		return safeOperation;
	}

	public void setSafeOperation(boolean safeOperation) {
		this.safeOperation = safeOperation;
	}
}
