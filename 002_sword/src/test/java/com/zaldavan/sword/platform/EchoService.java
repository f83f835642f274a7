package com.zaldavan.sword.platform;

import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.utils.SwordLockUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Services the class scanner finds on the test class path. */
@ServiceContainer("/test")
public class EchoService {

    /**
     * These latches are single-use and static, so hold can be exercised only once per test JVM.
     */
    static final CountDownLatch held = new CountDownLatch(1);
    static final CountDownLatch release = new CountDownLatch(1);

    @Service(value = "echo", memo = "repeats a text")
    public String echo(String text, int times) {
        return text.repeat(times);
    }

    /** Takes a local lock and keeps it (the call's session holds it) until the test releases the call. */
    @Service(value = "hold", memo = "holds a local lock")
    public boolean hold(String name) {
        boolean locked = SwordLockUtils.tryLock("test", name, false);
        held.countDown();
        try {
            // The wait is bounded: after 10 s hold returns even if the test never released it.
            release.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // The call returns only after the wait, so the lock is still held while the test calls
        // lock from another thread.
        return locked;
    }

    @Service(value = "lock", memo = "tries a local lock")
    public boolean lock(String name) {
        return SwordLockUtils.tryLock("test", name, false);
    }
}
