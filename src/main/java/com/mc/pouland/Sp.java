/*
 * Support form that sends a subject, an email address and a message to the server as a Volley form
 * POST. onCreate inflates the layout, pre-fills the email from preferences, and wires focus
 * listeners that clear field errors. The send handler validates in order: network, subject, email,
 * then text. Only when all pass is a StringRequest built and queued through Sddata, with the
 * button disabled until either callback runs; the plain-text reply then decides the feedback.
 */
package com.mc.pouland;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

public class Sp extends AppCompatActivity {

    private String url_send_em = "https://www.app.example/appfiles/support_mail.php";

    private EditText subject;
    private EditText email;
    private EditText text;
    private Button send;

    /**
     * Checks only the active network: no active network gives null and so false, and an active
     * network that is not connected also gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void setupActionBar(){
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * The up arrow arrives as android.R.id.home and finishes the screen; other items go to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs once when the screen is created, so a subject and text typed before the user leaves
     * the app are still there on return; the email is prefilled from the stored "userEmail".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support);

        setupActionBar();

        subject = findViewById(R.id.subject);
        email = findViewById(R.id.email);
        text = findViewById(R.id.text);
        send = findViewById(R.id.send);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        email.setText(prefs.getString("userEmail", ""));
        final Integer userId = prefs.getInt("userId", -1);
        // Phone and name are read with "" as the fallback and held in final locals so the
        // request's getParams can capture them.
        final String phone =prefs.getString("userPhone", "");
        final String name =prefs.getString("userName", "");

        //CLEAR-ERROR-WHEN-A-FIELD-GAINS-FOCUS
        subject.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clears the error that a failed validation left on this field once the user
                // focuses it again.
                if(hasFocus)
                {
                    TextInputLayout subjectLayout = findViewById(R.id.input_subject);
                    subjectLayout.setError(null);
                }
            }
        });

        email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    TextInputLayout emailLayout = findViewById(R.id.input_email);
                    emailLayout.setError(null);
                }
            }
        });

        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    TextInputLayout textLayout = findViewById(R.id.input_text);
                    textLayout.setError(null);
                }
            }
        });

        //BUTTON-TO-SEND-MESSAGE-TO-SERVER
        send.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View view) {
                // The nested checks stop at the first failure and mark only that field; for
                // example, a one-letter subject shows the subject error even if the email is also
                // invalid.
                if (isNetworkAvailable() == true) {
                    // length counts characters, so the subject needs at least 2 and the message at
                    // least 5.
                    if (subject.length() >= 2) {
                        if (isValidEmail(email.getText().toString()) == true) {
                            if (text.length() >= 5) {
                                // Disabled here and re-enabled in both callbacks, so one tap has
                                // at most one request in flight.
                                send.setEnabled(false);
                                StringRequest stringRequest = new StringRequest(Request.Method.POST, url_send_em, new com.android.volley.Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        send.setEnabled(true);
                                        // The server answers with plain text compared verbatim.
                                        // "erorr" toasts a failure, "success" confirms and clears
                                        // subject and text, and any other body only re-enables the
                                        // button.
                                        if (response.equals("erorr")) {
                                            Toast.makeText(Sp.this, "خطا در ارسال پیام", Toast.LENGTH_SHORT).show();
                                        } else {
                                            if (response.equals("success")) {
                                                // Html.fromHtml applies the green font color; on API
                                                // 17 and above, the snackbar's text view is switched
                                                // to right-to-left for the Persian message.
                                                Snackbar snackbar = Snackbar.make(view, Html.fromHtml("<font color=\"#40945f\">پیام شما ثبت شد. پاسخ به ایمیل شما ارسال خواهد شد.</font>"), Snackbar.LENGTH_LONG);
                                                snackbar.show();
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                    TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                                                    tv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                                }
                                                snackbar.show();
                                                // Email is left in place, so another message can be
                                                // sent from the same address.
                                                subject.setText("");
                                                text.setText("");
                                            }
                                        }
                                    }
                                }, new com.android.volley.Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        send.setEnabled(true);
                                        // The error's text is shown before the Persian label in a
                                        // long toast, and the stack trace goes to the log.
                                        Toast.makeText(Sp.this, error+"خطا : ", Toast.LENGTH_LONG).show();
                                        error.printStackTrace();
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() {
                                        Map<String, String> params = new HashMap<>();
                                        params.put("phone" ,phone);
                                        params.put("email" ,email.getText().toString());
                                        params.put("name" ,name);
                                        params.put("subject" ,subject.getText().toString());
                                        params.put("text" ,text.getText().toString());
                                        return params;
                                    }
                                };
                                // The request is handed to the shared Sddata instance's queue
                                // rather than a queue created here.
                                Sddata.getInstance(Sp.this).addTorequstque(stringRequest);
                            } else {
                                TextInputLayout textLayout = findViewById(R.id.input_text);
                                // The error text and right-to-left layout are applied only on API
                                // 17 and above; below that, a failed check shows nothing.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    textLayout.setError("پیام خود را کامل وارد کنید");
                                    textLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                }
                            }
                        } else {
                            TextInputLayout emailLayout = findViewById(R.id.input_email);
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                emailLayout.setError("آدرس ایمیل معتبر وارد کنید");
                                emailLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                            }
                        }
                    } else {
                        TextInputLayout subjectLayout = findViewById(R.id.input_subject);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            subjectLayout.setError("موضوع پیام را وارد کنید");
                            subjectLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        }
                    }
                } else {
                    // Offline case: a bold, red-text snackbar asks the user to check the
                    // connection, and no request is made.
                    Snackbar snackbar = Snackbar.make(view, Html.fromHtml("<b>اتصال اینترنت خود را بررسی کنید.</b>"), Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.CYAN);
                    TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.RED);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        tv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    }
                    snackbar.show();
                }
            }
        });
    }
}
