/*
 * Intercepts every link the ad's WebView tries to open and turns it into an ad outcome. An
 * intent:finish link closes the ad; adservice and intent:market-url links count as clicks and pass
 * through ActionUrlParser and ClickHandler; any other link goes to the Tracker listener, which may
 * load it itself. Page-finished and load-error callbacks are forwarded to the same listener. All
 * callbacks share the activity, context, ad item and controller, so setActivity must come before a
 * finish or click link, and setVideoFlag decides which close result and action code get recorded.
 */
package com.dallero.sdk.display.image;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.dallero.sdk.util.Logger;
import com.dallero.sdk.adview.adutils.ADResultListener;
import com.dallero.sdk.hA.AdController;
import com.dallero.sdk.core.AdTrackingClient;
import com.dallero.sdk.ha.hA.AdObject;
import com.dallero.sdk.display.common.StateStore;

/**
 * web client listen to url changes and handle it
 */
public class AdWebClient extends AdTrackingClient {
    private Activity activity = null;
    private Tracker listener;
    private Context context;
    /**
     * Request id read once at construction and used for action codes and tracking, while the close
     * branch reads getRequestId() from the controller again.
     */
    private long trackingId;
    private AdObject adItem;
    private AdController adController;
    private boolean videoFlag = false;

    public AdWebClient(Context context, AdObject adItem, AdController adController) {
        this.context = context;
        this.adItem = adItem;
        this.adController = adController;
        this.trackingId = adController.getRequestId();
    }


    /**
     * Called from handleUrl once the activity is gone or finishing, and by WebAdLoader.release;
     * after it, no later link gets a context or activity.
     */
    public void clearReferences() {
        activity = null;
        context = null;
    }

    public WebViewClient createWebViewClient() {
        return new WebViewClient() {
            // Both overloads lead into handleUrl, so older and newer WebView versions behave the
            // same, and its true result means the WebView never loads the link itself.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            private boolean handleUrl(String url) {
                // Close link: ad type 0 always reports adImageClosed, and other types report
                // adVideoClosedAfterFulView when videoFlag is set, else they store action code 3
                // and report skipAndClosed. Example: type 1 with videoFlag false stores code 3 and
                // reports skipAndClosed.
                if (url.startsWith("intent:finish")) {
                    StateStore.saveAdClosed(context, 1);
                    ADResultListener.ADResult result = ADResultListener.ADResult.adImageClosed;
                    if (adItem.getAdType() != 0) {
                        if (videoFlag)
                            result = ADResultListener.ADResult.adVideoClosedAfterFulView;
                        else {
                            adController.getDatabase().getStatStore().setActionCode(adController.getRequestId(), 3);
                            result = ADResultListener.ADResult.skipAndClosed;
                        }
                    }
                    adController.reportResult(result, adItem.getToken());
                    trackEvent(adController, trackingId);
                    activity.finish();
                } else if (url.startsWith("adservice") || url.startsWith("intent:market-url")) {
                    Logger.debug("url->" + url);
                    StateStore.saveAdClick(context, 1);
                    // Action code 2 marks a click in video mode and 4 any other click.
                    if(videoFlag)
                        adController.getDatabase().getStatStore().setActionCode(trackingId, 2);
                    else
                        adController.getDatabase().getStatStore().setActionCode(trackingId, 4);
                    // An adservice link is parsed from its own query string, while
                    // intent:market-url parses the ad's stored action string, so that link's own
                    // parameters are ignored.
                    ActionUrlParser parser = url.startsWith("adservice") ? new ActionUrlParser(url) : new ActionUrlParser(adItem.getAction());
                    ClickHandler clickHandler = new ClickHandler();
                    trackEvent(adController, adItem);
                    // The parsed URLClient must be set before onClick, which uses it together with
                    // the current activity and videoFlag.
                    clickHandler.setInfo(parser.getItem());
                    clickHandler.onClick(activity, adItem, adController, videoFlag);

                } else {
                    // Any other link goes to the listener; the one installed by WebAdLoader loads
                    // it into the same layout, so plain links still navigate.
                    Logger.debugAt("[WebClient] url [" + url + "]", Log.VERBOSE);
                    if (listener != null)
                        listener.onUrlSelected(url);
                    return true;
                }
                // a link that leaves the ad open keeps them for the next link or close
                if (activity == null || activity.isFinishing())
                    clearReferences();
                // Every branch returns true, so intercepted links are never loaded by the WebView
                // directly.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Page completion is passed on only while no activity is attached, as in the
                // loader built from a plain context.
                if (listener != null && activity == null)
                    listener.onPageFinished();

                // For ad type 0, each finished page stores state values 4 and 1 for this request.
                if(adItem.getAdType()==0 )
                    adController.getDatabase().getStatStore().setAdClosedAndState(trackingId, 4, 1);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.debugAt("[WebClient] errorCode[" + errorCode + "] onReceivedError[" + description + "]", Log.WARN);
                // Both error overloads pass only the description on; WebAdLoader shows it through
                // setupError.
                if (listener != null)
                    listener.onError(description);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Logger.debugAt("[WebClient] errorCode[" + error.getErrorCode() + "]onReceivedError[" + error.getDescription() + "]", Log.WARN);
                if (listener != null)
                    listener.onError(error.getDescription().toString());
            }


            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }
        };
    }

    /**
     * The close icon in WebAdLoader calls this, so it tracks with the same request id as the
     * intent:finish link.
     */
    public void trackEvent() {
        trackEvent(adController, trackingId);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setListener(Tracker listener) {
        this.listener = listener;
    }

    /**
     * Read only when a finish or click link arrives, so a change applies to later links only.
     */
    public void setVideoFlag(boolean videoFlag) {
        this.videoFlag = videoFlag;
    }
}
