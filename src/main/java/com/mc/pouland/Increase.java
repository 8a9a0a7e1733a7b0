/*
 * Lets the user buy a doubled or tripled multiplier by paying on a web page shown inside this
 * activity. On create, x2 and x3 post to a price endpoint and show the first number of each reply.
 * Each button gives the shared mWebview its own WebViewClient, loads the payment page with the
 * stored userId and a multiplier word, and swaps the whole screen to the WebView. The page reports
 * the outcome by navigating to sentinel exit URLs, which the client intercepts to restore the
 * layout and open a success or error dialog. Dismissing that dialog finishes the activity.
 */
package com.mc.pouland;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.HashMap;
import java.util.Map;

public class Increase extends AppCompatActivity {

    /**
     * Price labels. x2 and x3 fill them once their price replies arrive.
     */
    private TextView amount_x2,amount_x3;

    /**
     * Spinners for the two price fetches: progressView belongs to x2 and progressView2 to x3.
     */
    private CircularProgressView progressView, progressView2;

    /**
     * A single WebView, built in onCreate and used by both buttons. Whichever button was tapped
     * last installed the client that decides how exit URLs are handled.
     */
    private WebView mWebview;

    private Button inc2x, inc3x;

    /**
     * multiplier holds "Double" or "Triple" and is appended to the payment URL as the h parameter,
     * so the button must set it before the URL is built.
     */
    private String multiplier,email,desc,phone;
    @Override

    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home button closes this screen
        if (item.getItemId() == android.R.id.home)
        {
           // The home/up button finishes this activity, returning to whatever started it.
           finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Enables the up arrow only when an action bar exists, because getSupportActionBar returns
     * null for themes without one.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    /**
     * Price endpoint. x2 and x3 both post to it and tell the price apart only by the name
     * parameter they send.
     */
    private String url_read_amount = "https://www.paysite.example/paysiteappfiles/amounts.php";

    /**
     * Progress dialog, recreated on each button tap and not cancelable by the user. It reappears
     * on every page start and is hidden on every page finish, so it covers each navigation inside
     * the payment flow.
     */
    SweetAlertDialog transferDialog;
    /**
     * Title and URL of the last finished page, read in onPageFinished to choose the action bar
     * text.
     */
    private String wtitel,wurl;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.increase);
        // Captured as final so the anonymous WebViewClients can retitle the bar during and after
        // payment.
        final ActionBar actionBar = getSupportActionBar();
        setupActionBar();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_header_color)));

        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        // Stopped at start so the spinner stays idle until x2 begins a fetch.
        progressView.stopAnimation();

        progressView2 = (CircularProgressView) findViewById(R.id.progress_view2);
        // Likewise idle until x3 starts its own fetch.
        progressView2.stopAnimation();

        amount_x2 = (TextView) findViewById(R.id.amount_2x);
        amount_x3 = (TextView) findViewById(R.id.amount_3x);

        // Both price requests are queued before the buttons are wired. Volley delivers their
        // replies later on the main thread, so the labels fill in asynchronously.
        x2();
        x3();


        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Increase.this);
        phone = sharedPreferences.getString("userPhone", "");
        email = sharedPreferences.getString("userEmail", "");


        // When no userId was saved this stays -1, and that value goes into the payment URL as is.
        int id = PreferenceManager.getDefaultSharedPreferences(Increase.this).getInt("userId", -1);

        desc = "test";

        // Built in code rather than taken from the layout, so setContentView(mWebview) replaces
        // the whole screen. JavaScript is enabled so the payment page's scripts can run.
        mWebview  = new WebView(this);
        mWebview.getSettings().setJavaScriptEnabled(true);

        inc2x = (Button) findViewById(R.id.increase_2x);
        // Held as a plain Activity reference for the toast in the error callbacks.
        final Activity  activity = this;

        inc2x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiplier = "Double";
                transferDialog = new SweetAlertDialog(Increase.this, SweetAlertDialog.PROGRESS_TYPE);
                transferDialog.setTitleText("در حال انتقال");
                transferDialog.setContentText("حتما بعد از پرداخت وجه، کلید تکمیل فرآیند خرید را لمس کنید و از صفحه خارج نشوید!");
                transferDialog.setCancelable(false);
                transferDialog.show();
                // The content text is widened to four lines so the long instruction fits inside
                // the dialog.
                TextView textView = (TextView) (transferDialog.findViewById(R.id.content_text));
                textView.setMaxLines(4);
                textView.setSingleLine(false);
                textView.setLines(4);
                // A new client is set on every tap, replacing any client an earlier tap of either
                // button installed.
                mWebview.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {

                        // Shown again for every navigation, including redirects between payment
                        // pages.
                        transferDialog.show();

                    }

                    @Override
                    public void onPageFinished(WebView webView, String url) {
                        // Hidden rather than dismissed, so the same dialog can be shown again on
                        // the next onPageStarted.
                        transferDialog.hide();
                        wtitel = webView.getTitle();
                        wurl = webView.getUrl();

                        // Picks the bar text. A fixed gateway marker in the URL or title gives a
                        // fixed connecting message. A URL containing the app's own site name gives
                        // the page title with a fixed subtitle. Anything else gives the page title
                        // with the real URL as subtitle.
                        if (wurl.contains("zarinpal") || wtitel.contains("zarinpal")) {
                            actionBar.setTitle(Html.fromHtml("<font><small>در حال اتصال به درگاه بانکی</small></font>"));

                        } else {
                            if (wurl.contains("paysite")) {
                                actionBar.setTitle(Html.fromHtml("<font><small>" + wtitel + "</small></font>"));
                                actionBar.setSubtitle(Html.fromHtml("<font><small>" + "https://www.paysite.example/pay" + "</small></font>"));
                            } else {
                                actionBar.setTitle(Html.fromHtml("<font><small>" + wtitel + "</small></font>"));
                                actionBar.setSubtitle(Html.fromHtml("<font><small>" + wurl + "</small></font>"));
                            }
                        }

                    }


                    @Override
                    public void onReceivedError(WebView webView, int errorCode , String description, String failingUrl) {
                        // Any main-frame load error closes the screen and shows the WebView's
                        // error description as a toast.
                        finish();
                        Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
                    }

                    @TargetApi(android.os.Build.VERSION_CODES.M)
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                        // Redirect to the deprecated callback, which reports only the page itself
                        if (req.isForMainFrame()) onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                    }
                    @Override
                    public boolean shouldOverrideUrlLoading( WebView webView, String url)
                    {


                        // The string match is exact, so each sentinel is listed both with and
                        // without a trailing slash. Exit variants restore the original layout,
                        // destroy the WebView, blank the bar with a single space and open the
                        // error dialog. The 2success variants do the same cleanup but open the x2
                        // success dialog instead.
                        switch (url) {
                            case "http://exit":
                                setContentView(R.layout.increase);
                                mWebview.destroy();
                                actionBar.setTitle(" ");
                                actionBar.setSubtitle(" ");
                                // The progress dialog is dismissed only if it is still up. The
                                // error dialog opens either way.
                                if (transferDialog.isShowing()) {
                                    transferDialog.dismissWithAnimation();
                                    gotoerror();
                                } else {
                                    gotoerror();
                                }
                                return false;
                            case "http://exit/":
                                setContentView(R.layout.increase);
                                mWebview.destroy();
                                actionBar.setTitle(" ");
                                actionBar.setSubtitle(" ");
                                if (transferDialog.isShowing()) {
                                    transferDialog.dismissWithAnimation();
                                    gotoerror();
                                } else {
                                    gotoerror();
                                }
                                return false;
                            case "http://exit/2success":
                                setContentView(R.layout.increase);
                                mWebview.destroy();
                                actionBar.setTitle(" ");
                                actionBar.setSubtitle(" ");
                                if (transferDialog.isShowing()) {
                                    transferDialog.dismissWithAnimation();
                                }
                                // Success for the doubled option: the result dialog finishes the
                                // activity once it is dismissed.
                                gotofinishx2();
                                return true;
                                case "http://exit/2success/":
                                setContentView(R.layout.increase);
                                mWebview.destroy();
                                actionBar.setTitle(" ");
                                actionBar.setSubtitle(" ");
                                if (transferDialog.isShowing()) {
                                    transferDialog.dismissWithAnimation();
                                }
                                gotofinishx2();
                                return true;
                        }

                        // Every other URL is loaded into the same WebView, so the whole payment
                        // flow stays inside this screen.
                        webView.loadUrl(url);
                        return false;
                    }
                });
                // For example, userId 42 with the 2x button gives the query id=42&h=Double.
                String url = "https://www.paysite.example/paysiteAdsApp/payment.php?id=" + id + "&h=" + multiplier;
                mWebview.loadUrl(url);
                // The screen switches to the WebView only after loading has started. The exit
                // branches later inflate the layout again with setContentView(R.layout.increase).
                setContentView(mWebview);
            }
        });

        inc3x = (Button) findViewById(R.id.increase_3x);

        inc3x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the 2x button, but it sends Triple and expects the 3success
                // sentinels.
                multiplier = "Triple";
                transferDialog = new SweetAlertDialog(Increase.this, SweetAlertDialog.PROGRESS_TYPE)

                ;                transferDialog.setTitleText("در حال انتقال");
                transferDialog.setContentText("حتما بعد از پرداخت وجه، کلید تکمیل فرآیند خرید را لمس کنید و از صفحه خارج نشوید!");
                transferDialog.setCancelable(false);
                transferDialog.show();
                TextView textView = (TextView) (transferDialog.findViewById(R.id.content_text));
                textView.setMaxLines(4);
                textView.setSingleLine(false);
                textView.setLines(4);
                mWebview.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {

                        transferDialog.show();

                    }

                    @Override
                    public void onPageFinished(WebView webView, String url) {
                        transferDialog.hide();
                        wtitel = webView.getTitle();
                        wurl = webView.getUrl();

                        if (wurl.contains("zarinpal") || wtitel.contains("zarinpal")) {
                            actionBar.setTitle(Html.fromHtml("<font><small>در حال اتصال به درگاه بانکی</small></font>"));

                        } else {
                            if (wurl.contains("paysite")) {
                                actionBar.setTitle(Html.fromHtml("<font><small>" + wtitel + "</small></font>"));
                                actionBar.setSubtitle(Html.fromHtml("<font><small>" + "https://www.paysite.example/pay" + "</small></font>"));
                            } else {
                                actionBar.setTitle(Html.fromHtml("<font><small>" + wtitel + "</small></font>"));
                                actionBar.setSubtitle(Html.fromHtml("<font><small>" + wurl + "</small></font>"));
                            }
                        }


                    }


                    @Override
                    public void onReceivedError(WebView webView, int errorCode , String description, String failingUrl) {
                        finish();
                        Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
                    }

                    @TargetApi(android.os.Build.VERSION_CODES.M)
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                        // Redirect to the deprecated callback, which reports only the page itself
                        if (req.isForMainFrame()) onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                    }
                    @Override
                    public boolean shouldOverrideUrlLoading( WebView webView, String url)
                    {

                        switch (url) {
                            case "http://exit":
                                setContentView(R.layout.increase);
                                mWebview.destroy();
                                actionBar.setTitle(" ");
                                actionBar.setSubtitle(" ");
                                if (transferDialog.isShowing()) {
                                    transferDialog.dismissWithAnimation();
                                    gotoerror();
                                } else {
                                    gotoerror();
                                }
                                return false;
                            case "http://exit/":
                                setContentView(R.layout.increase);
                                mWebview.destroy();
                                actionBar.setTitle(" ");
                                actionBar.setSubtitle(" ");
                                if (transferDialog.isShowing()) {
                                    transferDialog.dismissWithAnimation();
                                    gotoerror();
                                } else {
                                    gotoerror();
                                }
                                return false;
                            // Success for the tripled option leads to gotofinishx3 rather than
                            // gotofinishx2.
                            case "http://exit/3success":
                                setContentView(R.layout.increase);
                                mWebview.destroy();
                                actionBar.setTitle(" ");
                                actionBar.setSubtitle(" ");
                                if (transferDialog.isShowing()) {
                                    transferDialog.dismissWithAnimation();
                                }
                                gotofinishx3();
                                return true;
                            case "http://exit/3success/":
                                setContentView(R.layout.increase);
                                mWebview.destroy();
                                actionBar.setTitle(" ");
                                actionBar.setSubtitle(" ");
                                if (transferDialog.isShowing()) {
                                    transferDialog.dismissWithAnimation();
                                }
                                gotofinishx3();
                                return true;
                        }
                        // Non-sentinel URLs stay inside this WebView, exactly as in the 2x client.
                        webView.loadUrl(url);
                        return false;
                    }
                });
                // With userId 42 this gives the query id=42&h=Triple.
                String url = "https://www.paysite.example/paysiteAdsApp/payment.php?id=" + id + "&h=" + multiplier;
                mWebview.loadUrl(url);
                setContentView(mWebview);
            }
        });



    }
    /**
     * Shows the x2 success dialog. Any dismissal, including the confirm button, finishes the
     * activity, so this is always the last screen of a doubled purchase.
     */
    private void gotofinishx2() {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        pDialog.setTitleText("پرداخت موفقیت آمیز");
        pDialog.setContentText("توربو x2 برای شما فعال شد");
        pDialog.setConfirmText("فهمیدم!");
        pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                finish();
            }
        });
        pDialog.show();
        // The dialog must be shown before findViewById can return its content text view. The view
        // is then limited to one line.
        TextView textView = (TextView) (pDialog.findViewById(R.id.content_text));
        textView.setMaxLines(1);
        textView.setSingleLine(false);
        textView.setLines(1);
    }

    /**
     * Mirrors gotofinishx2 with the x3 message, and it likewise finishes the activity on
     * dismissal.
     */
    private void gotofinishx3() {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        pDialog.setTitleText("پرداخت موفقیت آمیز");
        pDialog.setContentText("توربو x3 برای شما فعال شد");
        pDialog.setConfirmText("فهمیدم!");
        pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                finish();
            }
        });
        pDialog.show();
        TextView textView = (TextView) (pDialog.findViewById(R.id.content_text));
        textView.setMaxLines(1);
        textView.setSingleLine(false);
        textView.setLines(1);

    }
    /**
     * Shows the failure dialog for both exit sentinels of either button. Its dismissal finishes
     * the activity, and its content gets two lines.
     */
    private void gotoerror() {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("عملیات ناموفق");
        pDialog.setContentText("پرداخت انجام نشد");

        pDialog.setConfirmText("فهمیدم!");
        pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {


                finish();
            }
        });
        pDialog.show();
        TextView textView = (TextView) (pDialog.findViewById(R.id.content_text));
        textView.setMaxLines(2);
        textView.setSingleLine(false);
        textView.setLines(2);
    }

    /**
     * Fetches the doubled price. An exact "erorr" reply shows a toast. Any other reply is split on
     * commas, and its first field is parsed as an int, stored under amount_x2 and shown in toman.
     * For example, a reply of "50000,x" stores and shows 50000. A first field that is not a number
     * makes Integer.valueOf throw NumberFormatException, which this listener does not catch.
     */
    public void x2() {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Increase.this);

        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_read_amount,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.equals("erorr")) {
                            Toast.makeText(Increase.this, "خطا", Toast.LENGTH_LONG).show();
                        } else {
                            String[] parts = response.split(",");
                            // commit writes synchronously, so the getInt on the next line reads
                            // the value just saved; -1 appears only if the key is missing.
                            sharedPreferences.edit().putInt("amount_x2", Integer.valueOf(parts[0])).commit();
                            amount_x2.setText("هزینه فعال سازی : " + sharedPreferences.getInt("amount_x2", -1) + " تومان");
                        }

                        // The spinner stops on both the error-text branch and the success branch.
                        progressView.setVisibility(View.INVISIBLE);
                        progressView.stopAnimation();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        progressView.setVisibility(View.INVISIBLE);
                        progressView.stopAnimation();
                        // On a network or server error the spinner stops, and a reference to x2
                        // itself goes to Sddata.askAgainLater so the same fetch can be started
                        // again.
                        Sddata.askAgainLater(Increase.this, Increase.this::x2);

                        error.printStackTrace();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> parameters = new HashMap<>();

                // The name parameter selects which price the server returns; x3 sends Triple here.
                parameters.put("name", "Double".toString());

                return parameters;
            }
        };

        // Handed to Sddata's shared instance for queuing. Nothing is sent until that queue runs
        // the request.
        Sddata.getInstance(this).addTorequstque(stringRequest);
    }

    /**
     * Mirrors x2 for the tripled price, using progressView2, the amount_x3 key and the amount_x3
     * label.
     */
    public void x3() {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Increase.this);

        progressView2.setVisibility(View.VISIBLE);
        progressView2.startAnimation();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_read_amount,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.equals("erorr")) {
                            Toast.makeText(Increase.this, "خطا", Toast.LENGTH_LONG).show();
                        } else {
                            String[] parts = response.split(",");
                            // Same parsing rule as x2: the first comma-separated field must be an
                            // integer.
                            sharedPreferences.edit().putInt("amount_x3", Integer.valueOf(parts[0])).commit();
                            amount_x3.setText("هزینه فعال سازی : " + sharedPreferences.getInt("amount_x3", -1) + " تومان");
                        }

                        progressView2.setVisibility(View.INVISIBLE);
                        progressView2.stopAnimation();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        progressView2.setVisibility(View.INVISIBLE);
                        progressView2.stopAnimation();
                        // On failure, a reference to x3 is passed so the tripled price fetch can
                        // be retried on its own.
                        Sddata.askAgainLater(Increase.this, Increase.this::x3);

                        error.printStackTrace();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> parameters = new HashMap<>();

                // Triple asks the endpoint for the tripled price.
                parameters.put("name", "Triple".toString());

                return parameters;
            }
        };

        // Queued through the same Sddata instance as the x2 request. The two replies may arrive in
        // either order.
        Sddata.getInstance(this).addTorequstque(stringRequest);
    }
}
