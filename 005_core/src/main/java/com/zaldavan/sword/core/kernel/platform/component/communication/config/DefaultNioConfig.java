/*
 * Builds NIO server and client settings from a string map once, in the constructor. Integer
 * options are read through getInt with a default per option, the comma-separated servers value
 * becomes a list of ServerInfo, and the protocol name becomes a MessageProtocolType. The getters
 * then return these stored values, and setters change them without re-parsing anything.
 */
package com.zaldavan.sword.core.kernel.platform.component.communication.config;

import com.zaldavan.sword.core.kernel.base.communication.client.ServerInfo;
import com.zaldavan.sword.core.kernel.base.communication.config.ISwordNioConfig;
import com.zaldavan.sword.core.kernel.base.communication.message.ISwordSocketMessageCreator;
import com.zaldavan.sword.core.kernel.base.communication.message.MessageProtocolType;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultNioConfig implements ISwordNioConfig {
	/**
	 * Each constant is a key looked up in the parameter map. Missing keys fall back to the
	 * defaults given in the constructor.
	 */
	public static final String MESSAGE_PROTOCOL_TYPE = "messageProtocolType";
	public static final String SERVERS = "servers";
	public static final String SERVER_PORT = "serverPort";
	public static final String SERVER_BOSS_POOL_SIZE = "serverBossPoolSize";
	public static final String SERVER_EXECUTION_POOL_SIZE = "serverExecutionPoolSize";
	public static final String SERVER_WORKER_POOL_SIZE = "serverWorkerPoolSize";
	public static final String SERVER_MAX_OBJECT_SIZE = "serverMaxObjectSize";

	public static final String CLIENT_BOSS_POOL_SIZE = "clientBossPoolSize";
	public static final String CLIENT_EXECUTION_POOL_SIZE = "clientExecutionPoolSize";
	public static final String CLIENT_WORKER_POOL_SIZE = "clientWorkerPoolSize";
	public static final String CLIENT_MAX_OBJECT_SIZE = "clientMaxObjectSize";

	protected int serverPort;
	protected int serverBossPoolSize;
	protected int serverExecutionPoolSize;
	protected int serverWorkerPoolSize;
	protected int serverMaxObjectSize;

	protected int clientBossPoolSize;
	protected int clientExecutionPoolSize;
	protected int clientWorkerPoolSize;
	protected int clientMaxObjectSize;

	protected List<ServerInfo> servers;
	protected Map<String, String> parameters;

	protected MessageProtocolType messageProtocolType = null;
	protected ISwordSocketMessageCreator messageCreator = null;

	public DefaultNioConfig(Map<String, String> params) throws SwordBaseCheckedException {

		// Assigned first because parseServerList and parserProtocolType read through
		// this.parameters.
		this.parameters = params;
		// A missing port leaves -1. Boss, execution and worker pool sizes default to 2, 2 and 3,
		// and max object size defaults to 20, on both server and client side.
		this.serverPort = getInt(params, SERVER_PORT, -1);
		this.serverBossPoolSize = getInt(params, SERVER_BOSS_POOL_SIZE, 2);
		this.serverExecutionPoolSize = getInt(params, SERVER_EXECUTION_POOL_SIZE, 2);
		this.serverWorkerPoolSize = getInt(params, SERVER_WORKER_POOL_SIZE, 3);
		this.serverMaxObjectSize = getInt(params, SERVER_MAX_OBJECT_SIZE, 20);

		this.clientBossPoolSize = getInt(params, CLIENT_BOSS_POOL_SIZE, 2);
		this.clientExecutionPoolSize = getInt(params, CLIENT_EXECUTION_POOL_SIZE, 2);
		this.clientWorkerPoolSize = getInt(params, CLIENT_WORKER_POOL_SIZE, 3);
		this.clientMaxObjectSize = getInt(params, CLIENT_MAX_OBJECT_SIZE, 20);

		this.servers = parseServerList();
		this.messageProtocolType = parserProtocolType();
	}

	/**
	 * Maps the text case-insensitively: null, blank or "Object" give OBJECT, and "PROTOBUF" gives
	 * PROTOBUF. Anything else throws 2000010025 with the text as p0, including a value padded with
	 * spaces like " protobuf", because only the blank check trims.
	 */
	private MessageProtocolType parserProtocolType() throws SwordBaseCheckedException {
		MessageProtocolType type = null;
		String str = getParameter(MESSAGE_PROTOCOL_TYPE);
		if (str == null || str.trim().equals("") || "object".equalsIgnoreCase(str)) {
			type = MessageProtocolType.OBJECT;
		} else if ("protobuf".equalsIgnoreCase(str)) {
			type = MessageProtocolType.PROTOBUF;
		} else {
			Map<String, Object> info = new HashMap<String, Object>();
			info.put("p0", str);
			throw new SwordBaseCheckedException(2000010025, info);
		}

		return type;
	}

	/**
	 * Returns def when the map is null or the key is absent; otherwise delegates with empty=true,
	 * so a present but blank key still throws. Example: serverPort absent gives -1, "8080" gives
	 * 8080, and "  " throws 2000010026.
	 */
	protected Integer getInt(Map<String, String> params, String key, int def) throws SwordBaseCheckedException {
		if (params == null) return def;
		Integer val = getInt(params, key, true);
		if (val == null) return def;
		return val;
	}

	/**
	 * With empty true an absent key yields null; with empty false it is handled like a blank
	 * value. A blank value throws 2000010026 with the key as p0. Text that is not a plain decimal
	 * integer, such as " 8080", fails in Integer.valueOf with NumberFormatException.
	 */
	protected Integer getInt(Map<String, String> params, String key, boolean empty) throws SwordBaseCheckedException {
		String value = params.get(key);
		if (empty && value == null) {
			return null;
		}
		if (isEmpty(value)) {
			Map<String, Object> info = new HashMap<String, Object>();
			info.put("p0", key);
			throw new SwordBaseCheckedException(2000010026, info);
		}
		return Integer.valueOf(value);
	}

	/**
	 * Whitespace-only strings count as empty, so "  " is handled like "" and null.
	 */
	protected boolean isEmpty(String value) {
		if (value == null || value.trim().equals("")) return true;
		return false;
	}

	/**
	 * Returns null, not an empty list, when there are no parameters or servers is missing or
	 * blank. Otherwise it splits on commas without trimming each part: "a,b" gives two entries in
	 * order, "a, b" passes " b" as is, "a,,b" adds an empty entry, and "a,b," gives two.
	 */
	protected List<ServerInfo> parseServerList() {
		if (this.parameters == null || this.parameters.isEmpty()) {
			return null;
		}
		String servers = getParameter(SERVERS);
		if (servers == null || (servers = servers.trim()).equals("")) {
			return null;
		}
		String[] srvarr = servers.split(",");
		List<ServerInfo> serverList = new ArrayList<ServerInfo>(srvarr.length);
		for (String address : srvarr) {
			ServerInfo server = new ServerInfo(address);
			serverList.add(server);
		}
		return serverList;
	}

	@Override
	public String getParameter(String key) {
		// Null when constructed with a null map, so callers get null here just as for an absent
		// key.
		if (this.parameters == null) return null;
		return parameters.get(key);
	}

	@Override
	public int getServerPort() {
		return serverPort;
	}

	/**
	 * Setters overwrite the value read from the map directly, with no defaulting or checks.
	 */
	public void setServerPort(int port) {
		this.serverPort = port;
	}

	@Override
	public int getServerBossPoolSize() {
		return serverBossPoolSize;
	}

	public void setServerBossPoolSize(int serverBossPoolSize) {
		this.serverBossPoolSize = serverBossPoolSize;
	}

	@Override
	public int getServerExecutionPoolSize() {
		return serverExecutionPoolSize;
	}

	public void setServerExecutionPoolSize(int serverExecutionPoolSize) {
		this.serverExecutionPoolSize = serverExecutionPoolSize;
	}

	@Override
	public int getServerWorkerPoolSize() {
		return serverWorkerPoolSize;
	}

	public void setServerWorkerPoolSize(int serverWorkerPoolSize) {
		this.serverWorkerPoolSize = serverWorkerPoolSize;
	}

	@Override
	public int getServerMaxObjectSize() {
		return serverMaxObjectSize;
	}

	public void setServerMaxObjectSize(int serverMaxObjectSize) {
		this.serverMaxObjectSize = serverMaxObjectSize;
	}

	@Override
	public int getClientBossPoolSize() {
		return clientBossPoolSize;
	}

	public void setClientBossPoolSize(int clientBossPoolSize) {
		this.clientBossPoolSize = clientBossPoolSize;
	}

	@Override
	public int getClientExecutionPoolSize() {
		return clientExecutionPoolSize;
	}

	public void setClientExecutionPoolSize(int clientExecutionPoolSize) {
		this.clientExecutionPoolSize = clientExecutionPoolSize;
	}

	@Override
	public int getClientWorkerPoolSize() {
		return clientWorkerPoolSize;
	}

	public void setClientWorkerPoolSize(int clientWorkerPoolSize) {
		this.clientWorkerPoolSize = clientWorkerPoolSize;
	}

	@Override
	public int getClientMaxObjectSize() {
		return clientMaxObjectSize;
	}

	public void setClientMaxObjectSize(int clientMaxObjectSize) {
		this.clientMaxObjectSize = clientMaxObjectSize;
	}

	@Override
	public Map<String, String> getParameters() {
		return parameters;
	}

	/**
	 * Replacing the map does not recompute servers or messageProtocolType; those keep the values
	 * parsed in the constructor.
	 */
	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	public List<ServerInfo> getServers() {
		return servers;
	}

	public void setServers(List<ServerInfo> servers) {
		this.servers = servers;
	}

	@Override
	public MessageProtocolType getMessageProtocolType() {
		return messageProtocolType;
	}

	public void setMessageProtocolType(MessageProtocolType messageProtocolType) {
		this.messageProtocolType = messageProtocolType;
	}

	@Override
	public ISwordSocketMessageCreator getMessageCreator() {
		return this.messageCreator;
	}
}
