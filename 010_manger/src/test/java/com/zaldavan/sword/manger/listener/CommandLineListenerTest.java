/*
 * Feeds CommandLineListener four lines through a replaced System.in. An appender captures the
 * lines the listener logs into a blocking queue, and the test checks them in order. The platform
 * is not started, so the reload command reports that its component is missing. The finally block
 * stops the listener's thread and restores stdin and the logger.
 */
package com.zaldavan.sword.manger.listener;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

/**
 * 从输入流驱动平台命令监听器(平台未启动)
 */
class CommandLineListenerTest {

        @Test
        void readsCommandsFromStdin() throws Exception {
                BlockingQueue<String> logs = new LinkedBlockingQueue<String>();
                Logger logger = Logger.getLogger(CommandLineListener.class);
                AppenderSkeleton appender = new AppenderSkeleton() {
                        protected void append(LoggingEvent e) {
                                // A throwable's message is appended to the rendered message, so an
                                // error shows up in the same queued line.
                                logs.add(e.getRenderedMessage() + (e.getThrowableInformation() == null ? "" : e.getThrowableInformation().getThrowable().getMessage()));
                        }

                        public void close() {
                        }

                        public boolean requiresLayout() {
                                return false;
                        }
                };
                logger.addAppender(appender);
                InputStream stdin = System.in;
                // Input is replaced before startedEvent so the listener reads these lines. The
                // blank line logs nothing, "  help" is echoed with its leading spaces, and only
                // the first word of "bogus x" is named.
                System.setIn(new ByteArrayInputStream("\n  help\nbogus x\nreloadException\n".getBytes()));
                try {
                        new CommandLineListener().startedEvent(null);
                        assertTrue(next(logs).startsWith("平台命令监听器已启动"));
                        assertEquals("目前支持的命令：reloadSQL、reloadException、reloadCache、findService", next(logs));
                        assertEquals("  help命令执行完成", next(logs));
                        assertEquals("不支持bogus命令", next(logs));
                        assertEquals("异常管理组件没有加载，无法进行异常配置文件重装加载", next(logs));
                } finally {
                        Field listener = CommandLineListener.class.getDeclaredField("listener");
                        listener.setAccessible(true);
                        // The listener thread sits in a private static field; it is read
                        // reflectively so it can be interrupted and joined for up to 5 seconds.
                        Thread thread = (Thread) listener.get(null);
                        thread.interrupt();
                        thread.join(5000);
                        System.setIn(stdin);
                        logger.removeAppender(appender);
                }
        }

        private static String next(BlockingQueue<String> logs) throws InterruptedException {
                // Waits up to 10 seconds for each line, so a silent listener fails the test
                // instead of hanging it.
                String message = logs.poll(10, TimeUnit.SECONDS);
                assertNotNull(message, "no log line within 10 s");
                return message;
        }
}
