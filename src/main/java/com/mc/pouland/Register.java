/*
 * Runs the sign-up screen, where onRegisterClick checks phone, name, email, referral, password and
 * the terms button in that nested order and marks only the first failing field through its
 * TextInputLayout. When every check passes, it shows a progress dialog and POSTs the form to the
 * registration endpoint with Volley. The plain-text reply then selects an error dialog or a
 * success dialog, and dismissing the success dialog opens Login. onCreate must run before any
 * click, because it binds the field references that the click handler and getParams read, and its
 * focus listeners clear a field's error when the user returns to it.
 */
package com.mc.pouland;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

public class Register extends AppCompatActivity {
    /**
     * Terms-acceptance button. The registration request is built and sent only while it is
     * checked.
     */
    RadioButton rolesRadio;
    private EditText phone;
    private EditText name;
    private EditText email;
    private EditText referal;
    private EditText password;
    private ProgressBar progressBar;
    /**
     * Progress dialog shared between onRegisterClick and the request callbacks. Both the response
     * and the error callback dismiss it.
     */
    SweetAlertDialog loadingDialog;
    /**
     * Endpoint that receives the registration POST. Its plain-text reply decides which dialog
     * onResponse shows.
     */
    private String url_set_data = "https://www.app-server.example/appfiles/reg.php";

    boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        else
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onBackPressed() {
        // Back opens Hello and finishes this screen, instead of returning to whatever activity was
        // below it.
        startActivity(new Intent(this, Hello.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups find
        // nothing.
        setContentView(R.layout.register_form);

        // The view with id btn_login leads away from this screen; registering goes through
        // onRegisterClick. What its click does depends on the extras this activity was started
        // with.
        RelativeLayout btnRegister = findViewById(R.id.btn_login);
        Bundle bundle = getIntent().getExtras();
        rolesRadio = findViewById(R.id.roles);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With extras present, only a "login" value of "isopen" finishes this screen,
                // returning to whatever launched it; any other value makes the click do nothing.
                // Without extras, Login is started and this screen is finished.
                if (bundle != null) {
                    String login = bundle.getString("login");
                    if (!login.equals("isopen")) {
                        return;
                    }
                    finish();
                } else {
                    Intent login = new Intent(Register.this, Login.class);
                    startActivity(login);
                    finish();
                }
            }
        });
        getSupportActionBar().hide();

        // These references are read later by onRegisterClick and getParams, so they must be bound
        // here before any click.
        phone = findViewById(R.id.phone);
        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        referal = findViewById(R.id.referal);
        password = findViewById(R.id.password);
        progressBar = findViewById(R.id.prob);


        // Each listener clears the error on the matching TextInputLayout when its field gains
        // focus, so a message set by onRegisterClick disappears once the user goes back to fix it.
        // Losing focus changes nothing.
        phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    TextInputLayout inputLayout = findViewById(R.id.input_phone);
                    inputLayout.setError(null);
                }
            }
        });
        name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    TextInputLayout inputLayout = findViewById(R.id.input_name);
                    inputLayout.setError(null);
                }
            }
        });
        email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    TextInputLayout inputLayout = findViewById(R.id.input_email);
                    inputLayout.setError(null);
                }
            }
        });
        referal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    TextInputLayout inputLayout = findViewById(R.id.input_referal);
                    inputLayout.setError(null);
                }
            }
        });
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    TextInputLayout inputLayout = findViewById(R.id.input_password);
                    inputLayout.setError(null);
                }
            }
        });

    }

    /**
     * Checks fields in nested order, so only the first failing check shows an error and later
     * fields are not examined. For example, a 10-digit phone stops at the phone error even if the
     * email is also bad.
     */
    public void onRegisterClick(final View view) {
        // The phone must be exactly 11 characters long. Its content is not checked here, so any 11
        // characters pass.
        if (phone.getText().length() == 11) {
            // 05 is an octal literal with value 5, so the name needs at least 6 characters; "Ali
            // Re" passes, "Ali R" fails.
            if (name.getText().length() > 05) {
                if (isValidEmail(email.getText().toString())) {
                    // True both for any non-empty text and for an empty field, so the referral
                    // never blocks submission. An empty code is left out of the request in
                    // getParams, and the server judges a filled one.
                    if (referal.getText().length() >= 1 || referal.getText().toString().matches("")) {
                        // 04 is octal 4, so passwords of 4 to 10 characters inclusive pass; 3 or
                        // 11 characters set the password error.
                        if (password.getText().length() >= 04 && password.getText().length() <= 10) {
                            if (rolesRadio.isChecked()) {
                                // A new progress dialog is built and shown for each send, once the
                                // previous one is no longer on screen.
                                if (loadingDialog == null || !loadingDialog.isShowing()) {
                                    loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
                                    loadingDialog.setTitleText("لطفا منتظر بمانید");
                                    loadingDialog.setContentText("در حال برقراری ارتباط با سرور");
                                    if (!loadingDialog.isShowing()) {
                                        try {
                                            loadingDialog.show();
                                        } catch (Exception e) {
                                        }
                                    }
                                    // The progress message is held to a single line.
                                    TextView textView = loadingDialog.findViewById(R.id.content_text);
                                    textView.setMaxLines(1);
                                    textView.setSingleLine(false);
                                    textView.setLines(1);
                                }
                                // The reply is compared as exact text. "erorr" and "erorr_referal"
                                // select error dialogs, and any other text, including an empty
                                // reply, is treated as a successful registration.
                                StringRequest stringRequest = new StringRequest(Request.Method.POST, url_set_data, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // Dismissed first on every reply, so the progress dialog
                                        // does not stay on screen under the result dialog.
                                        loadingDialog.dismissWithAnimation();
                                        // "erorr" is the reply whose dialog says an account with
                                        // this phone or email already exists and points the user
                                        // to password recovery.
                                        if (response.equals("erorr")) {
                                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Register.this, SweetAlertDialog.ERROR_TYPE);
                                            sweetAlertDialog.setTitleText("خطا");
                                            sweetAlertDialog.setContentText("حساب کاربری با این شماره یا آدرس ایمیل از قبل وجود دارد.جهت بازیابی رمز عبور اقدام نمایید");
                                            sweetAlertDialog.setConfirmText("فهمیدم!");
                                            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismissWithAnimation();
                                                }
                                            });
                                            sweetAlertDialog.show();
                                            // The longer message gets four lines of room instead
                                            // of being held to one.
                                            TextView textView = sweetAlertDialog.findViewById(R.id.content_text);
                                            textView.setMaxLines(4);
                                            textView.setSingleLine(false);
                                            textView.setLines(4);

                                        } else {
                                            referal.getText().equals("");
                                            // A rejected referral code gets both a dialog and an
                                            // error on the referral field, so the user sees which
                                            // input to clear or correct.
                                            if (response.equals("erorr_referal")) {
                                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Register.this, SweetAlertDialog.ERROR_TYPE);
                                                sweetAlertDialog.setTitleText("خطا");
                                                sweetAlertDialog.setContentText("کد معرف نا معتبر است. اگر معرف ندارید قسمت کد معرف را خالی بگذارید");
                                                sweetAlertDialog.setConfirmText("فهمیدم!");
                                                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        sweetAlertDialog.dismissWithAnimation();
                                                    }
                                                });
                                                sweetAlertDialog.show();
                                                TextView textView = sweetAlertDialog.findViewById(R.id.content_text);
                                                textView.setMaxLines(3);
                                                textView.setSingleLine(false);
                                                textView.setLines(3);

                                                TextInputLayout inputLayout = findViewById(R.id.input_referal);
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                    inputLayout.setError("اگر معرف ندارید این قسمت را خالی بگذارید");
                                                    inputLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                                }
                                            } else {
                                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Register.this, SweetAlertDialog.SUCCESS_TYPE);
                                                sweetAlertDialog.setTitleText("پیام سرور");
                                                sweetAlertDialog.setContentText("ثبت نام با موفقیت انجام شد");
                                                sweetAlertDialog.setConfirmText("ورود به حساب کاربری");
                                                // Navigation to Login is tied to dismissal, not to
                                                // the confirm button, so closing the dialog in any
                                                // way that dismisses it leads to Login and finishes
                                                // this screen.
                                                sweetAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialogInterface) {
                                                        startActivity(new Intent(Register.this, Login.class));
                                                        finish();
                                                    }
                                                });
                                                sweetAlertDialog.show();
                                                TextView textView = sweetAlertDialog.findViewById(R.id.content_text);
                                                textView.setMaxLines(1);
                                                textView.setSingleLine(false);
                                                textView.setLines(1);
                                            }
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Network or HTTP failures only dismiss the progress
                                        // dialog and show a toast. The fields keep their text, so
                                        // pressing register again resends the same data.
                                        loadingDialog.dismissWithAnimation();
                                        Toast.makeText(Register.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
                                        error.printStackTrace();
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("phone", phone.getText().toString());
                                        map.put("name", name.getText().toString());
                                        map.put("email", email.getText().toString());
                                        map.put("password", password.getText().toString());
                                        if (!referal.getText().toString().matches("")) {
                                            map.put("referal", referal.getText().toString());
                                        }
                                        return map;
                                    }
                                };
                                // Nothing is sent until the request is handed to addTorequstque on
                                // the Sddata instance.
                                Sddata.getInstance(Register.this).addTorequstque(stringRequest);
                            } else {
                                // Reached when every field passes but the terms button is
                                // unchecked. No request is made, and the dialog asks the user to
                                // accept the rules first.
                                SweetAlertDialog sDialog = new SweetAlertDialog(Register.this, SweetAlertDialog.ERROR_TYPE);
                                sDialog.setTitleText("خطا");
                                sDialog.setContentText("قوانین نمونه را خوانده و سپس قسمت 'قوانین و مقررات را میپذیرم' را لمس کنید");
                                sDialog.setConfirmText("فهمیدم!");
                                sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }
                                });
                                sDialog.show();
                                TextView textView = sDialog.findViewById(R.id.content_text);
                                textView.setMaxLines(4);
                                textView.setSingleLine(false);
                                textView.setLines(4);
                            }
                        } else {
                            // Failing the password length check marks the password field. The
                            // terms check and the request are skipped.
                            TextInputLayout inputLayout = findViewById(R.id.input_password);
                            // On API levels below 17 this block is skipped, so the field shows no
                            // error at all. The RTL direction lays the Persian message out right
                            // to left. Each validation branch below repeats this pattern.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                inputLayout.setError("رمز عبور باید بین 4 تا 10 رقم باشد");
                                inputLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                            }
                        }
                    }
                } else {
                    TextInputLayout inputLayout = findViewById(R.id.input_email);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        inputLayout.setError("آدرس ایمیل معتبر وارد کنید");
                        inputLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    }
                }
            } else {
                TextInputLayout inputLayout = findViewById(R.id.input_name);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    inputLayout.setError("نام و نام خانوادگی را کامل وارد کنید");
                    inputLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }

            }
        } else {
            TextInputLayout inputLayout = findViewById(R.id.input_phone);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                inputLayout.setError("شماره موبایل معتبر نیست");
                inputLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }
    }


    /**
     * Opens publicWeb with the policy page's address in the "url" extra, so the user can read the
     * rules before checking the terms button.
     */
    public void onRolesClick(View view) {
        Intent intent = new Intent(getApplicationContext(), publicWeb.class);
        intent.putExtra("url", "https://app-server.example/policy/");
        startActivity(intent);
    }
}
