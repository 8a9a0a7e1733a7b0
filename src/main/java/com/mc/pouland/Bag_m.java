/*
 * Shows the user's stored point balance and lets them refresh it or ask for a payout, by sending
 * POST requests to two server scripts through Sddata. The balance is kept in default
 * SharedPreferences under "userPoint". The user id under "userId" is the only form parameter of
 * both requests. A tap on the balance box fetches the user's record and stores its fifth
 * comma-separated field as the new balance, while the deposit button posts a request and maps each
 * known reply word to a snackbar. The layout and all listeners are rebuilt in onResume, so the
 * balance shown is read from preferences again every time the screen comes back.
 */
package com.mc.pouland;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

public class Bag_m extends AppCompatActivity {
    /**
     * Payout endpoint; its reply is one of four status words, and any other reply is treated as
     * success.
     */
    private String url_update_money_data = "https://www.walletapp.example/walletappfiles/change_point_money.php";
    /**
     * Returns the user's record as comma-separated fields, or the single error word checked below.
     */
    private String url_read_data = "https://www.walletapp.example/walletappfiles/read.php";
    private TextView money;
    private RelativeLayout box_money;
    /**
     * Read in onResume and used by both getParams overrides, so each request sends the id saved at
     * the last resume.
     */
    private Integer userId;
    private EditText how_much;
    /**
     * prob1 spins during a balance refresh and prob2 during a payout request.
     */
    private CircularProgressView prob1, prob2;
    private Button req_deposit, increase_credit;


    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Everything is set up here instead of in onCreate, so coming back from the top-up screen
     * inflates the layout again and shows any balance saved in the meantime.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setupActionBar();
        setContentView(R.layout.bag_money);
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing id defaults to -1 and is sent as "-1".
        userId = sp.getInt("userId", -1);

        money = findViewById(R.id.money);
        prob1 = findViewById(R.id.prob1);
        // Both spinners start stopped; each one runs only while its own request is pending.
        prob1.stopAnimation();
        prob2 = findViewById(R.id.prob2);
        prob2.stopAnimation();
        box_money = findViewById(R.id.box_money);
        req_deposit = findViewById(R.id.req_deposit);
        increase_credit = findViewById(R.id.increase_credit);
        // Shows the cached balance, or -1 when none has been stored yet.
        money.setText(sp.getInt("userPoint", -1) + "");


        increase_credit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After this screen returns, onResume reloads the balance from preferences.
                startActivity(new Intent(Bag_m.this, Trans_bx.class));
            }
        });


        box_money.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The balance text is hidden while the spinner runs; every reply and error path
                // makes it visible again.
                prob1.setVisibility(View.VISIBLE);
                prob1.startAnimation();
                money.setVisibility(View.INVISIBLE);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url_read_data,

                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // The comparison uses the exact error word the read script
                                // returns; any other reply is parsed as a record.
                                if (response.equals("erorr")) {
                                    money.setVisibility(View.VISIBLE);
                                    prob1.setVisibility(View.INVISIBLE);
                                    prob1.stopAnimation();
                                    Toast.makeText(Bag_m.this, "خطا", Toast.LENGTH_LONG).show();
                                } else {
                                    money.setVisibility(View.VISIBLE);
                                    prob1.setVisibility(View.INVISIBLE);
                                    prob1.stopAnimation();
                                    // the fifth field holds the user's points
                                    String[] fields = response.split(",");
                                    // Field index 4 is the balance, e.g. "7,a,b,c,250" stores 250.
                                    // commit writes before returning, and the next line reads the
                                    // value back from preferences to display it.
                                    sp.edit().putInt("userPoint", Integer.valueOf(fields[4])).commit();
                                    money.setText(sp.getInt("userPoint", -1) + "");
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network or HTTP failures restore the balance view and show a
                                // connection toast.
                                money.setVisibility(View.VISIBLE);
                                prob1.setVisibility(View.INVISIBLE);
                                prob1.stopAnimation();
                                Toast.makeText(Bag_m.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
                                error.printStackTrace();
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Volley sends this map as the POST form body, so the server receives id
                        // set to the stored user id.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("id", userId.toString());
                        return params;
                    }
                };

                // Nothing is sent until the request is handed to Sddata here.
                Sddata.getInstance(Bag_m.this).addTorequstque(stringRequest);
            }
        });

        req_deposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The balance stays visible during a payout request; only prob2 spins.
                prob2.setVisibility(View.VISIBLE);
                prob2.startAnimation();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url_update_money_data,

                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Snackbar snackbar;
                                // Each reply word has its own branch, and every branch stops the
                                // spinner and assigns snackbar, so the show call after the chain
                                // always has a value. This first refusal uses white text; the
                                // other refusals use red.
                                if (response.equals("no_shaba")) {
                                    prob2.setVisibility(View.INVISIBLE);
                                    prob2.stopAnimation();
                                    snackbar = Snackbar.make(findViewById(R.id.prob2), Html.fromHtml("<font color=\"#ffffff\">ابتدا اطلاعات حساب بانکی خود را ثبت کنید</font>"), Snackbar.LENGTH_LONG);
                                    // Right-to-left direction is applied only from API 17, where
                                    // the call exists.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);

                                        // change the layout direction
                                        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                    }

                                } else if (response.equals("not_enough_gold")) {
                                    // The two minimum-amount refusals differ only in the threshold
                                    // their message states, 2000 against 10000.
                                    prob2.setVisibility(View.INVISIBLE);
                                    prob2.stopAnimation();
                                    snackbar = Snackbar.make(findViewById(R.id.prob2), Html.fromHtml("<b><font color=\"#ef4a46\">حداقل درخواست واریز 2000 تومان می باشد</font></b>"), Snackbar.LENGTH_LONG);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);

                                        // change the layout direction
                                        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                    }

                                } else if (response.equals("not_enough_silver")) {
                                    prob2.setVisibility(View.INVISIBLE);
                                    prob2.stopAnimation();
                                    snackbar = Snackbar.make(findViewById(R.id.prob2), Html.fromHtml("<b><font color=\"#ef4a46\">حداقل درخواست واریز 10000 تومان می باشد</font></b>"), Snackbar.LENGTH_LONG);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);

                                        // change the layout direction
                                        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                    }

                                } else if (response.equals("no_vip")) {
                                    // The "no_vip" reply gets its own red refusal.
                                    prob2.setVisibility(View.INVISIBLE);
                                    prob2.stopAnimation();
                                    snackbar = Snackbar.make(findViewById(R.id.prob2), Html.fromHtml("<b><font color=\"#ef4a46\">ابتدا سطح خود را ارتقا دهید</font></b>"), Snackbar.LENGTH_LONG);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);

                                        // change the layout direction
                                        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                    }

                                } else {
                                    // Any other reply counts as success: the displayed balance is
                                    // set to "0", but the stored "userPoint" keeps its old value
                                    // until the next refresh rewrites it.
                                    prob2.setVisibility(View.INVISIBLE);
                                    prob2.stopAnimation();
                                    money.setText("0");
                                    snackbar = Snackbar.make(findViewById(R.id.prob2), Html.fromHtml("<b><font color=\"#40945f\">درخواست واریز شما با موفقیت ثبت شد</font></b>"), Snackbar.LENGTH_LONG);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);

                                        // change the layout direction
                                        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                    }

                                }
                                // Shown once here, whichever branch ran.
                                snackbar.show();

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On failure only the spinner is reset; the displayed balance is
                                // left as it was.
                                prob2.setVisibility(View.INVISIBLE);
                                prob2.stopAnimation();
                                Toast.makeText(Bag_m.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
                                error.printStackTrace();
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Same single id parameter as the refresh request.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("id", userId.toString());
                        return params;
                    }
                };

                Sddata.getInstance(Bag_m.this).addTorequstque(stringRequest);


            }
        });


    }
}
