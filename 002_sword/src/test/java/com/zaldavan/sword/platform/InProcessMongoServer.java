package com.zaldavan.sword.platform;

import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

import de.bwaldvogel.mongo.InMemoryMongoServer;
import de.bwaldvogel.mongo.MongoServer;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * The in-process MongoDB server (memory backend) on 127.0.0.1:27017, where sword-nosql.xml points the NoSQL
 * component. Applied to every test class (junit-platform.properties), so it is up in each test JVM before the platform
 * starts; it runs until the JVM ends (if the port is taken, the server there is used). Logs through SwordLogUtils
 * first, which points logback at sword-log.xml before the server's own logging starts logback.
 */
public class InProcessMongoServer implements BeforeAllCallback {

    private static final SwordLogUtils log = SwordLogUtils.getLogger(InProcessMongoServer.class);

    private static MongoServer server;

    @Override
    public void beforeAll(ExtensionContext context) {
        start();
    }

    /**
     * This is synchronized and guarded by the null check because beforeAll runs for every test
     * class, so only the first call binds.
     */
    static synchronized void start() {
        if (server == null) {
            server = new InMemoryMongoServer();
            try {
                server.bind("127.0.0.1", 27017);
                log.info("in-process MongoDB server on 127.0.0.1:27017");
            } catch (Exception e) {
                // (a BindException, thrown unchecked by netty) another test JVM or a MongoDB holds the port: the
                // tests use that server
                server.shutdownNow();
                log.warn("127.0.0.1:27017 is taken ({}), the tests use the server there", e.getMessage());
            }
        }
    }
}
