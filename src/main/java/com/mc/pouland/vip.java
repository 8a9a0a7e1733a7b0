package com.mc.pouland;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * Activity for buying a plan level; all setup happens in onCreate, and the level branch decides
 * which styling, strings, price request and exit URLs apply.
 */
public class vip extends AppCompatActivity {

    /**
     * Bound in onCreate before any branch runs; costText is filled later by the price response in
     * gold() or silver(), not in onCreate.
     */
    TextView titleText, timeText, minimumText, varizText, countText, costText;
    /**
     * The four decorative layouts are only looked up inside a recognised level branch, so they
     * stay null when the extras are absent or the level is neither "gold" nor "silver".
     */
    RelativeLayout leftVipLayout, rightVipLayout, leftLowerLayout, rightLowerLayout, backgroundLayout, buyButton, backButton;

    /**
     * Created anew on each buy click and shared with the WebViewClient, which shows it on every
     * page start and hides it on every page finish; the exit routes dismiss it before showing a
     * result dialog.
     */
    SweetAlertDialog paymentDialog;
    /**
     * Built in code in onCreate but only shown after a buy click, when it becomes the whole
     * content view; it is destroyed when an exit URL is intercepted.
     */
    private WebView mWebview;
    /**
     * Title and URL of the page that just finished loading, written and read within the same
     * onPageFinished call.
     */
    private String wtitel, pageUrl;

    /**
     * Spinner kept visible only while a price request is pending; both the success and error
     * listeners hide it again.
     */
    private CircularProgressView progressView;
    /**
     * Price endpoint, posted to with the plan name as the "name" form field.
     */
    private String url_read_amount = "https://www.vipplans.example/appfiles/amounts.php";

    /**
     * planName is set in the level branch and placed in the payment URL's "h" parameter; phone and
     * email are read from the default preferences in onCreate and become an empty string when
     * nothing is saved.
     */
    private String planName, phone, email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, and setupActionBar runs
        // after it so the support action bar exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_vip);
        setupActionBar();

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(vip.this);
        // Falls back to -1 when no "userId" was saved, and that value goes into the payment URL
        // unchanged, giving for example "id=-1".
        final int AdvertiserId = sharedPreferences.getInt("userId", -1);

        SharedPreferences userPref = PreferenceManager.getDefaultSharedPreferences(this);
        phone = userPref.getString("userPhone", "");
        email = userPref.getString("userEmail", "");

        // Kept in a final local so the anonymous WebViewClient callbacks can retitle the action
        // bar.
        final ActionBar actionBar = getSupportActionBar();
        // JavaScript is enabled so that script on the payment pages runs inside this view.
        mWebview = new WebView(this);
        mWebview.getSettings().setJavaScriptEnabled(true);

        buyButton = (RelativeLayout) findViewById(R.id.btn_buy);
        backButton = (RelativeLayout) findViewById(R.id.btn_back);
        backgroundLayout = (RelativeLayout) findViewById(R.id.background);
        titleText = (TextView) findViewById(R.id.titel_vip);
        timeText = (TextView) findViewById(R.id.text_time);
        varizText = (TextView) findViewById(R.id.text_variz);
        countText = (TextView) findViewById(R.id.text_tedad);
        minimumText = (TextView) findViewById(R.id.text_hadeaghal);
        costText = (TextView) findViewById(R.id.text_hazine);
        progressView = (CircularProgressView)findViewById(R.id.progress_view);
        // The spinner starts out idle; gold() or silver() start it when the price request goes
        // out.
        progressView.stopAnimation();

        // Only the title and time texts get the bold asset font; the other texts keep the layout's
        // typeface.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/sansBold.ttf");
        titleText.setTypeface(font);
        timeText.setTypeface(font);

        // Without extras no branch runs, so the buy and back buttons get no click listeners and
        // the cost line is never filled.
        final Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Only the exact values "gold" and "silver" are handled; for any other value the
            // screen stays unstyled and without listeners.
            String vip_choose = bundle.getString("level");

            if (vip_choose.equals("gold")) {

                planName = "Gold";
                // Starts the asynchronous price fetch; its response arrives later and writes the
                // cost line while the rest of this branch has already run.
                gold();

                // Tints the action bar and the page background with the same gold colour resource.
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gold)));
                backgroundLayout.setBackgroundResource(R.color.gold);

                // All four decorative layouts get the same gold drawable; the silver branch swaps
                // in l_v_s.
                leftVipLayout = (RelativeLayout) findViewById(R.id.l_v_l);
                leftVipLayout.setBackgroundResource(R.drawable.l_v_g);
                rightVipLayout = (RelativeLayout) findViewById(R.id.l_v_r);
                rightVipLayout.setBackgroundResource(R.drawable.l_v_g);
                leftLowerLayout = (RelativeLayout) findViewById(R.id.ll_v_l);
                leftLowerLayout.setBackgroundResource(R.drawable.l_v_g);
                rightLowerLayout = (RelativeLayout) findViewById(R.id.ll_v_r);
                rightLowerLayout.setBackgroundResource(R.drawable.l_v_g);

                // Level-specific texts come from string resources, so the gold and silver copies
                // differ only in the resource ids.
                titleText.setText(R.string.vip_gold);
                timeText.setText(R.string.time_gold_vip);
                varizText.setText(R.string.text_variz_gold);
                countText.setText(R.string.text_tedad_gold);
                minimumText.setText(R.string.text_hadeaghal_gold);

                // On click, shows a blocking progress dialog, installs the navigation-watching
                // client, loads the payment page and swaps the WebView in as the whole screen.
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Activity activity = vip.this;
                        // Not cancelable, so the back key cannot close it; it is hidden only
                        // through the client callbacks or dismissed on an exit URL.
                        paymentDialog = new SweetAlertDialog(vip.this, SweetAlertDialog.PROGRESS_TYPE);
                        paymentDialog.setTitleText("در حال انتقال");
                        paymentDialog.setContentText("حتما بعد از پرداخت وجه، کلید تکمیل فرآیند خرید را لمس کنید و از صفحه خارج نشوید!");
                        paymentDialog.setCancelable(false);
                        paymentDialog.show();
                        // The content view is looked up after show(), once the dialog's views
                        // exist, and forced to four lines so the long message wraps instead of
                        // being cut to one line.
                        TextView textView = (TextView) paymentDialog.findViewById(R.id.content_text);
                        textView.setMaxLines(4);
                        textView.setSingleLine(false);
                        textView.setLines(4);
                        // The client is installed before loadUrl so that the first page's start,
                        // finish and routing callbacks already reach it.
                        mWebview.setWebViewClient(new WebViewClient() {
                            // Picks the action bar text from the finished page. If the URL or
                            // title contains the marker substring, it sets a fixed title and keeps
                            // the old subtitle. A URL containing "vipplans" gets its page title
                            // plus a fixed pay address as subtitle. Any other URL shows its own
                            // title and URL.
                            public void onPageFinished(WebView view, String url) {
                                paymentDialog.hide();
                                wtitel = view.getTitle();
                                pageUrl = view.getUrl();
                                if (pageUrl.contains("zarinpal") || wtitel.contains("zarinpal")) {
                                    actionBar.setTitle(Html.fromHtml("<font><small>" + "در حال اتصال به درگاه بانکی" + "</small></font>"));
                                } else {
                                    if (pageUrl.contains("vipplans")) {
                                        actionBar.setTitle(Html.fromHtml("<font><small>" + wtitel + "</small></font>"));
                                        actionBar.setSubtitle(Html.fromHtml("<font><small>" + "https://www.vipplans.example/pay" + "</small></font>"));
                                    } else {
                                        actionBar.setTitle(Html.fromHtml("<font><small>" + wtitel + "</small></font>"));
                                        actionBar.setSubtitle(Html.fromHtml("<font><small>" + pageUrl + "</small></font>"));
                                    }
                                }
                            }

                            // Re-shows the progress dialog at each navigation, so every page load
                            // is covered until onPageFinished hides it again.
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                paymentDialog.show();
                            }

                            @SuppressWarnings("deprecation")
                            @Override
                            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                finish();
                                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
                            }

                            // Newer platforms call this variant for every failing resource;
                            // forwarding only main-frame failures keeps a broken image or script
                            // from closing the whole screen.
                            @TargetApi(android.os.Build.VERSION_CODES.M)
                            @Override
                            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                                // Redirect to deprecated method, so you can use it in all SDK versions; that one reports only the page itself
                                if (req.isForMainFrame()) onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                            }

                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                switch (url) {
                                    // The empty layout replaces the WebView before it is
                                    // destroyed, so a destroyed view is never left on screen; the
                                    // title and subtitle are blanked with a space.
                                    case "http://exit/gold/":
                                        setContentView(R.layout.nullpage);
                                        mWebview.destroy();
                                        actionBar.setTitle(" ");
                                        actionBar.setSubtitle(" ");
                                        // Both branches open the success dialog; the only
                                        // difference is whether the progress dialog has to be
                                        // dismissed first.
                                        if (paymentDialog.isShowing()) {
                                            paymentDialog.dismissWithAnimation();
                                            gotofinishGold();
                                            return true;
                                        } else {
                                            gotofinishGold();
                                            return true;
                                        }
                                    // Bare exit URL without a level: same teardown as above, but
                                    // it ends in the failure dialog.
                                    case "http://exit":
                                        setContentView(R.layout.nullpage);
                                        mWebview.destroy();
                                        actionBar.setTitle(" ");
                                        actionBar.setSubtitle(" ");
                                        if (paymentDialog.isShowing()) {
                                            paymentDialog.dismissWithAnimation();
                                            gotoerror();
                                            return false;
                                        } else {
                                            gotoerror();
                                            return false;
                                        }
                                    // Trailing-slash form of the bare exit URL, handled the same
                                    // as the case above.
                                    case "http://exit/":
                                        setContentView(R.layout.nullpage);
                                        mWebview.destroy();
                                        actionBar.setTitle(" ");
                                        actionBar.setSubtitle(" ");
                                        if (paymentDialog.isShowing()) {
                                            paymentDialog.dismissWithAnimation();
                                            gotoerror();
                                            return false;
                                        } else {
                                            gotoerror();
                                            return false;
                                        }
                                    case "http://exit/gold":
                                        setContentView(R.layout.nullpage);
                                        mWebview.destroy();
                                        actionBar.setTitle(" ");
                                        actionBar.setSubtitle(" ");
                                        if (paymentDialog.isShowing()) {
                                            paymentDialog.dismissWithAnimation();
                                            gotofinishGold();
                                            return true;
                                        } else {
                                            gotofinishGold();
                                            return true;
                                        }
                                    // Ordinary links are loaded explicitly in this view, which
                                    // then stays the content view.
                                    default:
                                        view.loadUrl(url);
                                        return false;
                                }
                            }
                        });
                        // For example, a stored userId of 42 with the gold plan loads
                        // "…/payment.php?id=42&h=Gold".
                        mWebview.loadUrl("https://www.vipplans.example/adsapp/payment.php?id=" + AdvertiserId + "&h=" + planName);
                        // The WebView replaces the whole buy_vip layout, so the earlier buttons
                        // and texts are no longer shown.
                        setContentView(mWebview);
                    }
                });
                // The back button only closes this activity and does nothing else.
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else if (vip_choose.equals("silver")) {

                // The silver branch mirrors the gold one, with the silver colour, the l_v_s
                // drawable, silver strings, silver() for the price and "exit/silver" success URLs.
                planName = "Silver";
                silver();

                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.silver)));
                backgroundLayout.setBackgroundResource(R.color.silver);

                leftVipLayout = (RelativeLayout) findViewById(R.id.l_v_l);
                leftVipLayout.setBackgroundResource(R.drawable.l_v_s);
                rightVipLayout = (RelativeLayout) findViewById(R.id.l_v_r);
                rightVipLayout.setBackgroundResource(R.drawable.l_v_s);
                leftLowerLayout = (RelativeLayout) findViewById(R.id.ll_v_l);
                leftLowerLayout.setBackgroundResource(R.drawable.l_v_s);
                rightLowerLayout = (RelativeLayout) findViewById(R.id.ll_v_r);
                rightLowerLayout.setBackgroundResource(R.drawable.l_v_s);

                titleText.setText(R.string.vip_silver);
                timeText.setText(R.string.time_silver_vip);
                varizText.setText(R.string.text_variz_silver);
                countText.setText(R.string.text_tedad_silver);
                minimumText.setText(R.string.text_hadeaghal_silver);

                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final Activity activity = vip.this;

                        // Same blocking progress dialog as in the gold branch, recreated on each
                        // click and replacing the shared field.
                        paymentDialog = new SweetAlertDialog(vip.this, SweetAlertDialog.PROGRESS_TYPE);
                        paymentDialog.setTitleText("در حال انتقال");
                        paymentDialog.setContentText("حتما بعد از پرداخت وجه، کلید تکمیل فرآیند خرید را لمس کنید و از صفحه خارج نشوید!");
                        paymentDialog.setCancelable(false);
                        paymentDialog.show();
                        TextView textView = (TextView) paymentDialog.findViewById(R.id.content_text);
                        textView.setMaxLines(4);
                        textView.setSingleLine(false);
                        textView.setLines(4);
                        // Same client behaviour as in the gold branch except for which exit URLs
                        // count as success.
                        mWebview.setWebViewClient(new WebViewClient() {
                            public void onPageFinished(WebView view, String url) {
                                paymentDialog.hide();
                                wtitel = view.getTitle();
                                pageUrl = view.getUrl();
                                if (pageUrl.contains("zarinpal") || wtitel.contains("zarinpal")) {
                                    actionBar.setTitle(Html.fromHtml("<font><small>" + "در حال اتصال به درگاه بانکی" + "</small></font>"));
                                } else {
                                    if (pageUrl.contains("vipplans")) {
                                        actionBar.setTitle(Html.fromHtml("<font><small>" + wtitel + "</small></font>"));
                                        actionBar.setSubtitle(Html.fromHtml("<font><small>" + "https://www.vipplans.example/pay" + "</small></font>"));
                                    } else {
                                        actionBar.setTitle(Html.fromHtml("<font><small>" + wtitel + "</small></font>"));
                                        actionBar.setSubtitle(Html.fromHtml("<font><small>" + pageUrl + "</small></font>"));
                                    }
                                }
                            }

                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                paymentDialog.show();
                            }

                            @SuppressWarnings("deprecation")
                            @Override
                            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                finish();
                                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
                            }

                            @TargetApi(android.os.Build.VERSION_CODES.M)
                            @Override
                            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                                // Redirect to deprecated method, so you can use it in all SDK versions; that one reports only the page itself
                                if (req.isForMainFrame()) onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                            }

                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                switch (url) {
                                    case "http://exit/silver/":
                                        setContentView(R.layout.nullpage);
                                        mWebview.destroy();
                                        actionBar.setTitle(" ");
                                        actionBar.setSubtitle(" ");
                                        if (paymentDialog.isShowing()) {
                                            paymentDialog.dismissWithAnimation();
                                            gotofinishSilver();
                                            return true;
                                        } else {
                                            gotofinishSilver();
                                            return true;
                                        }
                                    case "http://exit":
                                        setContentView(R.layout.nullpage);
                                        mWebview.destroy();
                                        actionBar.setTitle(" ");
                                        actionBar.setSubtitle(" ");
                                        if (paymentDialog.isShowing()) {
                                            paymentDialog.dismissWithAnimation();
                                            gotoerror();
                                            return false;
                                        } else {
                                            gotoerror();
                                            return false;
                                        }
                                    case "http://exit/":
                                        setContentView(R.layout.nullpage);
                                        mWebview.destroy();
                                        actionBar.setTitle(" ");
                                        actionBar.setSubtitle(" ");
                                        if (paymentDialog.isShowing()) {
                                            paymentDialog.dismissWithAnimation();
                                            gotoerror();
                                            return false;
                                        } else {
                                            gotoerror();
                                            return false;
                                        }
                                    case "http://exit/silver":
                                        setContentView(R.layout.nullpage);
                                        mWebview.destroy();
                                        actionBar.setTitle(" ");
                                        actionBar.setSubtitle(" ");
                                        if (paymentDialog.isShowing()) {
                                            paymentDialog.dismissWithAnimation();
                                            gotofinishSilver();
                                            return true;
                                        } else {
                                            gotofinishSilver();
                                            return true;
                                        }
                                    default:
                                        view.loadUrl(url);
                                        return false;
                                }
                            }
                        });
                        // Same payment URL as for gold, but with h=Silver.
                        mWebview.loadUrl("https://www.vipplans.example/adsapp/payment.php?id=" + AdvertiserId + "&h=" + planName);
                        setContentView(mWebview);
                    }
                });
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Success dialog for the silver level; dismissing it in any way, including the confirm button,
     * finishes the activity.
     */
    private void gotofinishSilver() {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        pDialog.setTitleText("پرداخت موفقیت آمیز");
        pDialog.setContentText("سطح نقره ای برای شما فعال شد");
        pDialog.setConfirmText("فهمیدم!");
        pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                vip.this.finish();
            }
        });
        pDialog.show();

        // Looked up after show() so the content view exists, then held to one line of text.
        TextView textView = (TextView) pDialog.findViewById(R.id.content_text);
        textView.setMaxLines(1);
        textView.setSingleLine(false);
        textView.setLines(1);
    }

    /**
     * Gold counterpart of gotofinishSilver; it differs only in its content text.
     */
    private void gotofinishGold() {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        pDialog.setTitleText("پرداخت موفقیت آمیز");
        pDialog.setContentText("سطح طلایی برای شما فعال شد");
        pDialog.setConfirmText("فهمیدم!");
        pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                vip.this.finish();
            }
        });
        pDialog.show();

        TextView textView = (TextView) pDialog.findViewById(R.id.content_text);
        textView.setMaxLines(1);
        textView.setSingleLine(false);
        textView.setLines(1);
    }

    /**
     * Failure dialog used by the bare exit URLs; like the success dialogs, it finishes the
     * activity on dismiss, and its text is held to two lines.
     */
    private void gotoerror() {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("عملیات ناموفق");
        pDialog.setContentText("پرداخت انجام نشد");
        pDialog.setConfirmText("فهمیدم!");
        pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                vip.this.finish();
            }
        });
        pDialog.show();

        TextView textView = (TextView) pDialog.findViewById(R.id.content_text);
        textView.setMaxLines(2);
        textView.setSingleLine(false);
        textView.setLines(2);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The Up arrow enabled in setupActionBar arrives as android.R.id.home and just closes the
        // screen; other items go to the default handling.
        if (id == android.R.id.home) {

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Set up the action bar, if there is one.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // The null check covers themes without an action bar, where the Up arrow is simply not
        // shown.
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Fetches the gold price by POST. A response of exactly "erorr" only shows a toast. Otherwise
     * the first comma-separated field is parsed as an int, saved under "amount_gold" and shown on
     * the cost line. The spinner is hidden on both paths. A network failure hands a retry of this
     * whole method to Sddata.askAgainLater.
     */
    public void gold () {
        final String planname = "Gold";
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(vip.this);
        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_read_amount,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Exact match only, so any other text, even an empty response, takes the
                        // parsing path below.
                        if (response.equals("erorr")) {
                            Toast.makeText(vip.this, "خطا", Toast.LENGTH_LONG).show();
                        } else {
                            // For example, "50000,1" splits into ["50000","1"]; 50000 is stored
                            // and the cost line shows 50000 followed by the unit text.
                            String[] res = response.split(",");
                            // commit() writes synchronously, so the getInt on the next line reads
                            // back the value just parsed rather than the -1 default.
                            sharedPreferences.edit().putInt("amount_gold", Integer.valueOf(res[0])).commit();
                            costText.setText("هزینه اشتراک : " + sharedPreferences.getInt("amount_gold", -1) + " تومان");
                        }
                        progressView.setVisibility(View.INVISIBLE);
                        progressView.stopAnimation();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressView.setVisibility(View.INVISIBLE);
                        progressView.stopAnimation();
                        // Passing gold itself as the retry action means a retry restarts the
                        // spinner and sends a fresh request.
                        Sddata.askAgainLater(vip.this, vip.this::gold);
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", planname.toString());
                return params;
            }
        };
        // The request is handed to the queue from Sddata and runs asynchronously; this method
        // returns before any response.
        Sddata.getInstance(vip.this).addTorequstque(stringRequest);
    }

    /**
     * Silver counterpart of gold(): it posts "Silver" and stores the parsed price under
     * "amount_silver".
     */
    public void silver () {
        final String planname = "Silver";
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(vip.this);
        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_read_amount,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.equals("erorr")) {
                            Toast.makeText(vip.this, "خطا", Toast.LENGTH_LONG).show();
                        } else {
                            String[] res = response.split(",");
                            // Parsed from the first comma-separated field and committed before
                            // being read back for display, as in gold().
                            sharedPreferences.edit().putInt("amount_silver", Integer.valueOf(res[0])).commit();
                            costText.setText("هزینه اشتراک : " + sharedPreferences.getInt("amount_silver", -1) + " تومان");
                        }
                        progressView.setVisibility(View.INVISIBLE);
                        progressView.stopAnimation();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressView.setVisibility(View.INVISIBLE);
                        progressView.stopAnimation();
                        // Retries by running silver() again after the error, with the spinner
                        // already hidden.
                        Sddata.askAgainLater(vip.this, vip.this::silver);
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", planname.toString());
                return params;
            }
        };
        // Same queueing as in gold(); the cost line updates only when the response arrives.
        Sddata.getInstance(vip.this).addTorequstque(stringRequest);
    }
}
