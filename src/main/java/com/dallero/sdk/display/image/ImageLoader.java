/*
 * The constructor starts the work at once on a new thread, downloading the logo and then the
 * market logo and saving each under its link's last path segment. Whatever the downloads do, the
 * thread then posts to the main looper, which sets finished and calls any listener, so a listener
 * set before or after the end is told either way.
 */
package com.dallero.sdk.display.image;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dallero.sdk.hA.AdController;
import com.dallero.sdk.ha.hA.AdObject;
import com.dallero.sdk.ha.http.HttpClient;
import com.dallero.sdk.storage.files.FileHandler;

import java.io.InputStream;

/**
 * Fetches an image ad's pictures (its logo and market logo) into the SDK's file store before the
 * ad is shown, then tells its listener on the main thread.
 */
public class ImageLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoadCallback listener;
    private boolean finished;

    public ImageLoader(final Context context, int orientation, final AdObject ad, final AdController adController) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : new String[]{ad.getLogo(), ad.getMarketLogo()}) {
                    // Missing links, and downloads that return no stream, are skipped without
                    // stopping the rest.
                    if (url == null || url.isEmpty()) continue;
                    InputStream stream = HttpClient.download(adController.getErrorReporter(), url);
                    if (stream != null)
                        FileHandler.saveStream(context, null, url.substring(url.lastIndexOf('/') + 1), stream);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finished = true;
                        if (listener != null) listener.onLoadFinished();
                    }
                });
            }
        }).start();
    }

    public void setListener(LoadCallback listener) {
        this.listener = listener;
        // A listener set after the load has ended is called at once, on the caller's thread.
        if (finished && listener != null) listener.onLoadFinished();
    }

    public void release() {
        // Clearing the listener makes a still-pending finish post do nothing visible.
        listener = null;
    }
}
