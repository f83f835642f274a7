/*
 * The test registers a domain of command processors in a CommandManager and runs commands by
 * domain and number. It checks that a known command runs its processor, and that an unknown
 * number, an unknown domain or an unregistered domain returns the caller's default. A second test
 * shows that registering a domain name twice throws.
 */
package com.zaldavan.sword.core.kernel.utils.algorithm.cp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import org.junit.jupiter.api.Test;

/** A command number runs the processor at that position of its domain; anything unknown gives the default. */
class CommandManagerTest {

    /**
     * exec returns the memo joined to the first argument, so a result such as "close:x" shows
     * which processor ran. exec needs at least one argument.
     */
    static ICommandProcessor processor(int command, String memo) {
        return new ICommandProcessor() {
            public int getCommand() {
                return command;
            }

            public String getMemo() {
                return memo;
            }

            public Object exec(Object[] args) {
                return memo + ":" + args[0];
            }
        };
    }

    @Test
    void commandRunsItsProcessorAndUnknownOnesGiveTheDefault() throws Exception {
        CommandManager manager = new CommandManager();
        manager.register(new CommandProcessorManager("bill", 1, processor(0, "open"), processor(1, "close")));

        // Command 1 picks the processor at position 1, whose memo is close, so the result is
        // "close:x".
        assertEquals("close:x", manager.execCmd("bill", 1, new Object[] { "x" }, "none"));
        assertEquals("open", manager.getCommandMemo("bill", 0));
        // There are only two processors, at positions 0 and 1, so command 2 falls back to the
        // default "none".
        assertEquals("none", manager.execCmd("bill", 2, new Object[] { "x" }, "none"));
        assertEquals("none", manager.execCmd("other", 0, new Object[] { "x" }, "none"));
        assertNull(manager.getCommandMemo("other", 0));

        // After unRegister, even command 0, which worked before, gives the default.
        manager.unRegister("bill");
        assertEquals("none", manager.execCmd("bill", 0, new Object[] { "x" }, "none"));
    }

    @Test
    void domainRegistersOnlyOnce() throws Exception {
        CommandManager manager = new CommandManager();
        manager.register(new CommandProcessorManager("bill", 1));
        SwordBaseCheckedException ex = assertThrows(SwordBaseCheckedException.class,
                () -> manager.register(new CommandProcessorManager("bill", 2)));
        // The test pins the exact error code that the duplicate registration throws.
        assertEquals(2000010157, ex.getCode());
    }
}
