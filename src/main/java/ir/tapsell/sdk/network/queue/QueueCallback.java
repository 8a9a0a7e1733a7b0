/*
 * Receives the requests still to retry after one replay pass.
 */
package ir.tapsell.sdk.network.queue;

import java.util.List;

public interface QueueCallback {
    void onQueueDrained(List<QueuedRequest> remaining);
}
