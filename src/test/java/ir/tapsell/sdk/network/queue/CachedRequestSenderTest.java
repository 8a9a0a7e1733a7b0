/*
 * Drives one CachedRequestSender run over a reachable request, an unreachable fresh one and an
 * unreachable one with its retries spent, then checks which requests it hands back.
 */
package ir.tapsell.sdk.network.queue;

import static org.junit.Assert.assertEquals;

import ir.tapsell.sdk.TapsellExample;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sender's rule: a request that went through leaves the queue, one that failed stays until its last retry. */
@RunWith(RobolectricTestRunner.class)
public class CachedRequestSenderTest {

    @Test
    public void keepsOnlyFailedRequestsWithRetriesLeft() throws Exception {
        TapsellExample.start();
        QueuedRequest sent = new QueuedRequest("GET", "https://api.adnetwork.example/v2/events?sent");
        QueuedRequest offline = new QueuedRequest("GET", "https://offline.invalid/events");
        QueuedRequest spent = new QueuedRequest("GET", "https://offline.invalid/events?spent");
        // Four earlier attempts put this failing request at its last retry, so the sender must
        // drop it.
        spent.attempts = 4;
        final List<QueuedRequest> remaining = new ArrayList<>();
        // run() is called directly on the test thread, so the kept list is filled before the
        // assert runs.
        new CachedRequestSender(new ArrayList<>(Arrays.asList(sent, offline, spent)), remaining::addAll).run();
        assertEquals(Collections.singletonList(offline), remaining);
    }
}
