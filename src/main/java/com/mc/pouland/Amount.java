/*
 * Lets the user top up credit by typing an amount, checking it, and then opening a payment page in
 * a WebView that replaces the form. The user id comes from default SharedPreferences and the
 * amount from the text field, and both go into the page's query string. A WebViewClient keeps a
 * progress dialog and the action bar title in step with each page load. A URL containing "exit"
 * closes the activity, returning RESULT_OK with an "inc2" extra of "gold" when the URL also
 * contains "gold".
 */
package com.mc.pouland;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.math.BigInteger;

public class Amount extends AppCompatActivity {
    private EditText amount;
    private Button increase_credit;
    private WebView mWebview;
    /**
     * Title and URL of the page that finished loading last; onPageFinished reads them to pick the
     * action bar text.
     */
    private String wtitel, wurl;

    /**
     * Shows the up arrow only when the theme provides an action bar; the tap is handled in
     * onOptionsItemSelected.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amount);
        setupActionBar();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to -1 when no user id has been saved, and that value goes into the payment
        // URL as is.
        final Integer userId = sp.getInt("userId", -1);

        // Built here but kept off screen until a valid amount is submitted, when it becomes the
        // whole content view.
        mWebview = new WebView(this);
        mWebview.getSettings().setJavaScriptEnabled(true);

        ActionBar actionBar = getSupportActionBar();

        amount = findViewById(R.id.ed_amount);
        increase_credit = findViewById(R.id.increase_credit);

        final android.content.Context activity = this;

        increase_credit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar snackbar;
                // Empty input only gets the first warning snackbar; nothing is loaded.
                if (TextUtils.isEmpty(amount.getText().toString())) {
                    snackbar = Snackbar.make(findViewById(R.id.increase_credit), Html.fromHtml("<b><font color=\"#ef4a46\">مبلغ را وارد نمایید</font></b>"), Snackbar.LENGTH_LONG);
                    // Layout direction calls exist from API 17, so on older devices the snackbar
                    // text keeps its default direction.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        TextView textView = (TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);

                        // change the layout direction
                        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    }
                    snackbar.show();

                } else if (amount.getText().toString().matches("\\p{Nd}+") && new BigInteger(amount.getText().toString()).compareTo(BigInteger.valueOf(1000)) >= 0) {
                    // Reached only when the text is all decimal digits and at least 1000. The
                    // regex runs first, so BigInteger never parses non-digit text, and BigInteger
                    // avoids overflow on very long inputs. For example "999" falls to the last
                    // branch, "1000" lands here and "12a" fails the regex.
                    final ProgressDialog dialog = ProgressDialog.show(Amount.this, "", "در حال انتقال به صفحه بانک", true);
                    // The client is set before loadUrl so the first page's callbacks reach it; the
                    // dialog shown above is shown again at every page start.
                    mWebview.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // Each finished page dismisses the dialog and picks the title. A page
                            // whose URL or title contains the first marker string gets a fixed
                            // title, the wallet host gets its page title with a fixed subtitle,
                            // and any other page shows its own title and URL.
                            dialog.dismiss();
                            wtitel = view.getTitle();
                            wurl = view.getUrl();
                            if (wurl.contains("zarinpal") || wtitel.contains("zarinpal")) {
                                actionBar.setTitle(Html.fromHtml("<font><small>در حال اتصال به درگاه بانکی</small></font>"));
                            } else if (wurl.contains("walletapp")) {
                                actionBar.setTitle(Html.fromHtml("<font><small>" + wtitel + "</small></font>"));
                                actionBar.setSubtitle(Html.fromHtml("<font><small>https://walletapp.example/pay</small></font>"));
                            } else {
                                actionBar.setTitle(Html.fromHtml("<font><small>" + wtitel + "</small></font>"));
                                actionBar.setSubtitle(Html.fromHtml("<font><small>" + wurl + "</small></font>"));
                            }
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            dialog.show();
                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            // Load errors only show a toast; the dialog and the page are left as
                            // they are.
                            Toast.makeText((Activity) activity, description, Toast.LENGTH_SHORT).show();
                        }

                        // From API 23 the platform calls this overload; it forwards to the older
                        // one so every API level shows the same toast.
                        @TargetApi(android.os.Build.VERSION_CODES.M)
                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                            // Redirect to deprecated method
                            onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // An "exit" URL ends the flow; with "gold" as well, RESULT_OK and the
                            // "inc2" extra are set on the launching intent before finishing.
                            // Returning true keeps the WebView from loading that URL.
                            if (url.contains("exit")) {
                                if (url.contains("gold")) {
                                    Intent intent = getIntent();
                                    intent.putExtra("inc2", "gold");
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }
                                finish();
                                return true;
                            } else {
                                // Every other URL is loaded in this same WebView, so navigation
                                // stays inside the activity.
                                view.loadUrl(url);
                            }
                            return false;
                        }
                    });
                    // Builds the payment URL from the saved id and the raw field text, e.g. id 7
                    // and amount 5000 give id=7&amount=5000 followed by the fixed description.
                    mWebview.loadUrl("https://walletapp.example/walletappfiles/pay/credit/payment.php?id=" + userId + "&amount=" + amount.getText() + "&desc=افزایش اعتبار");
                    // Replacing the content view drops the form, so back or up now closes the
                    // activity instead of returning to the amount field.
                    setContentView(mWebview);
                } else {
                    // Non-digit text, or an amount under 1000, gets the second red warning
                    // snackbar.
                    snackbar = Snackbar.make(findViewById(R.id.increase_credit), Html.fromHtml("<b><font color=\"#ef4a46\">حداقل مبلغ افزایش اعتبار 1000 تومان می باشد</font></b>"), Snackbar.LENGTH_LONG);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        TextView textView = (TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);

                        // change the layout direction
                        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    }
                    snackbar.show();
                }

            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow closes the screen; other items get the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
