/*
 * Persisted record of a request's method, URL and send count, saved by RequestQueue and replayed
 * by CachedRequestSender.
 */
package ir.tapsell.sdk.network.queue;

public class QueuedRequest {
    public String url;
    public String method;
    public int attempts = 0;
    Object extra;

    public QueuedRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public synchronized void incrementAttempts() {
        attempts = attempts + 1;
    }
}
