/*
 * Runs the splash screen: it sets fonts and the TLS provider, reads the stored user id, restarts
 * the SM service and then calls work(), which starts a chain of server checks. work() posts the
 * app's version code; a reply of "updated" leads to checkban(), whose "ok" leads to checkserver(),
 * whose JSON reply either blocks the user with a message or, after two seconds, opens a target
 * activity chosen from the launching intent's "action" extra. A reply of "needupdate" shows a
 * dialog offering the store page or a direct APK download through the inner DownloadTask, which
 * streams the file to external storage and then opens the package installer. Connection failures
 * in work() offer a retry of work() or closing; failures in the ban and server checks are handed
 * to Sddata.askAgainLater with the same method to retry.
 */
package com.mc.pouland;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class St_sp extends AppCompatActivity {
    /**
     * Set in onCreate to a fixed string and only shown in the version TextView; the server never
     * sees it.
     */
    private String versionName;
    private String appName;
    /**
     * The number the server compares against, sent as the "version" parameter in work(); assigned
     * in work() before each request is built.
     */
    private Integer versionCode;
    /**
     * Version-check endpoint; its plain-text reply decides between the error dialog, the update
     * dialog and the ban check.
     */
    private String url_v = "https://www.app-host.example/appfiles/version.php";
    /**
     * The four update-dialog views stay null until work() inflates the update layout, which is why
     * onRequestPermissionsResult checks direct_update for null.
     */
    private TextView txt_update;
    private TextView detail_update;
    private TextView direct_update;
    private TextView store_update;
    /**
     * Read from default shared preferences in onCreate, so it is -1 when no user id is stored, and
     * that value is then sent as-is by checkban().
     */
    private Integer userId;
    private CircularProgressView progressView;
    private String url_ban = "https://www.app-host.example/appfiles/ban.php";
    private String url_server = "https://www.app-host.example/appfiles/server.php";

    /**
     * Replaced in onCreate by the intent's "action" extra, which is null when the launcher sent
     * none; the routing in checkserver() null-checks it for that reason.
     */
    private String action = " " ;

    /**
     * Counts the device as online only when an active network exists and reports itself connected;
     * work() uses this to skip the request and show the retry dialog directly.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Posts the user id and reacts only to the exact, case-sensitive bodies "banned" and "ok"; any
     * other body shows nothing and leaves the progress view spinning.
     */
    public void checkban() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_ban,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response.equals("banned")) {
                            progressView.setVisibility(View.INVISIBLE);
                            progressView.stopAnimation();
                            final SweetAlertDialog pdialog = new SweetAlertDialog(St_sp.this, SweetAlertDialog.ERROR_TYPE);
                            pdialog.setTitleText("نقض قوانین");
                            pdialog.setContentText("حساب شما به علت نقض قوانین پولند مسدود شده است");
                            pdialog.setConfirmText("فهمیدم!");
                            pdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    // Dismissing the ban dialog closes the splash screen, so a
                                    // banned user never reaches the server check or any later
                                    // screen.
                                    finish();
                                }
                            });
                            pdialog.show();
                            // The message view is looked up after show() because the dialog builds
                            // its layout when shown; forcing three lines lets the longer message
                            // wrap instead of being cut to one line.
                            TextView textView = pdialog.findViewById(R.id.content_text);
                            textView.setMaxLines(3);
                            textView.setSingleLine(false);
                            textView.setLines(3);

                        }
                        // The two checks are exclusive, so only an "ok" body continues the chain
                        // to checkserver().
                        if(response.equals("ok")) {
                            checkserver();
                        }

                    }
                }

                ,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A failed request passes a reference to checkban itself to
                        // Sddata.askAgainLater, so any retry repeats this same ban check rather
                        // than restarting from work().
                        Sddata.askAgainLater(St_sp.this, St_sp.this::checkban);

                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() {
                // The id is the stored user id; with no stored user this is the string "-1".
                Map<String, String> params = new HashMap();
                params.put("id", userId.toString());
                return params;
            }
        };

        // Queued on the shared queue from Sddata; Volley delivers both listeners on the main
        // thread, so they can touch views directly.
        Sddata.getInstance(this).addTorequstque(stringRequest);
    }
    public void checkserver(){

        // A fixed id of 1 is sent, so this request does not depend on which user is logged in.
        final Integer checkid = 1;
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                "https://app-host.example/AdsApp/CheckServer/Server.php?apicall=CheckServer",
                new com.android.volley.Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        JSONObject reply = null;
                        try {
                            // The raw body is decoded into JSON; a body that is not JSON, or lacks
                            // an "error" key, throws JSONException and is retried like a network
                            // error.
                            reply = new JSONObject(new String(response.data));
                            String errstr = reply.getString("error");
                            // Uses contains, not equals, so the check passes wherever "true"
                            // appears in the value; a value holding neither "true" nor "false"
                            // does nothing and the spinner keeps running.
                            if (errstr.contains("true")) {
                                progressView.setVisibility(View.INVISIBLE);
                                progressView.stopAnimation();
                                final SweetAlertDialog pdialog = new SweetAlertDialog(St_sp.this, SweetAlertDialog.WARNING_TYPE);
                                pdialog.setTitleText("بروزرسانی");
                                // The server supplies the message text in "status", which can be
                                // longer, hence four lines below instead of three.
                                pdialog.setContentText(reply.getString("status"));
                                pdialog.setConfirmText("فهمیدم!");
                                pdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        finish();
                                    }
                                });
                                pdialog.show();
                                TextView textView = pdialog.findViewById(R.id.content_text);
                                textView.setMaxLines(4);
                                textView.setSingleLine(false);
                                textView.setLines(4);
                            }
                            else if (errstr.contains("false")){
                                // A one-shot timer: interval and duration are both 2000 ms, so
                                // onTick does nothing and onFinish runs once, keeping the splash
                                // visible two seconds before moving on.
                                new CountDownTimer(2000, 2000) {

                                    @Override
                                    public void onTick(long l) {

                                    }

                                    @Override
                                    public void onFinish() {
                                        progressView.setVisibility(View.INVISIBLE);
                                        progressView.stopAnimation();


                                        // Substring checks run in order and the first match wins;
                                        // for example an action of "com.mc.pouland.Increase" opens
                                        // Increase, while both "Gift" and "Lucky_Wheel" open
                                        // Lucky_Wheel. Only the messages case forwards the action
                                        // string to newmain, and a null or unmatched action falls
                                        // through to Wl.
                                        if (action!=null && action.contains("com.mc.pouland.DefaultMessagesActivity")) {

                                            Intent homeIntent = new Intent(getApplicationContext(), newmain.class);
                                            homeIntent.putExtra("action", action);
                                            startActivity(homeIntent);
                                        }
                                        else if (action != null && action.contains("com.mc.pouland.Increase")) {

                                            Intent i = new Intent(St_sp.this, Increase.class);
                                            startActivity(i);
                                        }
                                        else if (action != null && action.contains("com.mc.pouland.Gift")) {

                                            Intent i = new Intent(St_sp.this, Lucky_Wheel.class);
                                            startActivity(i);
                                        }
                                        else if (action != null && action.contains("com.mc.pouland.New_Lottery")) {

                                            Intent i = new Intent(St_sp.this, New_Lottery.class);
                                            startActivity(i);
                                        }
                                        else if (action != null && action.contains("com.mc.pouland.Lucky_Wheel")) {

                                            Intent i = new Intent(St_sp.this, Lucky_Wheel.class);
                                            startActivity(i);
                                        }
                                        else{
                                            Intent i = new Intent(St_sp.this, Wl.class);
                                            startActivity(i);
                                        }
                                        // Finishing after every route keeps the splash screen off
                                        // the back stack, so pressing back does not rerun the
                                        // checks.
                                        finish();
                                    }
                                }.start();

                            }
                        } catch (JSONException e) {
                            // A malformed reply is treated like a failed request and handed to the
                            // same retry path as the error listener.
                            e.printStackTrace();
                            Sddata.askAgainLater(St_sp.this, St_sp.this::checkserver);
                        }
                    }
                },

                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Sddata.askAgainLater(St_sp.this, St_sp.this::checkserver);

                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Every server-check request carries this token header in addition to the id
                // parameter.
                headers.put("token", "YOUR_API_TOKEN");
                return headers;
            }


            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("id", checkid.toString());
                return params;
            }
        };
        Sddata.getInstance(this).addTorequstque(volleyMultipartRequest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the permission request made from the direct-download button; on a grant,
        // performClick reruns that button's handler so the download starts without a second tap,
        // and the null check covers a result arriving when no update dialog was built.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && direct_update != null) {
            direct_update.performClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The font override is applied before super.onCreate so views created from the layout pick
        // up the replaced serif face.
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/sansLight.ttf");

        // Read before anything else because checkserver() routes by this value much later, after
        // the network replies.
        action = getIntent().getStringExtra("action");

        // Asks Play services to update the security provider and builds a TLS 1.2 context; every
        // failure is only logged so the splash screen still starts on devices without Play
        // services.
        try {
            ProviderInstaller.installIfNeeded(getApplicationContext());
            SSLContext sslContext;
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null,null,null);
            sslContext.createSSLEngine();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.st_sp);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // -1 is the default when no "userId" key is stored.
        userId = sharedPreferences.getInt("userId", -1);

        progressView = findViewById(R.id.progress_view);
        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation();

        versionName ="1.2.3";
        TextView txtpouland = findViewById(R.id.txt_pouland);
        TextView detailTV = findViewById(R.id.detail_pouland);
        TextView verTV = findViewById(R.id.version);
        verTV.setText(versionName);
        Typeface tf= Typeface.createFromAsset(getAssets(), "fonts/sansLight.ttf");
        detailTV.setTypeface(tf);
        verTV.setTypeface(tf);
        Typeface tfBold= Typeface.createFromAsset(getAssets(), "fonts/sansBold.ttf");
        txtpouland.setTypeface(tfBold);



        // Stopping first means a running SM instance is restarted rather than left as is; it is
        // started unless "st_noti" is exactly "false", so a missing key (default "") also starts
        // it.
        stopService(new Intent(this, SM.class));
        if (!sharedPreferences.getString("st_noti", "").equals("false")) startService(new Intent(this, SM.class));

        // The check chain begins here; everything after is driven by the network callbacks.
        work();



    }

    /**
     * Entry point of the check chain, also re-entered by every "retry" button; it shows the
     * spinner again because earlier failures hide it.
     */
    public void work(){
        if (isNetworkAvailable()) {
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation();

            // Sent to the server so it can decide whether this build needs an update.
            versionCode =23;

            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url_v,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Matches the exact literal "erorr" as the server's error reply; other
                            // bodies go to the comma-split branch.
                            if (response.equals("erorr")){

                                progressView.setVisibility(View.INVISIBLE);
                                progressView.stopAnimation();
                                final SweetAlertDialog pdialog = new SweetAlertDialog(St_sp.this, SweetAlertDialog.ERROR_TYPE);
                                pdialog.setTitleText("خطا");
                                pdialog.setContentText("ارتباط شما با اینترنت دچار مشکل شده است");
                                pdialog.setConfirmText("تلاش مجدد");
                                pdialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                        work();
                                    }
                                });
                                pdialog.setCancelButton("بیخیال", new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                        finish();
                                    }
                                });
                                pdialog.show();
                                TextView textView = pdialog.findViewById(R.id.content_text);
                                textView.setMaxLines(2);
                                textView.setSingleLine(false);
                                textView.setLines(2);
                            }
                            else {
                                // The body is comma-separated: the first field is the update flag,
                                // and when it equals "needupdate" the second and third fields are
                                // the app name and download link. For example
                                // "needupdate,Pouland,<link>" gives parts of length 3, while
                                // "updated" gives one part and skips the update dialog.
                                String[] parts = response.split(",");
                                // The flag is stored with commit() and then read back on the next
                                // line, so the decision uses the value just written to
                                // preferences.
                                sharedPreferences.edit().putString("needupdate", parts[0]).commit();
                                if (sharedPreferences.getString("needupdate", "").equals("needupdate")) {
                                    sharedPreferences.edit().putString("appName", parts[1]).commit();
                                    sharedPreferences.edit().putString("link", parts[2]).commit();
                                    // appName becomes part of the downloaded file name, and link
                                    // is captured as final for the download button's listener.
                                    appName = sharedPreferences.getString("appName", "");
                                    final String link = sharedPreferences.getString("link", "");


                                    progressView.setVisibility(View.INVISIBLE);
                                    progressView.stopAnimation();
                                    View updateView = getLayoutInflater().inflate(R.layout.update, null);
                                    Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/sansLight.ttf");
                                    txt_update = updateView.findViewById(R.id.txt_update);
                                    detail_update = updateView.findViewById(R.id.detail_update);
                                    direct_update = updateView.findViewById(R.id.direct_update);
                                    store_update = updateView.findViewById(R.id.store_update);
                                    txt_update.setTypeface(tf);
                                    detail_update.setTypeface(tf);
                                    direct_update.setTypeface(tf);
                                    store_update.setTypeface(tf);
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(St_sp.this);
                                    dialog.setView(updateView);
                                    // Not cancelable, so back and outside taps cannot dismiss it;
                                    // the user has to choose one of the two update buttons.
                                    dialog.setCancelable(false);
                                    final AlertDialog alertDialog = dialog.create();
                                    // Fixed window size of 1000 by 1000 pixels, independent of
                                    // screen density.
                                    alertDialog.getWindow().setLayout(1000, 1000);
                                    alertDialog.show();
                                    store_update.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                            try {
                                                // The market: scheme opens an installed store app;
                                                // when no app handles it, ActivityNotFoundException
                                                // triggers the web page fallback.
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                            } catch (android.content.ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                            }

                                        }
                                    });
                                    direct_update.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DownloadTask downloadTask;
                                            if (ContextCompat.checkSelfPermission(St_sp.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                                // the download starts from onRequestPermissionsResult once the user allows it
                                                ActivityCompat.requestPermissions(St_sp.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                            } else {
                                                // Creates the appdata folder on external storage
                                                // when missing; the download target below lives
                                                // inside it.
                                                File storage = new File(Environment.getExternalStorageDirectory() + "/appdata/");
                                                if (!storage.exists()) {
                                                    storage.mkdirs();
                                                } else {
                                                    Log.d("error", "dir. already exists");
                                                }

                                                alertDialog.dismiss();
                                                // The target path is "/appdata/app" + appName +
                                                // ".apk", e.g. "appPouland.apk" for appName
                                                // "Pouland"; showResult builds the same path to open
                                                // the installer, so both must change together.
                                                downloadTask = new DownloadTask(St_sp.this, new File(Environment.getExternalStorageDirectory() + "/appdata/app" + appName + ".apk"), "در حال دانلود نسخه جدید اپلیکیشن");
                                                // The link is passed as the only element of a String
                                                // array, which doInBackground reads as sUrl[0].
                                                downloadTask.execute(new String[]{link});

                                            }


                                        }
                                    });
                                }

                                // Only the exact whole body "updated" continues to the ban check;
                                // a "needupdate" reply stops here and waits on the update dialog
                                // instead.
                                if (response.equals("updated")) {
                                    checkban();
                                }


                            }



                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A Volley error shows the same retry-or-quit dialog as a missing
                            // network, with retry rerunning work().
                            progressView.setVisibility(View.INVISIBLE);
                            progressView.stopAnimation();
                            final SweetAlertDialog pdialog = new SweetAlertDialog(St_sp.this, SweetAlertDialog.ERROR_TYPE);
                            pdialog.setTitleText("خطا");
                            pdialog.setContentText("ارتباط شما با اینترنت دچار مشکل شده است");
                            pdialog.setConfirmText("تلاش مجدد");
                            pdialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    work();
                                }
                            });
                            pdialog.setCancelButton("بیخیال", new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    finish();
                                }
                            });
                            pdialog.show();
                            TextView textView = pdialog.findViewById(R.id.content_text);
                            textView.setMaxLines(2);
                            textView.setSingleLine(false);
                            textView.setLines(2);
                        }
                    })

            {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap();
                    // The id is always "1" here; only the version code varies.
                    params.put("id", "1");
                    params.put("version", versionCode.toString());
                    return params;
                }
            };
            Sddata.getInstance(this).addTorequstque(stringRequest);
        }

        else {
            // Offline path: no request is sent, and the dialog lets the user retry work() or close
            // the activity.
            progressView.setVisibility(View.INVISIBLE);
            progressView.stopAnimation();
            final SweetAlertDialog pdialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pdialog.setTitleText("خطا");

            pdialog.setContentText("ارتباط شما با اینترنت دچار مشکل شده است");
            pdialog.setConfirmText("تلاش مجدد");
            pdialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                    work();
                }
            });

            pdialog.setCancelButton("بیخیال", new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                    finish();
                }
            });
            pdialog.show();
            TextView textView = pdialog.findViewById(R.id.content_text);
            textView.setMaxLines(2);
            textView.setSingleLine(false);
            textView.setLines(2);
        }

    }

    // ================== Update =======================
    public class DownloadTask extends AsyncTask {
        /**
         * Context used for the progress dialog, the wake lock and the result toast.
         */
        private Context mContext;
        /**
         * Acquired in onPreExecute and released in showResult, so the CPU stays awake for the
         * whole download.
         */
        private PowerManager.WakeLock mWakeLock;
        /**
         * File the APK is written to; opened with overwrite, so a previous download at this path
         * is replaced.
         */
        private File mTargetFile;
        /**
         * Starts indeterminate and switches to a 0–100 bar on the first progress update.
         */
        private ProgressDialog mPDialog;

        /**
         * Builds the progress dialog with the given message; because it is not cancelable, back
         * presses cannot trigger the cancel listener, which would otherwise cancel this task.
         */
        public DownloadTask(Context context, File outputFile, String msg) {
            mContext = context;
            mTargetFile = outputFile;
            mPDialog = new ProgressDialog(mContext);
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/sansLight.ttf");

            mPDialog.setMessage(msg);

            mPDialog.setIndeterminate(true);
            mPDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mPDialog.setCancelable(false);
            final DownloadTask task = this;
            mPDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    task.cancel(true);
                }

            });
            Log.i("DownloadTask", "Constructor done");
        }

        /**
         * Returns null on success and a text description on any failure; showResult uses that
         * null-or-not to choose between installing and the error dialog.
         */
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A non-200 status is returned as text, e.g. "Server returned HTTP 404 Not
                    // Found", so an error page is never saved as the APK.
                    return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                }
                Log.i("DownloadTask", "Response " + connection.getResponseCode());

                // this will be useful to display download percentage might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // false opens the file for overwrite rather than append.
                output = new FileOutputStream(mTargetFile, false);

                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {

                    // Checked once per chunk; after a cancel, AsyncTask calls onCancelled instead
                    // of onPostExecute, so this null is not treated as a finished download.
                    if (isCancelled()) {
                        input.close();
                        Log.i("DownloadTask", "Cancelled");
                        return null;
                    }

                    // total is a long so total * 100 cannot overflow for large files; with
                    // 2,048,000 of 8,192,000 bytes read the published value is 25.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress(new Integer[]{(int) (total * 100 / fileLength)});
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any exception, including a bad URL or a storage write error, becomes its
                // toString() and is reported through the error dialog.
                return e.toString();
            } finally {
                // Streams are closed and the connection released on every exit path, including
                // early returns and exceptions.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        /**
         * Receives the percentage from onProgressUpdate and turns the dialog into a determinate
         * bar with a maximum of 100.
         */
        protected void updateProgress(Integer... progress) {
            super.onProgressUpdate(progress);
            mPDialog.setIndeterminate(false);
            mPDialog.setMax(100);
            mPDialog.setProgress(progress[0]);
        }

        /**
         * Runs on the main thread after the download; it always releases the wake lock and closes
         * the progress dialog before showing the outcome.
         */
        protected void showResult(String result) {

            Log.i("DownloadTask", "Work Done! PostExecute");
            mWakeLock.release();
            mPDialog.dismiss();
            if (result != null){
                final SweetAlertDialog pdialog = new SweetAlertDialog(St_sp.this, SweetAlertDialog.ERROR_TYPE);
                pdialog.setTitleText("خطا");
                pdialog.setContentText("خطا در دریافت فایل دوباره تلاش کنید");
                pdialog.setConfirmText("تلاش مجدد");
                pdialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        // Retry reruns work(), so the version check is repeated and the update
                        // dialog is shown again before a new download.
                        work();
                    }
                });
                pdialog.setCancelButton("بیخیال", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        finish();
                    }
                });
                pdialog.show();
                TextView textView = pdialog.findViewById(R.id.content_text);
                textView.setMaxLines(2);
                textView.setSingleLine(false);
                textView.setLines(2);
                Toast.makeText(mContext, "", Toast.LENGTH_LONG).show();

            }

            else {
                // if no error has been encountered, than simply open APK
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is needed because the installer is started from the application
                // context, not from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Rebuilds the same path the constructor wrote to, from the activity's current
                // appName.
                intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/appdata/app"+appName+".apk")), "application/vnd.android.package-archive");
                getApplication().startActivity(intent);
            }
        }

        /**
         * The task extends raw AsyncTask, so this override receives Object[]; execute was given a
         * String[], so the cast to String[] holds and the call reaches the String version.
         */
        @Override
        protected String doInBackground(Object[] params) {
            return doInBackground((String[]) params);

        }

        /**
         * Bridges the raw callback to showResult, casting back the String or null returned by
         * doInBackground.
         */
        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // take CPU lock to prevent CPU from going off if the user presses the
            // power button during download
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running if the screen turns off, tagged with this
            // class's name.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            mPDialog.show();

        }

        /**
         * Bridges published progress to updateProgress; values are the Integer arrays passed to
         * publishProgress.
         */
        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Integer[]) values);

        }




    }
}
