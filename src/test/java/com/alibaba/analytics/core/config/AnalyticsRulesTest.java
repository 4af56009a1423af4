/*
 * Tests three helpers on their own: config parsing and the round trip of its stored form, the
 * admission rules of the upload event queue, and the scheduler's replacement of a pending task
 * along with system property reads. None of these needs the analytics service to be bound.
 */
package com.alibaba.analytics.core.config;

import com.alibaba.analytics.core.config.entity.ConfigEntity;
import com.alibaba.analytics.core.upload.event.UploadEvent;
import com.alibaba.analytics.core.upload.event.UploadEventManager;
import com.alibaba.analytics.util.ScheduleManager;
import com.alibaba.analytics.util.SystemPropertyReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the analytics service rests on, in a process where the analytics runtime never started.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsRulesTest {

    @Test
    public void configIsParsedFromItsJsonAndReadBackFromItsStoredForm() {
        // The content object becomes the entity's stored content string, which stringToMap turns
        // back into the two entries.
        ConfigEntity entity = ConfigUtils.parseConfig("ut_analytics", "{\"content\":{\"fu\":\"10\",\"bu\":\"100\"},\"t\":1700000000}");
        assertEquals("ut_analytics", entity.getGroupName());
        Map<String, String> values = ConfigUtils.stringToMap(entity.getContent());
        assertEquals(2, values.size());
        assertEquals("10", values.get("fu"));
        assertEquals("100", values.get("bu"));
        // Input that lacks content, or is not JSON, gives null rather than an entity.
        assertNull(ConfigUtils.parseConfig("ut_analytics", "{\"t\":1}"));
        assertNull(ConfigUtils.parseConfig("ut_analytics", "not json"));
    }

    @Test
    public void theUploadQueueRefusesBeforeStartAndNeverHoldsAnEventTwice() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicInteger uploads = new AtomicInteger();
        UploadEvent busy = event("busy", release, uploads);
        UploadEvent next = event("next", null, uploads);
        UploadEventManager queue = UploadEventManager.getInstance();
        // Posting before start is refused, so busy is not queued at this point.
        assertFalse(queue.post(busy));

        queue.start();
        assertTrue(queue.post(busy));
        long end = System.currentTimeMillis() + 5000;
        // Waits until busy is running and blocked on its latch, so it has left the queue before
        // next is posted.
        while (uploads.get() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(queue.post(next));
        // A second post of an event that is already queued is refused, so next runs only once.
        assertFalse(queue.post(next));
        release.countDown();
        // Both waits share the same five-second deadline; a count of two means busy ran once and
        // next ran once.
        while (uploads.get() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(2, uploads.get());
    }

    private static UploadEvent event(final String type, final CountDownLatch wait, final AtomicInteger uploads) {
        return new UploadEvent() {
            public void upload() {
                uploads.incrementAndGet();
                try {
                    if (wait != null) {
                        wait.await(5, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching the exception cleared.
                    Thread.currentThread().interrupt();
                }
            }

            public String getType() {
                return type;
            }
        };
    }

    @Test
    public void schedule2ReplacesAPendingTaskAndSystemPropertiesAreRead() throws Exception {
        final AtomicInteger ran = new AtomicInteger();
        ScheduledFuture first = ScheduleManager.getInstance().schedule2(null, new Runnable() {
            public void run() {
                ran.addAndGet(1);
            }
        }, 300);
        // Passing first as the pending task cancels it, and the sum shows which task ran: 10 if
        // only second ran, 11 if both did.
        ScheduledFuture second = ScheduleManager.getInstance().schedule2(first, new Runnable() {
            public void run() {
                ran.addAndGet(10);
            }
        }, 10);
        second.get(2, TimeUnit.SECONDS);
        // Waiting past first's 300 ms delay shows that it never fires late.
        Thread.sleep(500);
        assertTrue(first.isCancelled());
        assertEquals(10, ran.get());

        assertEquals("35", SystemPropertyReader.get("ro.build.version.sdk"));
        // An unknown property reads as an empty string, not null.
        assertEquals("", SystemPropertyReader.get("no.such.property"));
    }
}
