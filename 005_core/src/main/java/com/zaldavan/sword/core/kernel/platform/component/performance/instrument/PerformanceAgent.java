/*
 * Installs the performance agent when the JVM starts. premain registers a class-file transformer
 * built from the agent arguments, then sets up the shared record table, with call-relation
 * collection taken from a system property.
 */
package com.zaldavan.sword.core.kernel.platform.component.performance.instrument;

import com.zaldavan.sword.core.kernel.platform.component.performance.instrument.runtime.PerformanceInfoManager;
import com.zaldavan.sword.core.kernel.platform.component.performance.instrument.transformer.PerformanceClassFileTransformer;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;

public class PerformanceAgent implements PerformanceConstants {
    private static boolean loaded = false;

    /**
     * Runs only once: a second call stops at the guard, because loaded is set at the end.
     */
    public static void premain(String agentArgs, Instrumentation inst) {
        if (isLoaded()) {
            return;    //已加载则退出不进行测试方法加载
        }
        ClassFileTransformer trans = new PerformanceClassFileTransformer(agentArgs);
        inst.addTransformer(trans);
        PerformanceInfoManager.init(Boolean.parseBoolean(System
                .getProperty(PERFORMANCE_COLLECT_CALL_RELATIONS, "false")));
        loaded = true;
        System.out.println("Sword performance probers installed successfully!");
    }

    public static boolean isLoaded() {
        return loaded;
    }
}
