/*
 * Shows and edits the signed-in user's profile. onCreate reads the stored user id and level from
 * default shared preferences and picks which level panel to show. It then starts getUserInfo,
 * whose reply fills the labels, the editable fields, the subscription day gauge and the in-memory
 * password used to check the old password. Three save buttons each check their inputs locally,
 * disable themselves and post one Volley request with the id and a token header through Sddata's
 * queue. Every save reply is read with the same "error" and "name" string tests, and every outcome
 * dismisses the progress dialog and re-enables the button.
 */
package com.mc.pouland;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.chaos.view.PinView;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.material.textfield.TextInputLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View fields are bound once in onCreate. Volley delivers listener callbacks on the main thread,
 * so the request handlers below can touch these views directly.
 */
public class new_info extends AppCompatActivity {
    /**
     * Default shared preferences. They supply "userId" and "userLevel", and they store the fetched
     * referral code under "userReferal" so the share actions can read it after the label has been
     * filled.
     */
    SharedPreferences prefs;

    ImageView backArrow,shareArrow;

    Button savePasswordButton;

    Button saveInfoButton;

    Button saveShebaButton;

    TextView nameLabel;

    TextView phoneLabel;

    TextView activeDateLabel;

    TextView expDateLabel;

    TextView referralLabel;

    TextView referralCopyView;

    /**
     * Holds the sheba number. onCreate and its text watcher keep at least the two-character "IR"
     * prefix in it, and the save button accepts exactly 26 characters.
     */
    PinView shebaInput;

    /**
     * Read once in onCreate from "userId" with a default of -1, so a missing id is sent as "-1".
     * Every request's getParams reads it through toString at the time Volley builds the body.
     */
    private Integer id;

    /**
     * Read from "userLevel" with a default of -1. In onCreate only the values 1 and 2 show the
     * upgraded panel.
     */
    private Integer userLevel;

    private EditText name;

    private EditText email;

    private EditText oldpassword;

    private EditText newpaasword;

    private EditText renewpassword;

    // The account's password as SelectInfo sends it, kept in memory only for the old password check
    private String currentPassword;

    /**
     * Filled from the "numday_exp_vip" field: the gauge through getInt and the label beside it
     * through getString of the same field.
     */
    ArcProgress dayProgress;

    TextView dayProgressLabel;

    /**
     * Returns false for null rather than handing null to the matcher. Otherwise the whole text
     * must match Android's Patterns.EMAIL_ADDRESS, so text with no "@", such as "abc", fails.
     */
    boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Adds nothing to the superclass. The profile fetch lives in onCreate, so returning to this
     * screen does not reload it.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Fetches the profile for the stored id and spreads it over the views. It is called from
     * onCreate and again from either retry button. Each call builds its own progress dialog and
     * request, so a retry starts fresh rather than reusing the failed one.
     */
    public void getUserInfo(){

        // Declared final so the anonymous listeners can dismiss it when the reply or the error
        // arrives.
        final SweetAlertDialog pDialog = new SweetAlertDialog(new_info.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("لطفا منتظر بمانید");
        pDialog.setContentText("در حال دریافت اطلاعات از سرور");
        pDialog.show();

        // The lookup comes after show(), once the dialog has built its layout.
        // setSingleLine(false) keeps the text in multi-line mode while setLines fixes its height,
        // here one line for the progress message and two lines in the error dialogs below.
        TextView cText = pDialog.findViewById(R.id.content_text);
        cText.setMaxLines(1);
        cText.setSingleLine(false);
        cText.setLines(1);

        // POST to the SelectInfo call. The body comes from getParams (the id only) and the headers
        // from getHeaders.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://adsapp.example/AdsApp/UserInfo/info_api.php?apicall=SelectInfo"
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The reply must be a JSON array, and only its first object is read. An empty
                    // array, a non-array body or any missing key throws JSONException and lands in
                    // the catch, which shows the same retry dialog as a network failure.
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // Views are filled one at a time. If a later key is missing, the labels
                    // already set keep their new text while the catch shows the error.
                    nameLabel.setText(jsonObject.getString("name"));
                    phoneLabel.setText(jsonObject.getString("phone"));
                    referralLabel.setText(jsonObject.getString("ref"));
                    // Stores the referral code so the share and long-press actions, which read
                    // preferences rather than the label, can use it.
                    prefs.edit().putString("userReferal",jsonObject.getString("ref")).apply();
                    activeDateLabel.setText("تاریخ فعال سازی اشتراک : "+jsonObject.getString("active_vip"));
                    expDateLabel.setText("تاریخ اتمام اشتراک : "+jsonObject.getString("exp_vip"));
                    name.setText(jsonObject.getString("name"));
                    email.setText(jsonObject.getString("email"));
                    shebaInput.setText(jsonObject.getString("sheba"));
                    // getInt throws JSONException when the value cannot be read as a number. That
                    // also ends in the catch, with the gauge and the later fields left unset.
                    dayProgress.setProgress(jsonObject.getInt("numday_exp_vip"));
                    dayProgressLabel.setText(jsonObject.getString("numday_exp_vip"));
                    // This is the only place the old-password check gets its value. Until a reply
                    // reaches this line the field stays null, and that check fails.
                    currentPassword = jsonObject.getString("password");
                    // Removes any "oldpassword" entry from preferences. No code in this class
                    // reads that key.
                    prefs.edit().remove("oldpassword").apply();
                    pDialog.dismiss();

                } catch (JSONException e) {
                    // The progress dialog is closed before the error dialog opens, so only one
                    // dialog is on screen.
                    pDialog.dismiss();
                    final SweetAlertDialog pDialogError = new SweetAlertDialog(new_info.this, SweetAlertDialog.ERROR_TYPE);
                    pDialogError.setTitleText("خطا");
                    pDialogError.setContentText("برقراری ارتباط با سرور امکان پذیر نبود");
                    pDialogError.setConfirmText("تلاش مجدد");
                    // Not cancelable, so back or an outside tap cannot close it. The user must
                    // either retry, which calls getUserInfo again, or give up, which finishes the
                    // activity.
                    pDialogError.setCancelable(false);
                    pDialogError.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            pDialogError.dismissWithAnimation();
                            // Recursion through user action only: each retry is a new asynchronous
                            // request, so the call stack does not grow.
                            getUserInfo();
                        }
                    });
                    pDialogError.setCancelButton("بیخیال", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            pDialogError.dismissWithAnimation();
                            // Closing the activity returns to whatever screen started it, with no
                            // profile loaded.
                            finish();
                        }
                    });
                    pDialogError.show();


                    TextView cTextError = pDialogError.findViewById(R.id.content_text);
                    cTextError.setMaxLines(2);
                    cTextError.setSingleLine(false);
                    cTextError.setLines(2);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Handles transport failures and error status codes, which Volley reports here
                // instead of onResponse. The dialog shown matches the parse-failure path in the
                // catch above.
                error.printStackTrace();
                pDialog.dismiss();
                final SweetAlertDialog pDialogError = new SweetAlertDialog(new_info.this, SweetAlertDialog.ERROR_TYPE);
                pDialogError.setTitleText("خطا");
                pDialogError.setContentText("برقراری ارتباط با سرور امکان پذیر نبود");
                pDialogError.setConfirmText("تلاش مجدد");
                pDialogError.setCancelable(false);
                pDialogError.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialogError.dismissWithAnimation();
                        getUserInfo();
                    }
                });
                pDialogError.setCancelButton("بیخیال", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialogError.dismissWithAnimation();
                        finish();
                    }
                });
                pDialogError.show();
                TextView cTextError = pDialogError.findViewById(R.id.content_text);
                cTextError.setMaxLines(2);
                cTextError.setSingleLine(false);
                cTextError.setLines(2);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while building the request body, so id is read at send time
                // rather than when the request object is created.
                Map<String, String> map = new HashMap<>();
                map.put("id", id.toString());
                return map;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> mapHeader = new HashMap<>();
                // The same fixed "token" header value is sent by all four requests in this class.
                mapHeader.put("token", "YOUR_API_TOKEN");

                return mapHeader;
            }
        };
        // Queues the request on Sddata's shared queue and returns at once. The listeners above run
        // later on the main thread.
        Sddata.getInstance(new_info.this).addTorequstque(stringRequest);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise find
        // nothing.
        setContentView(R.layout.new_info);

        shebaInput = findViewById(R.id.input_sheba);

        name = findViewById(R.id.name);

        email = findViewById(R.id.email);

        oldpassword = findViewById(R.id.old_password);
        newpaasword = findViewById(R.id.new_password);
        renewpassword = findViewById(R.id.renew_password);

        nameLabel = findViewById(R.id.showname);
        phoneLabel = findViewById(R.id.showPhone);
        referralLabel = findViewById(R.id.showref);
        activeDateLabel = findViewById(R.id.active_date_text);
        expDateLabel = findViewById(R.id.exp_date_text);
        dayProgress = findViewById(R.id.num_day_exp);
        dayProgressLabel = findViewById(R.id.txt_arcprogress);


        saveShebaButton = findViewById(R.id.btn_save_sheba);
        saveInfoButton = findViewById(R.id.btn_save_user_info);
        savePasswordButton = findViewById(R.id.btn_save_pw);
        referralCopyView = findViewById(R.id.copyReferal);

        backArrow = findViewById(R.id.back_arrow);
        shareArrow = findViewById(R.id.share_arrow);
        TextView txt_lowlvl = findViewById(R.id.txt_lowlvl);
        RelativeLayout uplvl = findViewById(R.id.uplvl);

        // Loaded before getUserInfo runs, because its getParams reads id, which is read from here.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        id = prefs.getInt("userId",-1);
        userLevel = prefs.getInt("userLevel",-1);

        // userLevel is an Integer, and comparing it with an int literal unboxes it, so this tests
        // the value rather than object identity.
        if(userLevel == 2 || userLevel == 1){
            txt_lowlvl.setVisibility(View.INVISIBLE);
            uplvl.setVisibility(View.VISIBLE);
        }else{
            txt_lowlvl.setVisibility(View.VISIBLE);
            uplvl.setVisibility(View.INVISIBLE);
        }

        // Starts the fetch before any listener is attached. Its reply arrives after onCreate has
        // finished, including the step that writes "IR" into the sheba field, so the server's
        // sheba overwrites that prefix.
        getUserInfo();

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        shareArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain-text share of an invite message. The referral code is inserted from
                // preferences, defaulting to "" when nothing has been stored yet.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "با لینک زیر اپ نمونه رو دانلود کن و خیلی راحت کسب درآمد کن. راستی موقع ثبت نام تو قسمت کد معرف"+prefs.getString("userReferal","")+" رو وارد کن تا بعد از شروع فعالیتت توی برنامه 10000 امتیاز به اعتبار کیف پولت اضافه بشه.\nhttps://adsapp.example/app");
                sendIntent.setType("text/plain");
                // Starts ACTION_SEND directly without a chooser, so the system resolves which app
                // receives the text.
                startActivity(sendIntent);
            }
        });

        // A long press copies the stored referral code instead of sharing it. Returning true
        // consumes the event, so the normal click share does not also fire.
        shareArrow.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label is empty; only the text carries data.
                ClipData clip = ClipData.newPlainText("", prefs.getString("userReferal",""));
                clipboard.setPrimaryClip(clip);

                Toast.makeText(new_info.this,"اشتراک گذاری کد معرف",Toast.LENGTH_SHORT).show();

                return true;
            }
        });

        referralCopyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever the label currently shows rather than the stored preference, so
                // it reflects the latest SelectInfo reply on this screen.
                ClipData clip = ClipData.newPlainText("", referralLabel.getText().toString());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(new_info.this,"کد معرف در کلیپ بورد ذخیره شد",Toast.LENGTH_SHORT).show();
            }
        });

        saveShebaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires exactly 26 characters, counting the "IR" prefix the watcher keeps. For
                // example, "IR" plus 24 digits is 26 and is sent, while "IR" plus 23 digits is 25
                // and gets the warning below.
                if (shebaInput.getText().length() == 26)
                {
                    final SweetAlertDialog pDialog = new SweetAlertDialog(new_info.this, SweetAlertDialog.PROGRESS_TYPE);
                    pDialog.setTitleText("لطفا منتظر بمانید");
                    pDialog.setContentText("در حال برقراری ارتباط با سرور");
                    pDialog.show();

                    TextView cText = pDialog.findViewById(R.id.content_text);
                    cText.setMaxLines(1);
                    cText.setSingleLine(false);
                    cText.setLines(1);
                    // Disabled while the request is in flight so repeated taps cannot queue
                    // duplicate updates. Every listener path below turns it back on.
                    saveShebaButton.setEnabled(false);
                    VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                            "https://adsapp.example/AdsApp/UserInfo/info_api.php?apicall=UpdateSheba",
                            new Response.Listener<NetworkResponse>() {
                                @Override
                                public void onResponse(NetworkResponse response) {
                                    try {
                                        // The dialog is dismissed and the button re-enabled before
                                        // parsing, so the silent paths below still leave the
                                        // screen usable.
                                        pDialog.dismiss();
                                        saveShebaButton.setEnabled(true);
                                        // The body bytes are decoded with the platform default
                                        // charset, which is UTF-8 on Android.
                                        JSONObject reply = new JSONObject(new String(response.data));
                                        // Uses substring tests. A reply of
                                        // {"error":"true","name":"Error"} shows the warning, and
                                        // {"error":"false","name":"Updated"} shows success. An
                                        // error reply whose name lacks "Error" shows nothing, and
                                        // neither does a non-error reply without "Updated".
                                        if (reply.getString("error").contains("true")) {
                                            if (reply.getString("name").contains("Error")) {
                                                SweetAlertDialog sDialog = new SweetAlertDialog(new_info.this, SweetAlertDialog.WARNING_TYPE);
                                                sDialog.setTitleText("خطا");
                                                sDialog.setContentText("مشکلی به وجود اومده، دوباره امتحان کن");
                                                sDialog.setConfirmText("فهمیدم!");
                                                sDialog.show();

                                                TextView cText = sDialog.findViewById(R.id.content_text);
                                                cText.setMaxLines(2);
                                                cText.setSingleLine(false);
                                                cText.setLines(2);
                                                return;
                                            }

                                        } else {
                                            // Only a name containing "Updated" counts as success.
                                            // No view changes here, because the field already
                                            // shows the value that was saved.
                                            if (reply.getString("name").contains("Updated")) {
                                                SweetAlertDialog dialog = new SweetAlertDialog(new_info.this, SweetAlertDialog.SUCCESS_TYPE);
                                                dialog.setTitleText("عملیات موفقیت آمیز");
                                                dialog.setContentText("اطلاعات بانکی شما ویرایش شد");
                                                dialog.setConfirmText("فهمیدم!");
                                                dialog.show();

                                                TextView cText = dialog.findViewById(R.id.content_text);
                                                cText.setMaxLines(2);
                                                cText.setSingleLine(false);
                                                cText.setLines(2);
                                                return;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // Reached when the body is not JSON or lacks "error" or
                                        // "name". The dialog and button are handled again here
                                        // because the throw may come before or after the first
                                        // reset.
                                        pDialog.dismiss();
                                        saveShebaButton.setEnabled(true);
                                        e.printStackTrace();
                                        SweetAlertDialog sDialog = new SweetAlertDialog(new_info.this, SweetAlertDialog.WARNING_TYPE);
                                        sDialog.setTitleText("خطا");
                                        sDialog.setContentText("مشکلی به وجود اومده، دوباره امتحان کن");
                                        sDialog.setConfirmText("فهمیدم!");
                                        sDialog.show();

                                        TextView cText = sDialog.findViewById(R.id.content_text);
                                        cText.setMaxLines(2);
                                        cText.setSingleLine(false);
                                        cText.setLines(2);
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Transport or status failures also re-enable the button, so the user
                            // can try again.
                            saveShebaButton.setEnabled(true);
                            pDialog.dismiss();
                            error.printStackTrace();
                            SweetAlertDialog sDialog = new SweetAlertDialog(new_info.this, SweetAlertDialog.WARNING_TYPE);
                            sDialog.setTitleText("خطا");
                            sDialog.setContentText("مشکلی به وجود اومده، دوباره امتحان کن");
                            sDialog.setConfirmText("فهمیدم!");
                            sDialog.show();

                            TextView cText = sDialog.findViewById(R.id.content_text);
                            cText.setMaxLines(2);
                            cText.setSingleLine(false);
                            cText.setLines(2);
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            // The sheba is sent as typed, unlike the name, email and password
                            // fields below, which are URL-encoded first.
                            Map<String, String> params = new HashMap<>();
                            params.put("id", id.toString());
                            params.put("sheba", shebaInput.getText().toString());
                            return params;
                        }

                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> mapHeader = new HashMap<>();
                            mapHeader.put("token", "YOUR_API_TOKEN");

                            return mapHeader;
                        }
                    };

                    Sddata.getInstance(new_info.this).addTorequstque(multipartRequest);
                }else{
                    // A wrong length never reaches the server. Only this warning is shown and the
                    // button stays enabled.
                    SweetAlertDialog sDialog = new SweetAlertDialog(new_info.this, SweetAlertDialog.WARNING_TYPE);
                    sDialog.setTitleText("خطا");
                    sDialog.setContentText("شماره شبا را به صورت کامل وارد کنید");
                    sDialog.setConfirmText("فهمیدم!");
                    sDialog.show();

                    TextView cText = sDialog.findViewById(R.id.content_text);
                    cText.setMaxLines(2);
                    cText.setSingleLine(false);
                    cText.setLines(2);
                }
            }
        });

        saveInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // More than 5 means at least 6 characters. For example, "Ali R" (5) is rejected
                // and "Ali Re" (6) goes on to the email check.
                if(name.getText().length() > 5){


                    // The email is checked only after the name passes, so a tap shows at most one
                    // field error.
                    if(isValidEmail(email.getText().toString())){
                        // Disabled for the same reason as the sheba button, and re-enabled on
                        // every reply path.
                        saveInfoButton.setEnabled(false);

                        final SweetAlertDialog pDialog = new SweetAlertDialog(new_info.this, SweetAlertDialog.PROGRESS_TYPE);
                        pDialog.setTitleText("لطفا منتظر بمانید");
                        pDialog.setContentText("در حال برقراری ارتباط با سرور");
                        pDialog.show();

                        TextView cText = pDialog.findViewById(R.id.content_text);
                        cText.setMaxLines(1);
                        cText.setSingleLine(false);
                        cText.setLines(1);

                        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                                "https://adsapp.example/AdsApp/UserInfo/info_api.php?apicall=UpdateInfo",
                                new Response.Listener<NetworkResponse>() {
                                    @Override
                                    public void onResponse(NetworkResponse response) {
                                        try {
                                            pDialog.dismiss();
                                            saveInfoButton.setEnabled(true);
                                            // The reply is read with the same "error" and "name"
                                            // scheme as the sheba update.
                                            JSONObject reply = new JSONObject(new String(response.data));
                                            if (reply.getString("error").contains("true")) {
                                                if (reply.getString("name").contains("Error")) {
                                                    SweetAlertDialog sDialog = new SweetAlertDialog(new_info.this, SweetAlertDialog.WARNING_TYPE);
                                                    sDialog.setTitleText("خطا");
                                                    sDialog.setContentText("مشکلی به وجود اومده، دوباره امتحان کن");
                                                    sDialog.setConfirmText("فهمیدم!");
                                                    sDialog.show();

                                                    TextView cText = sDialog.findViewById(R.id.content_text);
                                                    cText.setMaxLines(2);
                                                    cText.setSingleLine(false);
                                                    cText.setLines(2);
                                                    return;
                                                }
                                            } else {
                                                // A non-error reply without "Updated" ends here with
                                                // no dialog and no label change.
                                                if (!reply.getString("name").contains("Updated")) return;

                                                // The header label is updated from the local field
                                                // only after the server confirms. Nothing is fetched
                                                // again.
                                                nameLabel.setText(name.getText().toString());
                                                SweetAlertDialog dialog = new SweetAlertDialog(new_info.this, SweetAlertDialog.SUCCESS_TYPE);
                                                dialog.setTitleText("عملیات موفقیت آمیز");
                                                dialog.setContentText("اطلاعات شما با موفقیت ویرایش شد");
                                                dialog.setConfirmText("فهمیدم!");
                                                dialog.show();

                                                TextView cText = dialog.findViewById(R.id.content_text);
                                                cText.setMaxLines(2);
                                                cText.setSingleLine(false);
                                                cText.setLines(2);
                                            }
                                        }
                                        catch
                                                (JSONException e) {
                                            pDialog.dismiss();
                                            // The button is re-enabled on the parse-failure path
                                            // too, matching the success and network-error paths.
                                            saveInfoButton.setEnabled(true);
                                            e.printStackTrace();
                                            SweetAlertDialog sDialog = new SweetAlertDialog(new_info.this, SweetAlertDialog.WARNING_TYPE);
                                            sDialog.setTitleText("خطا");
                                            sDialog.setContentText("مشکلی به وجود اومده، دوباره امتحان کن");
                                            sDialog.setConfirmText("فهمیدم!");
                                            sDialog.show();

                                            TextView cText = sDialog.findViewById(R.id.content_text);
                                            cText.setMaxLines(2);
                                            cText.setSingleLine(false);
                                            cText.setLines(2);
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network failure leaves the header label unchanged.
                                saveInfoButton.setEnabled(true);
                                pDialog.dismiss();
                                error.printStackTrace();
                                SweetAlertDialog sDialog = new SweetAlertDialog(new_info.this, SweetAlertDialog.WARNING_TYPE);
                                sDialog.setTitleText("خطا");
                                sDialog.setContentText("مشکلی به وجود اومده، دوباره امتحان کن");
                                sDialog.setConfirmText("فهمیدم!");
                                sDialog.show();

                                TextView cText = sDialog.findViewById(R.id.content_text);
                                cText.setMaxLines(2);
                                cText.setSingleLine(false);
                                cText.setLines(2);
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("id", id.toString());
                                try {
                                    String nameUrlEncode = URLEncoder.encode(name.getText().toString(), "UTF-8");
                                    String urlEmail = URLEncoder.encode(email.getText().toString(), "UTF-8");
                                    params.put("name", nameUrlEncode);
                                    params.put("email", urlEmail);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                return params;
                            }

                            @Override
                            public Map<String, String> getHeaders() {
                                Map<String, String> mapHeader = new HashMap<>();
                                mapHeader.put("token", "YOUR_API_TOKEN");

                                return mapHeader;
                            }
                        };

                        Sddata.getInstance(new_info.this).addTorequstque(multipartRequest);
                    }else{
                        // The error is shown only on the email's TextInputLayout. The call sits
                        // behind the API 17 check because setLayoutDirection needs that level, so
                        // on older releases an invalid email tap shows nothing.
                        TextInputLayout inputLayout = findViewById(R.id.input_email);

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){

                            inputLayout.setError("آدرس ایمیل معتبر وارد کنید");
                            inputLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        }
                    }
                }else{
                    // Same API 17 guard for the name error. The request is skipped either way.
                    TextInputLayout inputLayout = findViewById(R.id.input_name);

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){

                        inputLayout.setError("نام و نام خانوادگی را کامل وارد کنید");
                        inputLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    }
                }
            }
        });

        // Keep the "IR" country prefix of the sheba number in place
        if (shebaInput.getText().length() < 26) {
            shebaInput.setText("IR");
        }

        // Keeps the prefix when the user deletes into it. For example, "IR1" with three backspaces
        // reaches "I", and the text is reset to "IR". That setText runs onTextChanged once more,
        // but at length 2 the test fails, so the nesting stops there.
        shebaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (shebaInput.length() == 0 || shebaInput.length() < 2) {
                    shebaInput.setText("IR");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Any edit to the new password clears the length error that the save handler may have set
        // on its layout.
        newpaasword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                TextInputLayout inputLayout = findViewById(R.id.input_new_password);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){

                    // A null error removes the message and its space from the TextInputLayout.
                    inputLayout.setError(null);
                    inputLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        savePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: old-password length (4 to 10 inclusive), a match with
                // the fetched password, new-password length, and the repeat match. A failure stops
                // at the first one.
                if(oldpassword.getText().length() >= 4 && oldpassword.getText().length() <= 10){

                    // A plain string comparison with the value SelectInfo returned. equals with a
                    // null argument returns false, so before that reply every attempt gets the
                    // wrong-old-password dialog.
                    if(oldpassword.getText().toString().equals(currentPassword)){
                        // For example, "123" (3) and an 11-character entry are rejected here with
                        // no request, while "1234" passes.
                        if(newpaasword.getText().length() < 4 || newpaasword.getText().length() > 10){
                            TextInputLayout inputLayout = findViewById(R.id.input_new_password);

                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){

                                inputLayout.setError("رمز عبور جدید باید بین 4 تا 10 رقم باشد");
                                inputLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                            }
                            return;
                        }

                        // Must match the repeat field exactly, including case and spaces.
                        if(newpaasword.getText().toString().equals(renewpassword.getText().toString())){

                            // Disabled until one of the three listener paths below turns it back
                            // on.
                            savePasswordButton.setEnabled(false);

                            final SweetAlertDialog pDialog = new SweetAlertDialog(new_info.this, SweetAlertDialog.PROGRESS_TYPE);
                            pDialog.setTitleText("لطفا منتظر بمانید");
                            pDialog.setContentText("در حال برقراری ارتباط با سرور");
                            pDialog.show();

                            TextView cText = pDialog.findViewById(R.id.content_text);
                            cText.setMaxLines(1);
                            cText.setSingleLine(false);
                            cText.setLines(1);

                            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                                    "https://adsapp.example/AdsApp/UserInfo/info_api.php?apicall=UpdatePassword",
                                    new Response.Listener<NetworkResponse>() {
                                        @Override
                                        public void onResponse(NetworkResponse response) {
                                            try {
                                                pDialog.dismiss();
                                                savePasswordButton.setEnabled(true);
                                                JSONObject reply = new JSONObject(new String(response.data));
                                                if (reply.getString("error").contains("true")) {
                                                    if (reply.getString("name").contains("Error")) {
                                                        SweetAlertDialog sDialog = new SweetAlertDialog(new_info.this, SweetAlertDialog.WARNING_TYPE);
                                                        sDialog.setTitleText("خطا");
                                                        sDialog.setContentText("مشکلی به وجود اومده، دوباره امتحان کن");
                                                        sDialog.setConfirmText("فهمیدم!");
                                                        sDialog.show();

                                                        TextView cText = sDialog.findViewById(R.id.content_text);
                                                        cText.setMaxLines(2);
                                                        cText.setSingleLine(false);
                                                        cText.setLines(2);
                                                        return;
                                                    }
                                                } else {
                                                    // A non-error reply without "Updated" keeps the old
                                                    // in-memory password and the typed fields.
                                                    if (!reply.getString("name").contains("Updated")) return;

                                                    // Keeps the in-memory copy in step with the server,
                                                    // so a second change in the same session checks
                                                    // against the new password. Clearing the
                                                    // new-password field also fires its watcher, which
                                                    // clears any error on that layout.
                                                    currentPassword = newpaasword.getText().toString();
                                                    oldpassword.setText("");
                                                    newpaasword.setText("");
                                                    renewpassword.setText("");

                                                    SweetAlertDialog dialog = new SweetAlertDialog(new_info.this, SweetAlertDialog.SUCCESS_TYPE);
                                                    dialog.setTitleText("عملیات موفقیت آمیز");
                                                    dialog.setContentText("رمز عبور شما تغییر کرد");
                                                    dialog.setConfirmText("فهمیدم!");
                                                    dialog.show();

                                                    TextView cText = dialog.findViewById(R.id.content_text);
                                                    cText.setMaxLines(2);
                                                    cText.setSingleLine(false);
                                                    cText.setLines(2);
                                                }
                                            }
                                            catch
                                                    (JSONException e) {
                                                // Parse failure: the in-memory password and the
                                                // typed fields stay as they were.
                                                pDialog.dismiss();
                                                savePasswordButton.setEnabled(true);
                                                e.printStackTrace();
                                                SweetAlertDialog sDialog = new SweetAlertDialog(new_info.this, SweetAlertDialog.WARNING_TYPE);
                                                sDialog.setTitleText("خطا");
                                                sDialog.setContentText("مشکلی به وجود اومده، دوباره امتحان کن");
                                                sDialog.setConfirmText("فهمیدم!");
                                                sDialog.show();

                                                TextView cText = sDialog.findViewById(R.id.content_text);
                                                cText.setMaxLines(2);
                                                cText.setSingleLine(false);
                                                cText.setLines(2);
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A network failure changes no password state; only the dialog
                                    // and button are reset.
                                    savePasswordButton.setEnabled(true);
                                    pDialog.dismiss();
                                    error.printStackTrace();
                                    SweetAlertDialog sDialog = new SweetAlertDialog(new_info.this, SweetAlertDialog.WARNING_TYPE);
                                    sDialog.setTitleText("خطا");
                                    sDialog.setContentText("مشکلی به وجود اومده، دوباره امتحان کن");
                                    sDialog.setConfirmText("فهمیدم!");
                                    sDialog.show();

                                    TextView cText = sDialog.findViewById(R.id.content_text);
                                    cText.setMaxLines(2);
                                    cText.setSingleLine(false);
                                    cText.setLines(2);
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("id", id.toString());
                                    try {
                                        // The new password is URL-encoded as UTF-8 and sent as
                                        // "pw"; for example, "ab c1" is sent as "ab+c1".
                                        String password = URLEncoder.encode(newpaasword.getText().toString(), "UTF-8");
                                        params.put("pw", password);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    return params;
                                }

                                @Override
                                public Map<String, String> getHeaders() {
                                    Map<String, String> mapHeader = new HashMap<>();
                                    mapHeader.put("token", "YOUR_API_TOKEN");

                                    return mapHeader;
                                }
                            };

                            Sddata.getInstance(new_info.this).addTorequstque(multipartRequest);


                        }else{
                            // The repeat does not match. This non-cancelable dialog closes only
                            // through its confirm button, and no request is sent.
                            SweetAlertDialog sDialog = new SweetAlertDialog(new_info.this, SweetAlertDialog.ERROR_TYPE);
                            sDialog.setTitleText("خطا");
                            sDialog.setContentText("تکرار رمز عبور با رمز عبور جدید یکسان نیست");
                            sDialog.setConfirmText("فهمیدم!");
                            sDialog.setCancelable(false);
                            sDialog.show();

                            TextView cText = sDialog.findViewById(R.id.content_text);
                            cText.setMaxLines(2);
                            cText.setSingleLine(false);
                            cText.setLines(2);
                        }
                    }else{
                        // The typed old password differs from the fetched one, or the fetch has
                        // not finished. Nothing is sent.
                        SweetAlertDialog sDialog = new SweetAlertDialog(new_info.this, SweetAlertDialog.ERROR_TYPE);
                        sDialog.setTitleText("خطا");
                        sDialog.setContentText("رمز عبور قبلی اشتباه است");
                        sDialog.setConfirmText("فهمیدم!");
                        sDialog.setCancelable(false);
                        sDialog.show();

                        TextView cText = sDialog.findViewById(R.id.content_text);
                        cText.setMaxLines(2);
                        cText.setSingleLine(false);
                        cText.setLines(2);
                    }
                }else{
                    // Old-password length outside 4 to 10. The error is shown on its layout only
                    // on API 17 and later; otherwise the tap has no visible effect.
                    TextInputLayout inputLayout = findViewById(R.id.input_old_password);

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){

                        inputLayout.setError("رمز عبور قبلی باید بین 4 تا 10 رقم باشد");
                        inputLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    }
                }
            }
        });
    }
}
