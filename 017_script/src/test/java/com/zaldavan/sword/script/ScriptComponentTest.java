/*
 * Starts the kernel platform once for the class and exercises the script component it publishes.
 * It covers JavaScript and Jython engines built from classpath scripts, and Fel expressions
 * evaluated both interpreted and compiled. It also runs the register, find and unregister cycle.
 * The registry is shared by all tests through the static manager, so tests that register an engine
 * unregister it at the end. registerFindUnregister depends on that, since it expects
 * samples/discount.js to be absent when it starts.
 */
package com.zaldavan.sword.script;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.script.ISwordScriptEngine;
import com.zaldavan.sword.kernel.base.script.ISwordScriptEngine.SCRIPT_TYPE;
import com.zaldavan.sword.kernel.base.script.ISwordScriptEngineComponentManager;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordPlatformManager;
import com.zaldavan.sword.script.engine.SwordFelEngine;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The script engine component, started as a component of the kernel platform from the test sword.xml. */
class ScriptComponentTest {

    /**
     * Set once in start and used by every test.
     */
    static ISwordScriptEngineComponentManager scripts;

    @BeforeAll
    static void start() throws Exception {
        SwordPlatformManager.startPlatform();
        // Read only after startPlatform; the asserts check the published type and that it is the
        // same object indexed under ScriptComponent.
        scripts = SwordComponentRef.scriptManager;
        assertTrue(scripts instanceof SwordScriptEngineComponentManager, "script component published");
        assertSame(scripts, SwordComponentRef.componentManagerIndexer.get("ScriptComponent"), "script component of sword.xml");
    }

    @AfterAll
    static void stop() throws Exception {
        SwordPlatformManager.stopPlatform();
    }

    /**
     * Pairs alternating keys and values, e.g. map("price", 200, "rate", 0.8) gives {price=200,
     * rate=0.8}; an odd count throws ArrayIndexOutOfBoundsException and a non-String key
     * ClassCastException.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    void javascriptWithContext() throws Exception {
        ISwordScriptEngine js = scripts.registerEngine(getClass(), "samples/discount.js", SCRIPT_TYPE.JAVASCRIPT, false);
        assertEquals(SCRIPT_TYPE.JAVASCRIPT, js.getType());
        // The expected values equal price times rate: 200 × 0.8 = 160 and 50 × 0.9 = 45, with a
        // 1e-9 tolerance for floating-point error.
        assertEquals(160.0, ((Number) js.eval(map("price", 200, "rate", 0.8)).get()).doubleValue(), 1e-9);
        // the script is compiled once; the next evaluation takes new values
        assertEquals(45.0, ((Number) js.eval(map("price", 50, "rate", 0.9)).get()).doubleValue(), 1e-9);
        scripts.unRegisterEngine("samples/discount.js");
    }

    @Test
    void jythonWithContext() throws Exception {
        ISwordScriptEngine py = scripts.registerEngine(getClass(), "samples/tax.py", SCRIPT_TYPE.PYTHON, false);
        assertEquals(SCRIPT_TYPE.PYTHON, py.getType());
        ISwordScriptEngine.Value v = py.eval(map("amount", 1000, "rate", 0.13, "name", "VAT"));
        // 1000 × 0.13 = 130, and the label puts it after the name with two decimals.
        assertEquals(130.0, (Double) v.get("tax", Double.class), 1e-9);
        assertEquals("VAT: 130.00", v.get("label", String.class));
        assertNull(v.get(), "a Jython script gives its results by variable name only");
        scripts.unRegisterEngine("samples/tax.py");
    }

    @Test
    void felWithContexts() throws Exception {
        // With no context maps only literals can be used; false selects interpreted evaluation, as
        // opposed to the compiled call further down.
        assertEquals(3, ((Number) scripts.eval("1 + 2", false)).intValue());
        // Variables are looked up across both maps: 2.5 × 4 + 1 = 11.
        assertEquals(11.0, ((Number) scripts.eval("price * qty + fee", false, map("price", 2.5, "qty", 4), map("fee", 1))).doubleValue(), 1e-9);
        // compiled to a Java class (javax.tools) against the same contexts
        assertEquals(11.0, ((Number) scripts.eval("price * qty + fee", true, map("price", 2.5, "qty", 4), map("fee", 1))).doubleValue(), 1e-9);
        // a later map is searched first
        assertEquals(7, ((Number) scripts.eval("a + b", false, map("a", 1, "b", 2), map("b", 6))).intValue());
    }

    @Test
    void scriptFromClasspathResourceOfTheLoaderClass() throws Exception {
        // the name is resolved in the package of the class given: com/zaldavan/sword/script/engine/greeting.js
        ISwordScriptEngine js = scripts.registerEngine(SwordFelEngine.class, "greeting.js", SCRIPT_TYPE.JAVASCRIPT, false);
        // The script is found relative to the class passed in, not to this test class.
        assertEquals("Hello, Sword!", js.eval(map("who", "Sword")).get());
        // The test needs a runtime that provides the Nashorn JavaScript engine.
        assertTrue(js.getScriptEngine().getFactory().getEngineName().contains("Nashorn"));
        scripts.unRegisterEngine("greeting.js");
    }

    @Test
    void registerFindUnregister() throws Exception {
        String name = "samples/discount.js";
        // Holds only if no earlier test left this name registered.
        assertNull(scripts.find(name));
        ISwordScriptEngine first = scripts.registerEngine(getClass(), name, SCRIPT_TYPE.JAVASCRIPT, false);
        assertEquals(name, first.getName());
        assertSame(first, scripts.find(name));
        // without overwrite the registered engine is returned as it is
        assertSame(first, scripts.registerEngine(getClass(), name, SCRIPT_TYPE.JAVASCRIPT, false));
        // overwrite builds a new engine in its place
        ISwordScriptEngine second = scripts.registerEngine(getClass(), name, SCRIPT_TYPE.JAVASCRIPT, true);
        assertNotSame(first, second);
        assertSame(second, scripts.find(name));
        // After unregistering, find returns null just as before the first registration.
        scripts.unRegisterEngine(name);
        assertNull(scripts.find(name));
    }

    @Test
    void unknownEngine() {
        assertNull(scripts.find("samples/none.js"));
        // A null script type fails registration with a code starting DS-00001:, and the name stays
        // unregistered.
        SwordBaseCheckedException ex = assertThrows(SwordBaseCheckedException.class,
                () -> scripts.registerEngine(getClass(), "samples/tax.py", null, false));
        assertTrue(ex.getCode().startsWith("DS-00001:"), ex.getCode());
        assertNull(scripts.find("samples/tax.py"), "nothing registered");
    }
}
