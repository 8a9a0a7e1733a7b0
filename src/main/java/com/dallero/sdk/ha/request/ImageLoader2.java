/*
 * Runs two kinds of background fetch with AsyncTask. One downloads a resource bundle and hands its
 * stream to FileHandler.writeZipResources, but only after a connectivity check passes. The other
 * downloads an image, decodes it downsampled and shows it in an ImageView on the main thread.
 * Neither method returns anything: results reach the caller only through the view and the optional
 * callback.
 */
package com.dallero.sdk.ha.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dallero.sdk.Ha.ErrorReporter;
import com.dallero.sdk.controller.ImageCallback;
import com.dallero.sdk.ha.http.HttpClient;
import com.dallero.sdk.ha.http.NetworkUtils;
import com.dallero.sdk.storage.files.FileHandler;

import java.io.IOException;
import java.io.InputStream;

public class ImageLoader2 {
    private static void preloadResources(final Context context, final String url, final ErrorReporter errorReporter) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Nothing is reported back. A null stream just skips the write, and the task's
                // result is null in every case.
                InputStream stream = HttpClient.download(errorReporter, url);
                if (stream != null)
                    FileHandler.writeZipResources(context, stream);
                return null;
            }
        }.execute();
    }

    /**
     * The preload starts only when checkInternetAccess returns true; otherwise nothing happens and
     * no error is raised here.
     */
    public static void preloadIfConnected(Context context, String url, ErrorReporter errorReporter
            , ConnectivityManager connectivityManager) {
        if (NetworkUtils.checkInternetAccess(connectivityManager, errorReporter)) {
            preloadResources(context, url, errorReporter);
        }
    }

    public static void loadImage(final ErrorReporter errorReporter, final String url, final ImageView view
            , final ImageCallback callback) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                InputStream stream = HttpClient.download(errorReporter, url);
                if (stream != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // An inSampleSize of 4 makes BitmapFactory decode at a quarter of the width
                    // and height, so a 2000x1200 image arrives as 500x300, about one sixteenth of
                    // the pixels.
                    options.inSampleSize = 4;
                    Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
                    try {
                        // The stream is closed once decoding is done. A failure to close is
                        // ignored, because the bitmap is already built.
                        stream.close();
                    } catch (IOException ignored) {
                    }
                    return bitmap;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // A failed download or decode gives null, which leaves the view as it was and
                // skips the callback.
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                    view.setEnabled(true);
                    if (callback != null) {
                        callback.onLoaded();
                    }
                }
            }
        }.execute();
    }
}
