/*
 * Replays the given queued requests one at a time as GETs on the thread that runs it. RequestQueue
 * starts it on a new thread. Each request is removed from the passed list. Failed requests still
 * under the retry limit are gathered into a new list, which is handed to the listener once the
 * list is empty.
 */
package ir.tapsell.sdk.network.queue;

import ir.tapsell.sdk.logging.Logger;
import ir.tapsell.sdk.network.ApiService;
import ir.tapsell.sdk.network.RetrofitClient;
import ir.tapsell.sdk.network.config.RequestConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class CachedRequestSender implements Runnable {
    private List<QueuedRequest> pending;
    private QueueCallback listener;

    CachedRequestSender(List<QueuedRequest> pending, QueueCallback listener) {
        this.pending = pending;
        this.listener = listener;
    }

    /**
     * Attempts are counted before sending. With maxRetries at 5, a request that fails on its fifth
     * send has attempts equal to 5 and is dropped.
     */
    private void requeueIfNeeded(List<QueuedRequest> requests, Response<ResponseBody> response, QueuedRequest request) {
        // A request is kept if it failed and has not yet reached maxRetries sends.
        if ((response == null || !response.isSuccessful()) && request.attempts < RequestConfig.maxRetries) {
            requests.add(request);
        }
    }

    @Override
    public void run() {
        Logger.log(true, "QueueHandler", "Sending cached requests");
        List<QueuedRequest> requests = new ArrayList<>();
        // This empties the caller's list, which RequestQueue no longer uses after the handoff.
        while (pending.size() > 0) {
            QueuedRequest request = pending.remove(0);
            // Null entries are dropped without being counted or kept.
            if (request == null) continue;

            request.incrementAttempts();
            Call<ResponseBody> call = RetrofitClient.create(ApiService.class).fetchUrl(request.url);

            try {
                requeueIfNeeded(requests, call.execute(), request);
            } catch (IOException e) {
                e.printStackTrace();
                requeueIfNeeded(requests, null, request);
            }
        }

        // Retained requests keep their original order, and the list is empty when every request
        // succeeded.
        listener.onQueueDrained(requests);
    }


}
