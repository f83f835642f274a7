/*
 * Registers CalcService with a new SwordServiceManager once before all tests, then calls its
 * services through the proxy that each looked-up container holds, and runs further calls through
 * SwordAsyncServiceEngine instances. Every test depends on scan() having run, because call() finds
 * containers by their full service name. The two async tests each start their own engine and stop
 * it again, and release() resets the static SwordComponentRef.serviceManager to null after all
 * tests.
 */
package com.zaldavan.sword.core.kernel.platform.component.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.service.SwordServiceContainer;
import com.zaldavan.sword.core.kernel.base.service.async.ISwordASyncJob;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.component.config.SwordConfig;
import com.zaldavan.sword.core.kernel.platform.component.service.async.SwordAsyncServiceEngine;

import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The service manager scans a @ServiceContainer class, generates a proxy per service, and the proxy calls the method. */
class SwordServiceProxyClassGeneratorTest {

    /**
     * The container path prefixes every service name: add, which has no annotation value, is
     * reached as "/test/calc/add", and join as "/test/calc/join".
     */
    @ServiceContainer("/test/calc")
    public static class CalcService {
        @Service
        public int add(int a, int b) {
            return a + b;
        }

        /**
         * The test passes the varargs as loose trailing arguments ("-", "a", "b", "c") and expects
         * "a-b-c", so the generated proxy has to gather them into the String[] parameter.
         */
        @Service("join")
        public String join(String separator, String... parts) {
            return String.join(separator, parts);
        }
    }

    private static SwordServiceManager manager;

    @BeforeAll
    static void scan() throws Exception {
        manager = new SwordServiceManager(SwordConfig.getInstance());
        // The class is handed to process, and scanClassEnd is called after it to close the scan;
        // both must run before call() can find a container.
        manager.process(CalcService.class);
        manager.scanClassEnd();
    }

    @AfterAll
    static void release() {
        SwordComponentRef.serviceManager = null;
    }

    private static Object call(String serviceName, Object... args) throws Exception {
        SwordServiceContainer container = manager.findServiceContainerByServieName(serviceName);
        // The proxy is given the container's serviceMethodIndex, the container and the service
        // class. For example, call("/test/calc/add", 2, 3) reaches add and returns 5.
        return container.getServiceProxy().callService(serviceName, container.serviceMethodIndex, args, container,
                CalcService.class);
    }

    @Test
    void generatedProxyCallsTheServiceMethod() throws Exception {
        assertEquals(5, call("/test/calc/add", 2, 3));
        assertEquals("a-b-c", call("/test/calc/join", "-", "a", "b", "c"));
    }

    @Test
    void failedAsyncCallWithoutCallbackIsThrownByGetResult() throws Exception {
        SwordAsyncServiceEngine engine = new SwordAsyncServiceEngine();
        engine.startEngine(2);
        try {
            // an unknown service fails on the engine's thread
            ISwordASyncJob job = engine.asyncServiceCall("/test/calc/none", new Object[0], null, false, true);
            assertThrows(SwordBaseCheckedException.class, job::getResult);
        } finally {
            // Stopping in finally ends the engine's two threads even when the assertion fails.
            engine.stopEngine(true);
        }
    }

    @Test
    void stoppingTheEngineNowCancelsQueuedJobs() throws Exception {
        SwordAsyncServiceEngine engine = new SwordAsyncServiceEngine();
        // A single thread makes the second call wait in the queue while the first call's callback
        // sleeps for 5000 ms.
        engine.startEngine(1);
        // the only thread is kept busy until the stop interrupts it
        engine.asyncServiceCall("/test/calc/add", new Object[] { 1, 2 }, (r, e) -> {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ex) {
            }
            // An interrupt from stopEngine only cuts the sleep short; the callback still returns
            // the result it was given.
            return r;
        }, false, true);
        ISwordASyncJob queued = engine.asyncServiceCall("/test/calc/add", new Object[] { 3, 4 }, null, false, true);
        engine.stopEngine(true);
        // The 3 s preemptive limit turns a getResult that waits forever for a job that never runs
        // into a test failure, rather than a hang.
        assertTimeoutPreemptively(Duration.ofSeconds(3), () -> assertThrows(SwordBaseCheckedException.class, queued::getResult));
    }
}
