package com.zaldavan.sword.stubs.mongodb;

import com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import de.bwaldvogel.mongo.MongoServer;

import java.util.Map;

/**
 * Stands in for the MongoDB server that the NoSQL component (014_nosql) connects to: a kernel-server
 * component that runs mongo-java-server's in-memory backend, with one user, in this process on
 * 127.0.0.1. List it in sword.xml before the NoSQL component, so it starts first and stops last.
 * Parameters: port (default 27017), user, password (plain text; default "sword" and the empty password).
 */
public class SwordMongoServerStub extends AbsSwordComponentManager {

	private MongoServer server;

	@Override
	public void start(Map<String, String> parameter) throws SwordBaseCheckedException {
		String user = parameter.getOrDefault("user", "sword");
		String password = parameter.getOrDefault("password", "");
		server = new MongoServer(new MongoScramBackend(user, password));
		try {
			server.bind("127.0.0.1", Integer.parseInt(parameter.getOrDefault("port", "27017")));
		} catch (RuntimeException ex) {
			throw new SwordBaseCheckedException("启动MongoDB替身服务器时发生错误", ex);
		}
		state = 2;
	}

	@Override
	public void stop() throws SwordBaseCheckedException {
		if (server != null) {
			server.shutdownNow();
			server = null;
		}
		state = 3;
	}
}
