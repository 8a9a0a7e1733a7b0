package ir.tapsell.sdk.network.queue;

import ir.tapsell.sdk.AppPreferences;
import ir.tapsell.sdk.logging.Logger;
import ir.tapsell.sdk.network.config.RequestConfig;
import ir.tapsell.sdk.utils.FileStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

import okhttp3.Request;

/**
 * A singleton queue that stores requests to disk and replays them at most once per
 * dispatchIntervalMillis.
 */
public class RequestQueue {
    /**
     * A semaphore guards first creation so that two threads cannot each build an instance.
     */
    private static final Semaphore lock = new Semaphore(1);
    private static RequestQueue instance = null;

    public static RequestQueue getInstance() {
        if (instance == null) {
            try {
                lock.acquire();
            } catch (InterruptedException e) {
                Logger.error("AdRequestQueue", e.getMessage(), e);
            }

            // Checked again after acquiring the lock, because another thread may have created the
            // instance in the meantime.
            if (instance == null) {
                instance = new RequestQueue();
            }

            lock.release();
        }

        return instance;
    }

    //region Init
    private RequestQueue() {
    }
    //endregion

    //region Persistence Helper

    private synchronized void persist(List<QueuedRequest> requests) {
        // A null list is not written; an empty one clears the file.
        if (requests == null) return;
        try {
            FileStorage.getInstance().save("Requests", "QueuedRequests.sr", requests);
        } catch (Throwable t) {
            Logger.error("AdRequestQueue", t.getMessage(), t);
        }
    }

    private synchronized List<QueuedRequest> load() {
        List<QueuedRequest> requests = null;
        try {
            // The file holds an array. A missing or unreadable file gives an empty list instead.
            requests = FileStorage.getInstance().load("Requests", "QueuedRequests.sr",
                    QueuedRequest[].class);
        } catch (Throwable t) {
            Logger.error("AdRequestQueue", t.getMessage(), t);
        }

        if (requests == null) {
            // The list is synchronized because the sender thread later removes items from it.
            requests = Collections.synchronizedList(new ArrayList<QueuedRequest>());
        }
        return requests;
    }
    //endregion

    //region Request Queueing
    public synchronized void enqueue(Request request) {
        // A load-modify-write pass that appends one request to the end of the persisted queue.
        if (request == null) return;
        // Get the existing queue
        List<QueuedRequest> requests = load();

        // Add this request to the end of the queue
        requests.add(new QueuedRequest(request.method(), request.url().toString()));

        // Update the request queue
        persist(requests);
    }


    /**
     * Skips the call if the last dispatch was less than dispatchIntervalMillis ago.
     */
    public synchronized void dispatch() {
        if (System.currentTimeMillis() - AppPreferences.getInstance().getLastDispatchTime() <
                RequestConfig.dispatchIntervalMillis) {
            return;
        }

        List<QueuedRequest> requests = load();
        final int sent = requests.size();
        // Sending happens off the caller's thread. Whatever remains is persisted when the callback
        // fires, followed by the requests enqueued behind the sent ones in the meantime.
        new Thread(new CachedRequestSender(requests, new QueueCallback() {
            @Override
            public void onQueueDrained(List<QueuedRequest> remaining) {
                try {
                    synchronized (RequestQueue.this) {
                        List<QueuedRequest> current = load();
                        remaining.addAll(current.subList(Math.min(sent, current.size()), current.size()));
                        persist(remaining);
                    }
                } catch (Throwable t) {
                    Logger.error("AdRequestQueue", t.getMessage(), t);
                }
            }
        })).start();
        // The time is recorded when the send starts, not when it finishes, so a failed pass still
        // waits the full interval.
        AppPreferences.getInstance().setLastDispatchTime(System.currentTimeMillis());
    }
    //endregion
}
