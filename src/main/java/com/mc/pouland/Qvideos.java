/*
 * Shows a campaign's description and a two-choice question, all taken from Intent extras, then
 * reports the user's answer to a server. Submitting stores "1" or "2" and calls Send_Answer.
 * Send_Answer posts the campaign id, answer, user id, two MD5 hex strings from pouland, and the
 * raw timestamp. The reply text decides what happens next: "Rewarded" and "Wrong" each show a
 * dialog whose dismissal finishes the screen and opens endUrl, and "Fraud" shows a toast. Any
 * other reply, or a network error, re-enables submission. The sending flag and the disabled button
 * together stop a second request while one is pending.
 */
package com.mc.pouland;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;

import cn.pedant.SweetAlert.SweetAlertDialog;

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

public class Qvideos extends AppCompatActivity {

    /**
     * Each value comes from an Intent extra and is null when that extra is absent.
     */
    String campaignId,description,question,answerOne,answerTwo,selectedAnswer,endUrl;
    TextView descriptionView,questionView;
    AppCompatRadioButton answerOneRadio,answerTwoRadio;
    Button enterButton;
    /**
     * Set to true when a request is sent. Only the failure paths reset it to false.
     */
    boolean sending = false;
    /**
     * Computed in Send_Answer just before the request is queued, then read by getParams when the
     * body is built.
     */
    String packageHash,timeHash,timeStamp;
    SweetAlertDialog progressDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qvideo);

        campaignId = getIntent().getStringExtra("campid");
        description = getIntent().getStringExtra("description");
        question = getIntent().getStringExtra("quest");
        answerOne = getIntent().getStringExtra("answer1");
        answerTwo = getIntent().getStringExtra("answer2");
        endUrl = getIntent().getStringExtra("endurl");

        descriptionView = findViewById(R.id.desc);
        questionView = findViewById(R.id.quest);
        answerOneRadio = findViewById(R.id.radio1);
        answerTwoRadio = findViewById(R.id.radio2);
        enterButton = findViewById(R.id.enter_answer);

        descriptionView.setText(description);
        // The question is shown after a fixed question label.
        questionView.setText("سوال : " + question);

        answerOneRadio.setText(answerOne);
        answerTwoRadio.setText(answerTwo);





        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first option wins if both radios are checked. If neither is checked, a
                // warning is shown and nothing is sent.
                if (answerOneRadio.isChecked()){
                    progressDialog = new SweetAlertDialog(Qvideos.this, SweetAlertDialog.PROGRESS_TYPE);
                    progressDialog.setTitleText("لطفا شکیبا باشید");
                    progressDialog.setContentText("در حال ارسال اطلاعات به سرور");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    TextView content = progressDialog.findViewById(R.id.content_text);
                    content.setMaxLines(1);
                    content.setSingleLine(false);
                    content.setLines(1);
                    // Sent to the server as the "correct" field.
                    selectedAnswer = "1";
                    Send_Answer();

                } else if (answerTwoRadio.isChecked()){

                    progressDialog = new SweetAlertDialog(Qvideos.this, SweetAlertDialog.PROGRESS_TYPE);
                    progressDialog.setTitleText("لطفا شکیبا باشید");
                    progressDialog.setContentText("در حال ارسال اطلاعات به سرور");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    TextView content = progressDialog.findViewById(R.id.content_text);
                    content.setMaxLines(1);
                    content.setSingleLine(false);
                    content.setLines(1);
                    selectedAnswer = "2";
                    Send_Answer();
                } else {
                    // This local variable hides the field, so the field still refers to the
                    // previous progress dialog.
                    SweetAlertDialog progressDialog = new SweetAlertDialog(Qvideos.this, SweetAlertDialog.WARNING_TYPE);
                    progressDialog.setTitleText("سوال بی پاسخ");
                    progressDialog.setContentText("پاسخ سوال را انتخاب کنید");
                    progressDialog.setConfirmText("فهمیدم");
                    progressDialog.show();
                    TextView content = progressDialog.findViewById(R.id.content_text);
                    content.setMaxLines(4);
                    content.setSingleLine(false);
                    content.setLines(3);
                }
            }
        });

    }
    private void Send_Answer(){
        // The button is disabled before the guard, so even a repeated call leaves it off until a
        // failure path turns it back on.
        enterButton.setEnabled(false);
        if (!sending) {
            sending = true;
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(this);
            // A sound plays only when this preference is exactly "true". The default "" keeps
            // rewards silent.
            String sound_point_check = PreferenceManager.getDefaultSharedPreferences(this).getString("st_sound_point", "");
            // One Date supplies both the timestamp and its hash, so the server receives values
            // that match. The string is Date.toString in the default time zone.
            Date time2 = Calendar.getInstance().getTime();

            // Hashes a fixed string, so packageHash is the same on every call.
            packageHash = pouland("YOUR_APP_SIGNATURE");
            timeHash = pouland(time2 + "");
            timeStamp = time2+"";


            // Defaults to -1 when no id is stored and is sent as "-1".
            final Integer userId = spref.getInt("userId",-1);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/adsApp/QvideoAds/qvideo_api.php?apicall=RecivePointVideo",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Closes the progress dialog created by the click that led to this
                            // request.
                            progressDialog.cancel();
                            // The checks are substring tests in the order Rewarded, Wrong, Fraud.
                            // A reply containing several of these words follows the first match.
                            if (response.contains("Rewarded")) {
                                if (sound_point_check.equals("true")) {
                                    MediaPlayer point_mp = MediaPlayer.create(Qvideos.this, R.raw.give_point);
                                    // Releases the player when playback ends, so each reward sound
                                    // frees its resources.
                                    point_mp.setOnCompletionListener(MediaPlayer::release);
                                    point_mp.start();
                                }
                                SweetAlertDialog progressDialog = new SweetAlertDialog(Qvideos.this, SweetAlertDialog.SUCCESS_TYPE);
                                progressDialog.setTitleText("پاسخ صحیح");
                                progressDialog.setContentText("امتیاز این تبلیغ برای شما ثبت شد");
                                progressDialog.setConfirmText("فهمیدم");
                                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {

                                        // Dismissing the dialog finishes this screen and then
                                        // opens endUrl in whichever app handles the VIEW intent.
                                        finish();
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(endUrl)));

                                    }
                                });

                                progressDialog.show();
                                TextView content = progressDialog.findViewById(R.id.content_text);
                                content.setMaxLines(2);
                                content.setSingleLine(false);
                                content.setLines(2);
                            } else if (response.contains("Wrong")) {
                                // A wrong answer also ends the screen and opens endUrl. This
                                // screen gives no retry.
                                SweetAlertDialog progressDialog = new SweetAlertDialog(Qvideos.this, SweetAlertDialog.ERROR_TYPE);
                                progressDialog.setTitleText("پاسخ اشتباه");
                                progressDialog.setContentText("پاسخ شما اشتباه بود! دوباره تلاش کن اما اینبار متن توضیحات رو دقیق بخون.");
                                progressDialog.setConfirmText("فهمیدم");
                                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(endUrl)));
                                    }
                                });
                                progressDialog.show();
                                TextView content = progressDialog.findViewById(R.id.content_text);
                                content.setMaxLines(4);
                                content.setSingleLine(false);
                                content.setLines(4);
                            } else if (response.contains("Fraud")) {
                                // Only a toast is shown. The button stays disabled and sending
                                // stays true, so this screen cannot submit again.
                                Toast.makeText(Qvideos.this, "حساب شما به دلیل تخلف مسدود شد", Toast.LENGTH_LONG).show();
                            } else {
                                // An unrecognised reply resets the button and the flag so the user
                                // can submit again.
                                Toast.makeText(Qvideos.this, "خطا! مجددا ثبت کلید ثبت پاسخ را لمس کنید.", Toast.LENGTH_LONG).show();
                                enterButton.setEnabled(true);
                                sending = false;
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure undoes the guard the same way and closes the progress
                    // dialog.
                    Toast.makeText(Qvideos.this, "خطا! مجددا ثبت کلید ثبت پاسخ را لمس کنید.", Toast.LENGTH_LONG).show();
                    enterButton.setEnabled(true);
                    sending = false;
                    progressDialog.cancel();
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("campid",campaignId);
                    params.put("correct",selectedAnswer);
                    params.put("id",userId.toString());
                    params.put("df",packageHash);
                    params.put("dt",timeHash);
                    params.put("t",timeStamp);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("token","YOUR_API_TOKEN");
                    return params;
                }
            };


            Sddata.getInstance(this).addTorequstque(stringRequest);

        }
    }
    /**
     * Returns the MD5 of the input's default-charset bytes as lowercase hex, two digits per byte,
     * 32 characters in total. It returns "" if MD5 is unavailable.
     */
    public final String pouland(String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(password.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Bytes are signed, so the mask keeps one byte's value. For example, -1 masks to
                // 255 and gives "ff" instead of "ffffffff". A byte of 10 gives "a", which the loop
                // pads to "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
