package com.zaldavan.sword.core.components.ioc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What the demo advices saw, in call order. */
public final class AdviceLog {

    /**
     * Copy-on-write, so advices on any thread can append while a test reads the list.
     */
    public static final List<String> CALLS = new CopyOnWriteArrayList<String>();

    private AdviceLog() {
    }
}
