/*
 * Fetches a text resource by url and saves it through FileHandler under the last path segment of
 * the url. The network is skipped when FileHandler.findFile already finds a file of that name.
 * getFile looks up the same name without downloading. The fetch runs in an AsyncTask: the body is
 * read in the background and written on the main thread in onPostExecute.
 */
package com.dallero.sdk.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dallero.sdk.Ha.ErrorReporter;
import com.dallero.sdk.util.Logger;
import com.dallero.sdk.ha.http.HttpClient;
import com.dallero.sdk.storage.files.FileHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Downloader {
    /**
     * Lines are joined without separators. A read error is printed, and null is returned.
     */
    private static String readStream(InputStream stream) {
        StringBuilder sb = new StringBuilder();
        String line;

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Logger.debugAt(e.getMessage(), Log.WARN);
                }
            }
        }
        return sb.toString();
    }

    /**
     * The file name is everything after the last slash, so a/b/page.html maps to page.html, and a
     * url with no slash uses the whole string. The result is whatever findFile returns for that
     * name, and download treats null as not found.
     */
    public static File getFile(Context context, String urlPath) {
        int lastSlash = urlPath.lastIndexOf("/");
        String fileName = urlPath.substring(lastSlash + 1);
        return FileHandler.findFile(context, fileName);
    }

    /**
     * Only the name is compared, not the full url. Two urls that share a last segment therefore
     * share one cached file, and the second is never fetched.
     */
    public static void download(Context context, String urlPath, ErrorReporter errorReporter) {
        int lastSlash = urlPath.lastIndexOf("/");
        String fileName = urlPath.substring(lastSlash + 1);
        File file = FileHandler.findFile(context, fileName);
        if (file == null) {
            Logger.debugAt("downloading....", Log.VERBOSE);
            // The task runs asynchronously, so this method returns before the file exists. Two
            // calls made before the write finishes will both start a download.
            new DownloadTask(context, errorReporter, urlPath, fileName).execute();
        } else {
            Logger.debugAt("file already exist", Log.VERBOSE);
        }
    }

    private static class DownloadTask extends AsyncTask<Void, Void, String> {
        @SuppressLint("StaticFieldLeak")
        private Context context;
        private ErrorReporter errorReporter;
        private String url;
        private String fileName;

        DownloadTask(Context context, ErrorReporter errorReporter, String url, String fileName) {
            this.context = context;
            this.errorReporter = errorReporter;
            this.url = url;
            this.fileName = fileName;
        }

        @Override
        protected String doInBackground(Void... params) {
            InputStream stream = HttpClient.download(errorReporter, url);
            if (stream != null) {
                return readStream(stream);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String page) {
            super.onPostExecute(page);
            // A failed fetch (null) saves nothing, so a later download call fetches it again.
            if (page != null)
                FileHandler.writeText(context, null, fileName, page);
        }
    }
}
