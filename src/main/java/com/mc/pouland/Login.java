/*
 * Signs a user in against a remote server, offers password recovery by email, and skips both when
 * this device has already signed in. onCreate chooses between the form and the main screen by
 * comparing the stored secu value with the device's Android ID and checking st_login. The forget
 * and back links swap the login widgets and the recovery widgets with fade animations.
 * onLoginClick and onForgetClick each show a shared progress dialog, post form fields with Volley,
 * and turn the plain-text reply into an error or success dialog. A successful login reply is split
 * into profile fields and saved to default SharedPreferences, together with the Android ID as
 * secu, before the main screen opens.
 */
package com.mc.pouland;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Login extends AppCompatActivity {
    private EditText phone;
    private EditText password;
    private EditText email;
    private CircularProgressView progressView;
    /**
     * POST endpoint for sign-in. It receives phone, password and security, and answers with an
     * error token or a comma-separated profile line.
     */
    private String url_read_data = "https://www.app-server.example/appfiles/logn.php";
    /**
     * POST endpoint for password recovery. It receives email and answers with one of the exact
     * tokens checked in onForgetClick.
     */
    private String url_forget_pw = "https://www.app-server.example/appfiles/recovery_password.php";
    /**
     * Shared by both request flows. Each click assigns a new dialog, and the Volley callbacks
     * dismiss whichever dialog the field holds when they run.
     */
    SweetAlertDialog progressDialog;

    /**
     * Returns false for null. Otherwise the whole text must match the platform email pattern, so
     * an address with extra text around it fails.
     */
    boolean isValidEmail(CharSequence target) {
        return !(target == null) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * A reply that comes after the user left or turned the screen has no window to show a dialog in.
     */
    private boolean isGone() {
        return isFinishing() || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed();
    }

    @Override
    public void onBackPressed() {
        // Back always leads to the Hello screen. finish() removes this screen so it does not stay
        // underneath.
        startActivity(new Intent(this, Hello.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The form has no action bar. This also applies before the redirect branch below, which
        // never shows a layout.
        getSupportActionBar().hide();

        // The device's Android ID. A successful login stores it as secu, so on the next launch a
        // matching value lets the user skip the form.
        final String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String secu = PreferenceManager.getDefaultSharedPreferences(this).getString("secu", "");
        String st_login = PreferenceManager.getDefaultSharedPreferences(this).getString("st_login", "");


        // Show the login form when st_login is set or the saved device id differs; otherwise go straight to the main screen
        if (st_login.equals("true") || !secu.equals(android_id)) {
            // The views below exist only in this layout. phone, password and email stay null when
            // the else branch redirects, and the click handlers rely on this branch having run.
            setContentView(R.layout.login_form);

            phone = findViewById(R.id.phone);
            password = findViewById(R.id.password);
            email = findViewById(R.id.email);
            progressView = findViewById(R.id.progress_view);
            // The spinner starts idle. Requests in this screen show a SweetAlertDialog instead.
            progressView.stopAnimation();

            phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Clears the error that onLoginClick puts on the phone field when the length
                    // check fails, once the user returns to the field to edit it.
                    if (hasFocus) {
                        TextInputLayout til = findViewById(R.id.input_phone);
                        til.setError(null);
                    }
                }
            });

            RelativeLayout register = findViewById(R.id.btn_register);
            register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Login.this, Register.class);
                    intent.putExtra("login", "isopen");

                    // Request code 1 identifies this launch when a result comes back. The extra
                    // tells Register it was opened from this screen.
                    startActivityForResult(intent, 1);
                }
            });

            RelativeLayout forget = findViewById(R.id.forget);
            forget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Fades out the four login widgets. INVISIBLE, set when each fade ends, keeps
                    // their space in the layout, whereas GONE would free it.
                    final TextInputLayout phone = findViewById(R.id.input_phone);
                    phone.animate().translationY(0).alpha(0f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    phone.setVisibility(View.INVISIBLE);
                                }
                            });
                    final TextInputLayout password = findViewById(R.id.input_password);
                    password.animate().translationY(0).alpha(0f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    password.setVisibility(View.INVISIBLE);
                                }
                            });
                    final Button login = findViewById(R.id.Login);
                    login.animate().translationY(0).alpha(0f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    login.setVisibility(View.INVISIBLE);
                                }
                            });
                    final RelativeLayout frgt = findViewById(R.id.forget);
                    frgt.animate().translationY(0).alpha(0f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    frgt.setVisibility(View.INVISIBLE);
                                }
                            });

                    // Fades in the recovery widgets and moves them down by the height of the
                    // clicked forget view. For a clicked view 48 pixels tall, each one ends 48
                    // pixels below its layout position.
                    RelativeLayout back = findViewById(R.id.back_to_login);
                    back.setVisibility(View.VISIBLE);
                    back.setAlpha(0f);
                    back.animate()
                            .translationY(view.getHeight())
                            .alpha(1f)
                            .setListener(null);
                    TextInputLayout pw = findViewById(R.id.recovery_pw);
                    pw.setVisibility(View.VISIBLE);
                    pw.setAlpha(0f);
                    pw.animate()
                            .translationY(view.getHeight())
                            .alpha(1f)
                            .setListener(null);
                    Button btn_forget = findViewById(R.id.btn_forget);
                    btn_forget.setVisibility(View.VISIBLE);
                    btn_forget.setAlpha(0f);
                    btn_forget.animate()
                            .translationY(view.getHeight())
                            .alpha(1f)
                            .setListener(null);
                }
            });

            RelativeLayout back = findViewById(R.id.back_to_login);
            // Reverses the forget animation. The recovery widgets slide back to offset 0 and
            // become GONE, and the login widgets fade back in at offset 0.
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final TextInputLayout pw = findViewById(R.id.recovery_pw);
                    pw.animate().translationY(0).alpha(0f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    pw.setVisibility(View.GONE);
                                }
                            });
                    final Button btn_forget = findViewById(R.id.btn_forget);
                    btn_forget.animate().translationY(0).alpha(0f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    btn_forget.setVisibility(View.GONE);
                                }
                            });
                    final RelativeLayout back = findViewById(R.id.back_to_login);
                    back.animate().translationY(0).alpha(0f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    back.setVisibility(View.GONE);
                                }
                            });
                    TextInputLayout phone = findViewById(R.id.input_phone);
                    phone.setVisibility(View.VISIBLE);
                    phone.setAlpha(0f);
                    phone.animate()
                            .translationY(0)
                            .alpha(1f)
                            .setListener(null);
                    TextInputLayout password = findViewById(R.id.input_password);
                    password.setVisibility(View.VISIBLE);
                    password.setAlpha(0f);
                    password.animate()
                            .translationY(0)
                            .alpha(1f)
                            .setListener(null);
                    Button login = findViewById(R.id.Login);
                    login.setVisibility(View.VISIBLE);
                    login.setAlpha(0f);
                    login.animate()
                            .translationY(0)
                            .alpha(1f)
                            .setListener(null);
                    RelativeLayout forget = findViewById(R.id.forget);
                    forget.setVisibility(View.VISIBLE);
                    forget.setAlpha(0f);
                    forget.animate()
                            .translationY(0)
                            .alpha(1f)
                            .setListener(null);
                }
            });

        } else {
            // No form is shown. The main screen opens right away with the play_sound extra, and
            // this screen finishes.
            Intent i = new Intent(getApplicationContext(), newmain.class);
            i.putExtra("play_sound", "sound");
            startActivity(i);
            finish();
        }

    }

    public void onForgetClick(View view) {
        // The request is sent only for a valid email. Otherwise the recovery field shows an error
        // and nothing is sent.
        if (isValidEmail(email.getText().toString())) {
            progressDialog = new SweetAlertDialog(Login.this, SweetAlertDialog.PROGRESS_TYPE);
            progressDialog.setTitleText("لطفا منتظر بمانید");
            progressDialog.setContentText("در حال برقراری ارتباط با سرور");
            // The content TextView is looked up after show(), once the dialog has built its views.
            // setLines comes last and fixes the height at exactly one line.
            progressDialog.show();
            TextView contentText = progressDialog.findViewById(R.id.content_text);
            contentText.setMaxLines(1);
            contentText.setSingleLine(false);
            contentText.setLines(1);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url_forget_pw, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A reply that arrives after the screen has closed is dropped before any
                    // dialog is touched. The progress dialog is then not dismissed here.
                    if (isGone()) return;
                    // Replies are compared with equals, so only the exact tokens match. A reply
                    // that matches none of "erorr", "merorr" or "success" just closes the progress
                    // dialog and shows nothing.
                    if (response.equals("erorr")) {
                        progressDialog.dismissWithAnimation();
                        SweetAlertDialog pDialog = new SweetAlertDialog(Login.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("خطا");
                        pDialog.setContentText("کاربری با این آدرس ایمیل وجود ندارد");
                        pDialog.setConfirmText("فهمیدم!");
                        pDialog.setConfirmClickListener(new OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        });
                        pDialog.show();
                        TextView contentText = pDialog.findViewById(R.id.content_text);
                        contentText.setMaxLines(2);
                        contentText.setSingleLine(false);
                        contentText.setLines(2);
                    } else {
                        progressDialog.dismissWithAnimation();
                        if (response.equals("merorr")) {
                            progressDialog.dismissWithAnimation();
                            SweetAlertDialog pDialog = new SweetAlertDialog(Login.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("خطا");
                            pDialog.setContentText("مشکلی پیش آمده است. دوباره تلاش کنید");
                            pDialog.setConfirmText("فهمیدم!");
                            pDialog.setConfirmClickListener(new OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            });
                            pDialog.show();
                            TextView contentText = pDialog.findViewById(R.id.content_text);
                            contentText.setMaxLines(2);
                            contentText.setSingleLine(false);
                            contentText.setLines(2);

                        }
                        if (response.equals("success")) {
                            progressDialog.dismissWithAnimation();
                            SweetAlertDialog pDialog = new SweetAlertDialog(Login.this, SweetAlertDialog.SUCCESS_TYPE);
                            pDialog.setTitleText("پیام سرور");
                            pDialog.setContentText("رمز عبور به ایمیل شما فرستاده شد");
                            pDialog.setConfirmText("فهمیدم!");
                            pDialog.setConfirmClickListener(new OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            });
                            pDialog.show();
                            TextView contentText = pDialog.findViewById(R.id.content_text);
                            contentText.setMaxLines(2);
                            contentText.setSingleLine(false);
                            contentText.setLines(2);

                            // On success the recovery widgets hide and the login form returns, the
                            // same way the back link does, so the user can sign in with the mailed
                            // password.
                            final TextInputLayout password = findViewById(R.id.recovery_pw);
                            password.animate().translationY(0).alpha(0f)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            password.setVisibility(View.GONE);
                                        }
                                    });
                            final Button btn_forget = findViewById(R.id.btn_forget);
                            btn_forget.animate().translationY(0).alpha(0f)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            btn_forget.setVisibility(View.GONE);
                                        }
                                    });
                            final RelativeLayout back = findViewById(R.id.back_to_login);
                            back.animate().translationY(0).alpha(0f)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            back.setVisibility(View.GONE);
                                        }
                                    });

                            TextInputLayout phone = findViewById(R.id.input_phone);
                            phone.setVisibility(View.VISIBLE);
                            phone.setAlpha(0f);
                            phone.animate()
                                    .translationY(0)
                                    .alpha(1f)
                                    .setListener(null);
                            TextInputLayout pass = findViewById(R.id.input_password);
                            pass.setVisibility(View.VISIBLE);
                            pass.setAlpha(0f);
                            pass.animate()
                                    .translationY(0)
                                    .alpha(1f)
                                    .setListener(null);
                            Button login = findViewById(R.id.Login);
                            login.setVisibility(View.VISIBLE);
                            login.setAlpha(0f);
                            login.animate()
                                    .translationY(0)
                                    .alpha(1f)
                                    .setListener(null);
                            RelativeLayout forget = findViewById(R.id.forget);
                            forget.setVisibility(View.VISIBLE);
                            forget.setAlpha(0f);
                            forget.animate()
                                    .translationY(0)
                                    .alpha(1f)
                                    .setListener(null);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP failures close the progress dialog and show only a long
                    // toast. No dialog is built here.
                    progressDialog.dismissWithAnimation();
                    Toast.makeText(Login.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("email", email.getText().toString());
                    return map;
                }
            };
            // Queues the request on Sddata.getInstance(this). Volley then calls exactly one of the
            // two listeners above.
            Sddata.getInstance(this).addTorequstque(stringRequest);
        } else {
            TextInputLayout recovery_pw = findViewById(R.id.recovery_pw);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                recovery_pw.setError("آدرس ایمیل معتبر وارد کنید");
                recovery_pw.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }
    }

    public void onLoginClick(View view) {
        final String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Only the length is tested here, so any 11-character input is sent. Shorter or longer
        // input puts an error on the phone field instead.
        if (phone.getText().length() == 11) {
            progressDialog = new SweetAlertDialog(Login.this, SweetAlertDialog.PROGRESS_TYPE);
            progressDialog.setTitleText("لطفا منتظر بمانید");
            progressDialog.setContentText("در حال برقراری ارتباط با سرور");
            progressDialog.show();
            // Same one-line sizing as the recovery progress dialog. The result dialogs below use
            // two lines.
            TextView contentText = progressDialog.findViewById(R.id.content_text);
            contentText.setMaxLines(1);
            contentText.setSingleLine(false);
            contentText.setLines(1);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url_read_data, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // contains, not equals, so "erorr" anywhere in the reply counts as wrong
                    // credentials. It is checked before "banned" and before any profile parsing.
                    if (response.contains("erorr")) {
                        progressDialog.dismissWithAnimation();
                        if (isGone()) return;
                        SweetAlertDialog pDialog = new SweetAlertDialog(Login.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("خطا");
                        pDialog.setContentText("شماره موبایل یا رمز عبور اشتباه است");
                        pDialog.setConfirmText("فهمیدم!");
                        pDialog.setConfirmClickListener(new OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        });
                        pDialog.show();
                        TextView contentText = pDialog.findViewById(R.id.content_text);
                        contentText.setMaxLines(2);
                        contentText.setSingleLine(false);
                        contentText.setLines(2);
                    } else if (response.contains("banned")) {
                        progressDialog.dismissWithAnimation();
                        if (isGone()) return;
                        SweetAlertDialog pDialog = new SweetAlertDialog(Login.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("خطا");
                        pDialog.setContentText("حساب شما به علت نقض قوانین وراند مسدود شده است");
                        pDialog.setConfirmText("فهمیدم!");
                        pDialog.setConfirmClickListener(new OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        });
                        pDialog.show();
                        TextView contentText = pDialog.findViewById(R.id.content_text);
                        contentText.setMaxLines(2);
                        contentText.setSingleLine(false);
                        contentText.setLines(2);
                    } else {

                        // The progress dialog is dismissed before isGone is checked, in this
                        // branch as in the error branches above.
                        progressDialog.dismissWithAnimation();

                        // Response fields: id,points,name,level,phone,email. A comma in the name
                        // splits it too, so the name is all between the points and the last three.
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Login.this);
                        // Worked example: "7,120,x,y,2,p,e" splits into n = 7 parts. userId is 7,
                        // points are 120, level is user[4] = 2, phone is user[5], email is
                        // user[6], and the name is user[2..4) joined back as "x,y".
                        String[] user = response.split(",");
                        int n = user.length;
                        int userId, userPoint, userLevel;
                        try {
                            // An error page or an empty reply is no profile line: nothing is stored
                            if (n < 6) throw new NumberFormatException(response);
                            userId = Integer.valueOf(user[0].trim());
                            userPoint = Integer.valueOf(user[1].trim());
                            userLevel = Integer.valueOf(user[n - 3].trim());
                        } catch (NumberFormatException e) {
                            // Any non-numeric id, points or level also ends here. The method
                            // returns before anything is written, so no partial profile is stored.
                            if (isGone()) return;
                            SweetAlertDialog pDialog = new SweetAlertDialog(Login.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("خطا");
                            pDialog.setContentText("مشکلی به وجود آمده است، بعدا دوباره امتحان کنید");
                            pDialog.setConfirmText("فهمیدم!");
                            pDialog.show();
                            TextView contentText = pDialog.findViewById(R.id.content_text);
                            contentText.setMaxLines(2);
                            contentText.setSingleLine(false);
                            contentText.setLines(2);
                            return;
                        }

                        // commit() writes synchronously, so every value is on disk before the main
                        // screen starts and reads it.
                        sp.edit().putInt("userId", userId).commit();
                        sp.edit().putInt("userPoint", userPoint).commit();
                        sp.edit().putString("userName", TextUtils.join(",", Arrays.copyOfRange(user, 2, n - 3)).trim()).commit();
                        sp.edit().putInt("userLevel", userLevel).commit();
                        sp.edit().putString("userPhone", user[n - 2].trim()).commit();
                        sp.edit().putString("userEmail", user[n - 1].trim()).commit();
                        // Saving the Android ID as secu makes the next onCreate skip the form,
                        // unless st_login is "true".
                        sp.edit().putString("secu", android_id).commit();

                        Intent i = new Intent(getApplicationContext(), newmain.class);
                        i.putExtra("play_sound", "sound");
                        startActivity(i);
                        finish();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Covers network and HTTP failures. Nothing is stored, and the user stays on
                    // the form.
                    progressDialog.dismissWithAnimation();
                    if (isGone()) return;
                    SweetAlertDialog pDialog = new SweetAlertDialog(Login.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("خطا");
                    pDialog.setContentText("مشکلی به وجود آمده است، بعدا دوباره امتحان کنید");
                    pDialog.setConfirmText("فهمیدم!");
                    pDialog.setConfirmClickListener(new OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    });
                    pDialog.show();
                    TextView contentText = pDialog.findViewById(R.id.content_text);
                    contentText.setMaxLines(2);
                    contentText.setSingleLine(false);
                    contentText.setLines(2);

                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("phone", phone.getText().toString());
                    map.put("password", password.getText().toString());
                    map.put("security", android_id);
                    return map;
                }
            };
            // Queues the sign-in request the same way as recovery. Only one of the listeners above
            // runs for it.
            Sddata.getInstance(this).addTorequstque(stringRequest);

        } else {
            TextInputLayout input_phone = findViewById(R.id.input_phone);
            // Both the error text and the right-to-left direction are set only on API 17 or later.
            // Below that, a wrong length gives no visible feedback.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                input_phone.setError("شماره موبایل معتبر نیست");
                input_phone.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }
    }
}
