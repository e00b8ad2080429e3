/*
 * Tests that the temporary thread pool runs a task at once with start, and no earlier than the
 * given delay with startDelayed.
 */
package com.tencent.grobot.common.thread;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TemporaryThreadPoolTest {
    @Test
    public void startRunsNowAndStartDelayedAfterItsDelay() throws Exception {
        CountDownLatch now = new CountDownLatch(1);
        TemporaryThreadPool.get().start(now::countDown);
        assertTrue(now.await(2, TimeUnit.SECONDS));

        CountDownLatch later = new CountDownLatch(1);
        // Time is taken before scheduling, so 300 ms delay plus any queueing must add up to at
        // least 300 ms.
        long begin = System.nanoTime();
        TemporaryThreadPool.get().startDelayed(later::countDown, 300);
        assertTrue(later.await(3, TimeUnit.SECONDS));
        assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - begin) >= 300);
    }
}
