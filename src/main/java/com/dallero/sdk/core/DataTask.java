/*
 * Runs the HTTP download on a background thread and writes the stream to a file named after the
 * link's last path segment. On the main thread, when open is true, it hands that file to an
 * ACTION_VIEW intent typed as an Android package. A missing activity, link or stream ends the task
 * with no file.
 */
package com.dallero.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.dallero.sdk.hA.AdController;
import com.dallero.sdk.ha.hA.AdObject;
import com.dallero.sdk.ha.http.HttpClient;
import com.dallero.sdk.storage.files.FileHandler;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Downloads the file an ad links to into the SDK's file store and, when asked, opens it.
 */
public class DataTask extends AsyncTask<Void, Void, File> {
    /**
     * The reference is weak so that a pending download does not keep a closed activity in memory.
     */
    private final WeakReference<Activity> activityRef;
    private final AdObject ad;
    private final boolean open;

    public DataTask(Activity activity, AdObject ad, boolean open) {
        this.activityRef = new WeakReference<>(activity);
        this.ad = ad;
        this.open = open;
    }

    @Override
    protected File doInBackground(Void... params) {
        Activity activity = activityRef.get();
        String url = ad.getLink();
        if (activity == null || url == null) return null;
        InputStream stream = HttpClient.download(AdController.getInstance(activity).getErrorReporter(), url);
        if (stream == null) return null;
        // A link with no slash gives lastIndexOf -1, so the whole link becomes the file name; any
        // query string stays in it.
        return FileHandler.saveStream(activity, null, url.substring(url.lastIndexOf('/') + 1), stream);
    }

    @Override
    protected void onPostExecute(File file) {
        Activity activity = activityRef.get();
        if (file == null || !open || activity == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
