/*
 * Shows an ad page from the "ExtraUrl" extra in a WebView with JavaScript on and the back button
 * ignored. Every link the page follows is intercepted. A URL containing "close" finishes the
 * activity. A URL containing "openlink" finishes it and, once per instance, posts a point claim
 * with the user id, campaign id and MD5 hex hashes made by pouland, then opens the "intent" extra
 * URL in another app. Claim replies of "erorr" and "Fraud" show toasts; any other reply may play a
 * sound.
 */
package com.mc.pouland;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Web extends AppCompatActivity {

    private WebView webview;

    ProgressBar progressBar;
    /**
     * Set just before the claim request is built and read later by its getParams.
     */
    private String d_fire,d_time,now;
    /**
     * The empty body ignores the back button, so this screen closes only through the finish()
     * calls below.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_web);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        Intent intent = getIntent();
        final String target = intent.getStringExtra("ExtraUrl");

        webview = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressbar);
        webview.setWebViewClient(new MyBrowser());
        webview.setWebChromeClient(new WebChromeClient());
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAllowFileAccess(true);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webview.getSettings().setDatabaseEnabled(true);
        webview.getSettings().setDefaultTextEncodingName("utf-8");

        // The page is loaded only on a fresh start. After recreation the WebView history comes
        // back through onRestoreInstanceState instead. post() defers the load until the view's
        // message queue runs it.
        if(savedInstanceState == null){
            webview.post(new Runnable() {
                @Override
                public void run() {
                    loadWebsite();
                }
            });
        }


    }



    private void loadWebsite(){
        // With no active or connecting network, the WebView is hidden and nothing is loaded. A
        // null NetworkInfo counts as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()){

            String target = getIntent().getStringExtra("ExtraUrl");
            webview.loadUrl(target);
            Toast.makeText(this, "برای دریافت امتیاز این تبلیغ روی لینک بنر کلیک کنید", Toast.LENGTH_LONG).show();
        }else {
            webview.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the page history written by onSaveInstanceState below.
        webview.restoreState(savedInstanceState);
    }
    /**
     * Limits the point claim and external open to the first "openlink" URL seen by this activity
     * instance.
     */
    private boolean vid=false;
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webview.saveState(outState);
    }

    private class MyBrowser extends WebViewClient {
        @Override

        public void onPageFinished(WebView view, final String url) {
            // The progress bar is hidden after the first page finishes and is never shown again
            // here.
            setTitle(view.getTitle());
            progressBar.setVisibility(View.GONE);

            super.onPageFinished(view, url);
        }



        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            if (url.contains("close")){
                finish();
            }else if (url.contains("openlink")){
                // finish() does not end this method; the claim and external open below still run.
                finish();
                if (vid==false){
                    vid=true;
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Web.this);
                    final String st_sound_point = PreferenceManager.getDefaultSharedPreferences(Web.this).getString("st_sound_point", "");

                    // Date.toString() text is sent as "t", and its MD5 hex is sent as "dt"
                    // alongside the hash of a fixed string.
                    Date date = Calendar.getInstance().getTime();
                    d_fire = pouland("com.mc.pouland/app/s/v/m");
                    d_time = pouland(""+date);
                    now = ""+date;

                    // Both values fall back to -1 when the extra or preference is missing, and are
                    // sent as "-1".
                    final Integer campid = getIntent().getIntExtra("campid",-1);
                    final Integer id = prefs.getInt("userId",-1);

                    String apiUrl = "https://service.example/AdsApp/BannerAds/banner_api.php?apicall=RecivePointBanner";
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, apiUrl,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    if (response.equals("erorr")){
                                        Toast.makeText(Web.this, "خطا", Toast.LENGTH_LONG).show();
                                    }else if (response.equals("Fraud")){
                                        Toast.makeText(Web.this, "حساب شما به دلیل تخلف مسدود شد", Toast.LENGTH_LONG).show();
                                    }else {
                                        // The sound plays only when the "st_sound_point"
                                        // preference is the string "true".
                                        if (st_sound_point.equals("true")){
                                            MediaPlayer.create(Web.this, R.raw.give_point).start();
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }){
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", id.toString());
                            map.put("campid", campid.toString());
                            map.put("df",d_fire);
                            map.put("dt",d_time);
                            map.put("t",now);
                            return map;
                        }


                        @Override
                        public Map<String, String> getHeaders() {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            // Every claim carries the same fixed token header.
                            headers.put("token","YOUR_REQUEST_TOKEN");
                            return headers;

                        }
                    };
                    Sddata.getInstance(Web.this).addTorequstque(stringRequest);

                    // The "intent" extra is parsed as a URI and opened with ACTION_VIEW. If no app
                    // can handle it, startActivity throws.
                    String target = getIntent().getStringExtra("intent");

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));

                }
            }
            return true;
        }
    }


    /**
     * Returns the MD5 digest of the string's default-charset bytes as 32 lowercase hex characters.
     * It returns "" if MD5 is unavailable.
     */
    public final String pouland(String s) {

        try {
            //Create instance of MessageDigest
            MessageDigest mdEnc = MessageDigest.getInstance("MD5");

            //Required step using MessageDigest and update data
            mdEnc.update(s.getBytes());

            //Convert string s to Digest
            byte[] md5 = mdEnc.digest();

            //Convert Array of Bytes into Hex Format
            StringBuilder sb = new StringBuilder();

            for (byte aMd5 : md5) {
                // The 0xFF mask stops sign extension, so byte -1 becomes "ff" and not "ffffffff".
                // Values below 16 give one digit, for example 0x0a gives "a", which the loop pads
                // to "0a".
                String tmp = (java.lang.Integer.toHexString(0xFF & aMd5));
                while (tmp.length() < 2) {
                    tmp = "0" + tmp;
                }
                sb.append(tmp);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

}
