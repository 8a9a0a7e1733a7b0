package com.dallero.sdk.controller.creative;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.dallero.sdk.Ha.ErrorReporter;
import com.dallero.sdk.util.Logger;
import com.dallero.sdk.Ha.SdkUtils;
import com.dallero.sdk.ha.hA.CreativeItem;
import com.dallero.sdk.ha.http.HttpClient;
import com.dallero.sdk.storage.files.FileHandler;
import com.dallero.sdk.ha.ha.hA.ConfigPrefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * download media and creative data then store them in cache directory
 */
public class CreativeDownloader {
    private File creativeDir;
    private Context context;
    private String tag = "CreativeDownloader";
    private ErrorReporter errorReporter;
    ArrayList<String> localPaths;
    private int requestCount;
    private int savedCount;
    private int networkType;
    private String suffix = "";

    /**
     * The network type is stored but no method in this class reads it; the cap checked in
     * downloadCreative comes from ConfigPrefs.
     */
    CreativeDownloader(Context context, ErrorReporter errorReporter, int networkType) {
        this.context = context;
        this.errorReporter = errorReporter;
        savedCount = 0;
        requestCount = 0;
        this.networkType = networkType;
        this.localPaths = new ArrayList<String>(4);
    }

    /**
     * reads the whole stream into one string and closes it; null on a read error
     */
    private String readStream(InputStream inputStream) {
        StringBuilder sb = new StringBuilder();
        String line;

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            SdkUtils.logError(context, e, tag, "readResponse");
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    SdkUtils.logError(context, e, tag, "readResponse");
                }
            }
        }
        return sb.toString();
    }

    private String lastSegment(String url) {
        int lastSlash = url.lastIndexOf("/");
        return url.substring(lastSlash + 1);
    }

    /**
     * Downloads every media file of the creative that is not in the given dir yet,
     * replaces its url in the creative data with the local path and, when every
     * media file is in place, saves the creative data into the assets dir
     */
    private void downloadMedia(final CreativeItem item, final File mediaDir, final File assetsDir, String fName, int i) {
        // the loop itself and each download still running; the data is saved when it comes to 0
        final int[] pending = {1};
        for (int k = 0; k < item.getMediaFiles().size(); k++) {
            String link = item.getMediaFiles().get(k);

            // A non-empty suffix goes just before the extension. With suffix "_x", ".../b.jpg"
            // becomes ".../b_x.jpg". String.replace changes every match, not only the last one.
            if (!"".equals(suffix)) {
                int lastIndexOf = link.lastIndexOf(".");
                String extension = link.substring(lastIndexOf);
                link = link.replace(extension, suffix + extension);
                fName = fName.replace(".", suffix + ".");
            }

            final String fileName = fName;
            final String mediaFile = link;
            String mediaName = lastSegment(mediaFile);
            File localFile = new File(mediaDir, mediaName);

            Logger.debug(item.getId() + " //" + k + " //" + mediaFile + " //" + mediaName + " //" + mediaDir);

            // Each missing file starts its own async download, so callbacks can arrive in any
            // order.
            if (!localFile.exists()) {
                pending[0]++;
                new FileFetchTask(context, mediaDir, mediaFile, mediaName, new FileCallback() {
                    @Override
                    public void onFile(File file) {
                        // A failed download gives a null file, so its url is not replaced and the
                        // data is not saved: the next start fetches both again.
                        if (file != null) {
                            storeLocalPath(file, mediaFile, localPaths.get(i), i);
                            // The data is saved when the last download still running arrives
                            // with a file, whatever the order of the callbacks.
                            if (--pending[0] == 0) {
                                FileHandler.writeText(context, assetsDir, fileName, localPaths.get(i));
                            }
                        }
                    }
                }).execute();
            } else {
                storeLocalPath(localFile, mediaFile, localPaths.get(i), i);
            }
        }
        // no media file to wait for: none, or all cached already
        if (--pending[0] == 0) {
            FileHandler.writeText(context, assetsDir, fName, localPaths.get(i));
        }
    }

    /**
     * replaces the url inside the creative data with the path of the local file
     */
    private void storeLocalPath(File file, String url, String data, int i) {
        String path = file.getAbsolutePath();
        localPaths.set(i, data.replace(url, path));
    }

    /**
     * first gets a main cache dir base on Creative's id then extract assets and media dir.
     * if the creative is not saved in the assets dir yet, downloads its data and then
     * its media files.
     */
    public void downloadCreative(final CreativeItem item, ConfigPrefs pref) {
        final FileHandler fs = new FileHandler();
        if (requestCount < pref.getDownloadCount()) {
            creativeDir = fs.getCacheFile(context, item.getId() + "");
            if (!creativeDir.exists()) {
                creativeDir.mkdir();
            }

            final File assetsDir = fs.getAssetsDir(creativeDir);
            final File mediaDir = fs.getFileDir(creativeDir);
            String fName = lastSegment(item.getCreativeLink());
            String link = item.getCreativeLink();

            if (!"".equals(suffix)) {
                int lastIndexOf = item.getCreativeLink().lastIndexOf(".");
                String extension = item.getCreativeLink().substring(lastIndexOf);
                link = item.getCreativeLink().replace(extension, suffix + extension);
                // This must match the suffix rule in downloadMedia so the file name checked here
                // matches the name saved there.
                fName = fName.replace(".", suffix + ".");
            }

            final String fileName = fName;
            File file = new File(assetsDir, fileName);

            if (!file.exists()) {
                requestCount++;
                // onString runs on the main thread. Adding to localPaths and then passing
                // savedCount keeps each creative's index equal to its slot in the list. A failed
                // fetch (null) takes no slot and saves nothing, so the next start fetches it again.
                new StringFetchTask(context, link, new StringCallback() {
                    @Override
                    public void onString(String data) {
                        if (data == null)
                            return;
                        localPaths.add(data);
                        downloadMedia(item, mediaDir, assetsDir, fileName, savedCount);
                        savedCount++;
                    }
                }).execute();
            }
        }
    }

    /**
     * downloads a file and stores it in the given directory
     */
    private class FileFetchTask extends AsyncTask<Void, Void, File> {
        private Context context;
        private String url;
        private File directory;
        private String fileName;
        private FileCallback callback;

        public FileFetchTask(Context context, File directory, String url, String fileName, FileCallback callback) {
            this.context = context;
            this.url = url;
            this.directory = directory;
            this.fileName = fileName;
            this.callback = callback;
        }

        @Override
        protected File doInBackground(Void... params) {
            InputStream stream = HttpClient.download(errorReporter, url);
            if (stream != null) {
                return FileHandler.saveStream(context, directory, fileName, stream);
            }
            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            callback.onFile(file);
        }
    }

    interface FileCallback {
        void onFile(File file);
    }

    interface StringCallback {
        void onString(String string);
    }

    private class StringFetchTask extends AsyncTask<Void, Void, String> {
        @SuppressLint("StaticFieldLeak")
        private Context context;
        private String url;
        private StringCallback callback;

        StringFetchTask(Context context, String url, StringCallback callback) {
            this.context = context;
            this.url = url;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            InputStream stream = HttpClient.download(errorReporter, url);
            if (stream != null) {
                return readStream(stream);
            }
            // null is returned when no stream comes back, and the callback still runs with it.
            return null;
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            callback.onString(string);
        }
    }
}
