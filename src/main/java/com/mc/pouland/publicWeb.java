/*
 * Loads the address from the "url" extra into a WebView.
 */
package com.mc.pouland;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page named by the "url" extra.
 */
public class publicWeb extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_web);

        WebView webview = findViewById(R.id.webView);
        // With a WebViewClient set, links open inside this WebView rather than being handed to
        // another app.
        webview.setWebViewClient(new WebViewClient());
        // The extra is loaded as given, with no default; newmain.openPage supplies it.
        webview.loadUrl(getIntent().getStringExtra("url"));
    }
}
