/*
 * Test component and listeners that only log fixed lines, which the forked start-ups search to see
 * that the platform started, ran and stopped them and in what order; start reads its greeting from
 * the parameter map the platform passes.
 */
package com.zaldavan.sword.platform;

import com.zaldavan.sword.core.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.core.kernel.base.component.ISwordStartedEventListener;
import com.zaldavan.sword.core.kernel.base.component.ISwordStopEventListener;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

import java.util.Map;

/** A configured component, started and stopped listener that only log, for the forked start-ups. */
public class EchoComponent extends AbsSwordComponentManager {

    private static final SwordLogUtils log = SwordLogUtils.getLogger(EchoComponent.class);

    @Override
    public void start(Map<String, String> parameter) {
        // parameter.get returns null when no greeting is configured.
        log.info("EchoComponent started with greeting {}", parameter.get("greeting"));
    }

    @Override
    public void stop() {
        log.info("EchoComponent stopped");
    }

    /**
     * Run through the started listener entry that CorePlatformTest writes into sword.xml; its
     * parameter map is unused.
     */
    public static class Started implements ISwordStartedEventListener {
        private static final SwordLogUtils log = SwordLogUtils.getLogger(Started.class);

        @Override
        public void startedEvent(Map<String, String> parameter) {
            log.info("started listener ran");
        }
    }

    /**
     * The test expects its line after the JMX shutdown starts and before EchoComponent's own stop
     * line.
     */
    public static class Stopped implements ISwordStopEventListener {
        private static final SwordLogUtils log = SwordLogUtils.getLogger(Stopped.class);

        @Override
        public void stopEvent(Map<String, String> parameter) {
            log.info("stop listener ran");
        }
    }
}
