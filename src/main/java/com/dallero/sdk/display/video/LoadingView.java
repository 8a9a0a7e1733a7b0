/*
 * Shows a full-size WebView on a black background and loads the page for the given URL, preferring
 * a copy Downloader has already saved over a network fetch. All of this happens in the
 * constructor: the WebView is created and configured, attached, loaded, and then given its client.
 */
package com.dallero.sdk.display.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dallero.sdk.util.Logger;
import com.dallero.sdk.internal.Downloader;

import java.io.File;

public class LoadingView extends RelativeLayout {

    private Context context;
    private WebView webView;

    private String url;

    public LoadingView(Context context, String url) {
        this(context, null, url);
    }

    public LoadingView(Context context, AttributeSet attrs, String url) {
        this(context, attrs, 0, url);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, String url) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        this.url = url;

        initWebView();
        doNothing();
        addWebView();

        loadContent();
    }

    /**
     * Links stay inside this WebView because shouldOverrideUrlLoading returns false, and a page
     * with a certificate error is cancelled rather than shown.
     */
    private void setWebClient(){

        WebViewClient webViewClient = new WebViewClient() {

            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            public void onPageFinished(WebView view, String url) {

            }

        };

        webView.setWebViewClient(webViewClient);
    }

    // Loads the cached local copy when available, otherwise the remote URL
    private void loadContent() {
        // A null result from getFile means there is no local copy, so the remote address is loaded
        // directly.
        File page = Downloader.getFile(context, url);
        if (page == null){
            webView.loadUrl(url);
        } else {
            webView.loadUrl("file:///" + page.getAbsolutePath());
            Logger.debug("file:///" + page.getAbsolutePath());
        }

        setWebClient();
    }

    private void addWebView() {
        LoadingView.LayoutParams webParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(webView, webParams);
    }

    private void initWebView() {
        webView = new WebView(context);
        configureWebSettings();
        // Black fills the area until the page draws.
        setBackgroundColor(Color.parseColor("#000000"));
    }

    private void doNothing() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    void configureWebSettings() {
        // General Settings
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }
}
