package com.zaldavan.sword.platform;

import com.zaldavan.sword.kernel.base.annotation.Service;
import com.zaldavan.sword.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/** A service container that the class scanner finds on the test class path. */
@ServiceContainer
public class EchoService {

    @Service(serviceName = "test_echo")
    public String echo(String text, int times) {
        // ("ab", 2) gives "abab" and times 0 gives "". A negative count throws
        // IllegalArgumentException from String.repeat.
        return text.repeat(times);
    }

    @Service(serviceName = "test_fail")
    public void fail(String why) throws SwordBaseCheckedException {
        // Always fails, so the exception filters and the scheduler's failed-run handling can be
        // checked.
        throw new SwordBaseCheckedException(why);
    }
}
