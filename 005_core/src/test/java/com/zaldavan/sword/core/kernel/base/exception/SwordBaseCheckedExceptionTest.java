/*
 * Checks how SwordBaseCheckedException builds its message. A freshly loaded SwordExceptionManager
 * is installed in the static SwordComponentRef before the tests and cleared after them, so other
 * test classes in the JVM never see it.
 */
package com.zaldavan.sword.core.kernel.base.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.component.exception.SwordExceptionManager;

import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** An exception code becomes "code:message" from the exception files, with its parameters filled in. */
class SwordBaseCheckedExceptionTest {

    @BeforeAll
    static void loadMessages() throws Exception {
        SwordExceptionManager manager = new SwordExceptionManager();
        manager.loadExceptionInfo();
        // The exception looks up its text through this static reference, so it has to be set
        // before any exception is constructed.
        SwordComponentRef.exceptionManager = manager;
    }

    @AfterAll
    static void unload() {
        SwordComponentRef.exceptionManager = null;
    }

    @Test
    void codeTurnsIntoItsMessageWithParameters() {
        SwordBaseCheckedException ex = new SwordBaseCheckedException(2000010086,
                Collections.<String, Object>singletonMap("p0", "/demo/hello"));
        assertEquals(2000010086, ex.getCode());
        // The p0 entry fills the parameter in the message text, giving the code, a colon, then the
        // text.
        assertEquals("2000010086:Service /demo/hello does not exist", ex.getMessage());
        assertEquals("2000010158:Name or key must not be empty", new SwordBaseCheckedException(2000010158).getMessage());
        // A code with no loaded message yields the bare code as the whole message, without a
        // colon.
        assertEquals("2099999999", new SwordBaseCheckedException(2099999999).getMessage());
    }
}
