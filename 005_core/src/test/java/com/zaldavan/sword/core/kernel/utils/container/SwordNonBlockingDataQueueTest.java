/*
 * One processer is passed to the queue's constructor and another is added before start. Each of
 * three published values must reach both of them in publishing order. Processers run on other
 * threads, so the test waits on a latch and collects the values in thread-safe lists.
 */
package com.zaldavan.sword.core.kernel.utils.container;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Every processer receives every published value, in publishing order. */
class SwordNonBlockingDataQueueTest {

    @Test
    void everyProcesserReceivesEveryValueInOrder() throws Exception {
        // The count is 3 values × 2 processers = 6 deliveries, and it reaches zero only when both
        // processers have seen every value.
        CountDownLatch done = new CountDownLatch(6);
        List<Integer> first = new CopyOnWriteArrayList<Integer>();
        List<Integer> second = new CopyOnWriteArrayList<Integer>();
        SwordNonBlockingDataQueue<Integer> queue = new SwordNonBlockingDataQueue<Integer>(8,
                SwordNonBlockingDataQueue.WaitStrategyType.BlockingWait, v -> {
                    first.add(v);
                    done.countDown();
                });
        // The second processer is added before start, so it also receives the very first value.
        queue.addProcesser(v -> {
            second.add(v);
            done.countDown();
        });
        queue.start();
        for (int i = 1; i <= 3; i++) {
            queue.publish(i);
        }
        // The latch makes the test wait for delivery on the queue's threads, with ten seconds as
        // the upper bound.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // shutdown comes only after all six deliveries, so stopping the queue cannot cut off a
        // value the assertions expect.
        queue.shutdown();

        assertEquals(List.of(1, 2, 3), first);
        assertEquals(List.of(1, 2, 3), second);
    }
}
