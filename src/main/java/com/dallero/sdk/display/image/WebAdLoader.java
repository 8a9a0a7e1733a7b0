/*
 * Builds the web ad: construction creates a WebLayout, attaches a fresh AdWebClient and loads the
 * ad page, preferring the first file cached in the ad's assets folder and otherwise using the ad's
 * web URL. The activity and context are held only through weak references. A Tracker links the
 * loader to the client: it loads plain links into the same layout, passes page completion to the
 * loader's own listener and shows load errors. The close icon reports the same close results as
 * the client's intent:finish link, and the loader, as download listener, asks before enqueueing
 * downloads with DownloadManager.
 */
package com.dallero.sdk.display.image;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.dallero.sdk.Ha.SdkUtils;
import com.dallero.sdk.util.Logger;
import com.dallero.sdk.adview.ADView;
import com.dallero.sdk.adview.adutils.ADResultListener;
import com.dallero.sdk.hA.AdController;
import com.dallero.sdk.ha.hA.AdObject;
import com.dallero.sdk.storage.files.FileHandler;
import com.dallero.sdk.display.ConfirmDialog;
import com.dallero.sdk.display.common.StateStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public class WebAdLoader implements DownloadListener {
    private AdWebClient webClient;
    /**
     * Weak so the loader does not keep the activity alive; it stays null when the loader is built
     * from a plain Context, and get() returns null once the activity is collected.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Holds the application context when built from an activity, else the context passed in.
     */
    private WeakReference<Context> contextRef;
    private AdController adController;
    private WebLayout webLayout;
    private AdObject adItem;
    private String logTag = "WebLayout";
    /**
     * Chooses the close result in CloseListener; setVideoMode also copies it into the client.
     */
    private boolean videoMode = false;
    private Tracker listener;
    /**
     * Only stored and returned through getAdIndex.
     */
    private int adIndex;
    /**
     * web ad Loader using activity context.
     */
    public WebAdLoader(Activity activity, int adIndex, AdObject adItem, AdController adController) {
        this.adIndex = adIndex;
        this.adItem = adItem;
        this.adController = adController;
        activityRef = new WeakReference<>(activity);
        // The application context, not the activity, backs the layout, the client and the cache
        // lookup.
        contextRef = new WeakReference<>(activity.getApplicationContext());
        // initWebLayout also calls loadContent, so the page starts loading inside the constructor.
        initWebLayout();
    }

    /**
     * web ad Loader using a plain context.
     */
    public WebAdLoader(Context context, int adIndex, AdObject adItem, AdController adController) {
        this.adIndex = adIndex;
        this.adItem = adItem;
        this.adController = adController;
        contextRef = new WeakReference<>(context);
        initWebLayout();
    }

    /**
     * create web view client and load html data
     */
    private void loadContent() {
        // A new client is made on each load; it gets an activity only when this loader was built
        // with one.
        webClient = new AdWebClient(contextRef.get(), adItem, adController);
        if (activityRef != null)
            webClient.setActivity(activityRef.get());
        webLayout.setWebClient(webClient.createWebViewClient());
        webLayout.getCloseIcon().setOnClickListener(new CloseListener());
        // A null ad item is taken from the controller's ad spec for a plain context or from the
        // ADView activity otherwise, so that activity must be an ADView or the cast throws.
        if (adItem == null) {
            adItem = activityRef == null ? adController.getAdSpec() : ((ADView) activityRef.get()).getAd();
        }

        // Cached pages sit in an assets folder inside the ad's cache directory, named by its id;
        // listFiles returns null for a missing folder, and both null and an empty folder lead to
        // the web URL. With several files only the first array entry is used, and listFiles
        // guarantees no order.
        File[] pages = new File(new FileHandler().getCacheFile(contextRef.get(), String.valueOf(adItem.getId())), "assets").listFiles();
        File cache = pages == null || pages.length == 0 ? null : pages[0];
        String url;
        if (cache != null) {
            try {
                // The file is read only to log its content; a failed read is logged and the file
                // URL is still used.
                String content = readStream(new FileInputStream(cache));
                Logger.debugAt(content, Log.INFO);
            } catch (Exception e) {
                SdkUtils.logError(contextRef.get(), e, logTag, "loadWebLayout");
            }

            Logger.debug("Cached Web Image");
            url = "file:///" + cache.getAbsolutePath();

        } 
		
		else {
            url = adItem.getWebUrl();
        }
		
        try {
            Logger.debugAt(url, Log.INFO);
            // Any exception from setURL is logged and reported as internalError; the two catches
            // differ only in the order of these steps.
            webLayout.setURL(url);

        } catch (NullPointerException e) {
            adController.reportResult(ADResultListener.ADResult.internalError);
            SdkUtils.logError(contextRef.get(), e, logTag, "loadWebLayout");
            e.printStackTrace();
        } catch (Exception e) {
            SdkUtils.logError(contextRef.get(), e, logTag, "loadWebLayout");
            adController.reportResult(ADResultListener.ADResult.internalError);
            e.printStackTrace();
        }
    }

    private void initWebLayout() {
        try {
            // If creating the layout throws with a message mentioning webview, internalError is
            // reported and the activity finished; other exceptions are dropped and loading still
            // goes on.
            webLayout = new WebLayout(contextRef.get());
            webLayout.getWebView().setDownloadListener(this);
        } catch (Exception e) {
            if (e.getMessage() != null && e.getMessage().contains("webview")) {
                adController.reportResult(ADResultListener.ADResult.internalError);
                if (activityRef.get() != null)
                    activityRef.get().finish();
            }
        }
        // The client only exists after loadContent, so the Tracker can be attached only after this
        // call.
        loadContent();
        webClient.setListener(new Tracker() {
            @Override
            public void onUrlSelected(String url) {
                try {
                    Logger.debugAt("[WebController] selected Url [" + url + "]", Log.VERBOSE);
                    // Plain links passed on by the client load into the same layout; a failure is
                    // only logged.
                    webLayout.setURL(url);
                } catch (Exception e) {
                    Logger.debugAt("[WebController] Exception [" + e.getMessage() + "]to open Url [" + url + "]", Log.VERBOSE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageFinished() {
                // Passed on to the listener given to setListener, if there is one.
                if (listener != null)
                    listener.onPageFinished();
            }

            @Override
            public void onError(String msg) {
                // Load errors are shown inside the layout itself.
                webLayout.setupError(msg);
            }
        });

    }

    /**
     * Reads line by line with the platform default charset, and appends a newline after every
     * line, the last one included.
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line).append("\n");
        }
        br.close();
        return sb.toString();
    }

    @Override
    public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {

        // the first download request only installs a listener that asks before later downloads
        getWebLayout().getWebView().setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, final String contentDisposition, final String mimeType, long contentLength) {
                // The dialog needs the activity, so it relies on activityRef. The negative button
                // starts the download and the positive button only dismisses.
                final ConfirmDialog updateDialog = new ConfirmDialog.Builder(activityRef.get())
                        .setTitle("\u062f\u0627\u0646\u0644\u0648\u062f")
                        .setMessage("\u0634\u0645\u0627 \u062f\u0631\u062e\u0648\u0627\u0633\u062a \u062f\u0627\u0646\u0644\u0648\u062f \u0641\u0627\u06cc\u0644 \u0631\u0627 \u062f\u0627\u062f\u0647 \u0627\u06cc\u062f. \u0641\u0627\u06cc\u0644 \u062f\u0627\u0646\u0644\u0648\u062f \u0634\u0648\u062f\u061f")
                        .setNegativeText("\u0628\u0644\u0647 \u062f\u0627\u0646\u0644\u0648\u062f \u0634\u0648\u062f")
                        .setPositiveText("\u062e\u06cc\u0631")
                        .setListener(new ConfirmDialog.OnDialogClickListener() {
                            @Override
                            public void onPositiveClick(ConfirmDialog dialog) {
                                dialog.dismiss();

                            }

                            @Override
                            public void onNegativeClick(ConfirmDialog dialog) {
                                dialog.dismiss();
                                DownloadManager.Request request = new DownloadManager.Request(
                                        Uri.parse(url));
                                // The name is guessed from the URL, Content-Disposition and MIME
                                // type; the file goes to the public Downloads folder, and a
                                // notification is shown when it completes.
                                String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
                                request.allowScanningByMediaScanner();
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                                DownloadManager dm = (DownloadManager) activityRef.get().getSystemService(Context.DOWNLOAD_SERVICE);
                                dm.enqueue(request);

                            }
                        }).build();
                updateDialog.show();
            }
        });
    }

    /**
     *release references
     */
    public void release() {
        // Clears the client's references and drops the activity, ad and controller; the close
        // icon, setFullscreen and setActivity rely on these and should not run after release,
        // while contextRef is kept.
        webClient.clearReferences();
        activityRef = null;
        adItem = null;
        adController = null;
    }

    public WebLayout getWebLayout() {
        return webLayout;
    }

    public void reloadWebLayout() {
        webLayout.relayout();
    }


    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
        // The client is null only if loadContent never ran; the flag is kept here for
        // CloseListener anyway.
        if (webClient != null) {
            webClient.setVideoFlag(videoMode);
        }
    }


    /**
     * view close Listener to close ad
     */
    private class CloseListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Mirrors the client's intent:finish handling: adImageClosed for type 0, else
            // adVideoClosedAfterFulView in video mode, or action code 3 and skipAndClosed.
            // Example: type 2 outside video mode stores code 3 and reports skipAndClosed.
            StateStore.saveAdClosed(contextRef.get(), 1);

            ADResultListener.ADResult result = ADResultListener.ADResult.adImageClosed;
            if (adItem.getAdType() != 0) {
                if (videoMode)
                    result = ADResultListener.ADResult.adVideoClosedAfterFulView;
                else {
                    adController.getDatabase().getStatStore().setActionCode(adController.getRequestId(), 3);
                    result = ADResultListener.ADResult.skipAndClosed;
                }
            }
            adController.reportResult(result, adItem.getToken());


            // Tracking goes through the client, so it uses the request id taken when the client
            // was built.
            webClient.trackEvent();
            activityRef.get().finish();
        }
    }

    public int getAdIndex() {
        return adIndex;
    }

    public void setActivity(Activity activity) {
        // The client needs this activity to finish the ad or handle clicks, so attaching it also
        // turns on those link paths.
        activityRef = new WeakReference<>(activity);
        webClient.setActivity(activityRef.get());
    }

    public void setListener(Tracker listener) {
        this.listener = listener;
    }

    public void setFullscreen(boolean fullscreen) {
        // Layout depends on the ad type, so the ad item must still be set.
        webLayout.setup(adItem.getAdType(), fullscreen);
    }
}
