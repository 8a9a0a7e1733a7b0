/*
 * Lets the user type a six-character code, has the server check it, and then spins a wheel image
 * to the angle the server returns before announcing the prize. onCreate must run first because it
 * fills ivWheel, spinSound and pinView, which rotate reads. rotate checks the code length, shows a
 * progress dialog and posts the user id and the code through the Sddata request queue. The
 * response either opens one of three warning dialogs or starts a four-second rotation. That
 * rotation's listener plays the spin sound when it starts, and when it ends shows a warning dialog
 * or confetti followed by a success dialog.
 */
package com.mc.pouland;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.chaos.view.PinView;

import java.util.HashMap;
import java.util.Map;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import org.json.JSONException;
import org.json.JSONObject;

public class Lucky_Wheel extends AppCompatActivity {
    private ImageView ivWheel;
    RelativeLayout mainLayout;
    private PinView pinView;
    /**
     * Created once in onCreate and started again at the start of every spin's animation.
     */
    MediaPlayer spinSound;
    /**
     * Latest angle received from the server, in degrees, added to the full turns of the spin.
     */
    Integer giftAngle=0;

    /**
     * The null check covers themes that have no action bar, where there is nothing to show the up
     * arrow on.
     */
    private void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.free_gift);
        setupActionBar();
        ivWheel = findViewById(R.id.iv_wheel);
        // MediaPlayer.create returns an already prepared player, so start() can be called on it
        // later without a prepare step.
        spinSound=MediaPlayer.create(this,R.raw.spin);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.banafsh)));

        pinView=findViewById(R.id.lucky_code);
        mainLayout=findViewById(R.id.mainfree);
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this activity, which returns to whichever screen started it; every
        // other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void rotate(View v) {
        // Only a complete six-character code reaches the server; a shorter entry goes to the
        // incomplete-code dialog in the else branch and sends no request.
        if (pinView.length()==6) {
            // Stays on screen until the success listener or the error listener dismisses it.
            final SweetAlertDialog wating=new SweetAlertDialog(Lucky_Wheel.this, SweetAlertDialog.PROGRESS_TYPE);
            wating.setTitleText("لطفا منتظر بمانید");
            wating.setContentText("در حال برقراری ارتباط با سرور");
            wating.show();
            // The message view is looked up after show(), once the dialog has created its views,
            // and is then fixed to one line.
            TextView contentWating=wating.findViewById(R.id.content_text);
            contentWating.setMaxLines(1);
            contentWating.setSingleLine(false);
            contentWating.setLines(1);

            // Uppercased so the server always receives the code in one case, however it was typed;
            // it is final so the anonymous getParams can capture it.
            final String luckyCode=pinView.getText().toString().toUpperCase();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            // Falls back to -1 when no user id is stored, and that value is still sent as the
            // string "-1".
            final Integer idUser = pref.getInt("userId", -1);

            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://server.example/adsApp/LuckyWheel/lucky.php?apicall=CheckLuckyCode",
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            try {

                                // Dismissed before parsing, so the progress dialog closes even
                                // when the JSON turns out to be malformed.
                                wating.dismiss();

                                JSONObject result = new JSONObject(new String(response.data));

                                // When "error" contains "true", the code was refused and "gift"
                                // holds a status word; any other value is handled as a win where
                                // "gift" is an angle.
                                String errorchecker = result.getString("error");
                                if (errorchecker.contains("true"))
                                {
                                    String giftstatus=result.getString("gift");
                                    // These are substring checks tried in order. A status that
                                    // matches none of Error, Used or Wrong shows no dialog at all.
                                    if (giftstatus.contains("Error"))
                                    {
                                        final SweetAlertDialog error=new SweetAlertDialog(Lucky_Wheel.this, SweetAlertDialog.WARNING_TYPE);
                                        error.setTitleText("خطا");
                                        error.setContentText("مشکلی به وجود اومده، دوباره امتحان کن");
                                        error.setConfirmText("فهمیدم!");
                                        error.show();
                                        TextView contentError=error.findViewById(R.id.content_text);
                                        contentError.setMaxLines(2);
                                        contentError.setSingleLine(false);
                                        contentError.setLines(2);
                                    }
                                    else if (giftstatus.contains("Used"))
                                    {
                                        final SweetAlertDialog error=new SweetAlertDialog(Lucky_Wheel.this, SweetAlertDialog.WARNING_TYPE);
                                        error.setTitleText("خطا");
                                        error.setContentText("گردونه امروزت رو قبلا چرخوندی! فردا دوباره امتحان کن");
                                        error.setConfirmText("فهمیدم!");
                                        error.show();
                                        TextView contentError=error.findViewById(R.id.content_text);
                                        contentError.setMaxLines(3);
                                        contentError.setSingleLine(false);
                                        contentError.setLines(3);

                                    }
                                    else if(giftstatus.contains("Wrong"))
                                    {
                                        final SweetAlertDialog error=new SweetAlertDialog(Lucky_Wheel.this, SweetAlertDialog.WARNING_TYPE);
                                        error.setTitleText("خطا");
                                        error.setContentText("کد گردونه اشتباه بود! برای دریافت کد به کانال تلگرام مراجعه کن");
                                        error.setConfirmText("دریافت کد");
                                        // Open the channel in the Telegram app, or in the browser if it is not installed
                                        error.setConfirmClickListener(sweetAlertDialog -> {

                                            try {
                                                Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=ExampleChannel"));
                                                startActivity(appIntent);
                                            }
                                            catch (ActivityNotFoundException e)
                                            {
                                                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://t.me/ExampleChannel"));
                                                startActivity(webIntent);
                                            }
                                        });
                                        // The cancel button only closes the dialog.
                                        error.setCancelText("بیخیال");
                                        error.show();
                                        TextView contentError=error.findViewById(R.id.content_text);
                                        contentError.setMaxLines(3);
                                        contentError.setSingleLine(false);
                                        contentError.setLines(3);

                                    }
                                }
                                else
                                {
                                    final String typeSucess=result.getString("type");
                                    // "gift" must be a decimal integer string. Otherwise parseInt
                                    // throws NumberFormatException, which is not a JSONException,
                                    // so the catch below does not handle it.
                                    giftAngle = Integer.parseInt(result.getString("gift"));
                                    final String nameSucess=result.getString("name");

                                    // 12 full turns, then stop at the angle of the won gift
                                    float finalAngle = 4320f + giftAngle;
                                    // Worked case: gift 90 gives 4320 + 90 = 4410 degrees, so the
                                    // wheel stops 90 degrees from its starting orientation. The
                                    // pivot is the view's centre, and the rotation always starts
                                    // from 0, so each spin begins again from the original
                                    // orientation.
                                    RotateAnimation rotateAnimation = new RotateAnimation(
                                            0f,
                                            finalAngle,
                                            ivWheel.getWidth() / 2f,
                                            ivWheel.getHeight() / 2f
                                    );

                                    rotateAnimation.setDuration(4000);
                                    rotateAnimation.setInterpolator(Lucky_Wheel.this,android.R.interpolator.accelerate_decelerate);
                                    // Without fill-after, the wheel would jump back to 0 degrees
                                    // when the animation finishes.
                                    rotateAnimation.setFillAfter(true);
                                    ivWheel.startAnimation(rotateAnimation);

                                    // The listener is attached right after startAnimation, but the
                                    // animation only begins on the next drawn frame, so
                                    // onAnimationStart still fires.
                                    rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            Log.d("RotationActivity", "Roation ended...");
                                            spinSound.start();
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            Log.d("RotationActivity", "Roation started...");
                                                    // A "poch" result gets a warning dialog; any other
                                                    // type gets confetti and a success dialog. In both
                                                    // cases the dialog shows the server's "name" text.
                                                    if (typeSucess.contains("poch") || typeSucess.equals("poch")) {
                                                        final SweetAlertDialog gift_add_credit=new SweetAlertDialog(Lucky_Wheel.this, SweetAlertDialog.WARNING_TYPE);
                                                        gift_add_credit.setTitleText("اووه!");
                                                        gift_add_credit.setContentText(nameSucess);
                                                        gift_add_credit.setConfirmText("فهمیدم");
                                                        gift_add_credit.show();
                                                        TextView contentGift=gift_add_credit.findViewById(R.id.content_text);
                                                        contentGift.setMaxLines(3);
                                                        contentGift.setSingleLine(false);
                                                        contentGift.setLines(3);
                                                    }
                                                    else {
                                                        final KonfettiView konfettiView = findViewById(R.id.viewKonfetti);
                                                        // Bursts 200 particles in all directions from the
                                                        // screen's horizontal centre, one third of the way
                                                        // down; each particle fades out within 2000 ms.
                                                        konfettiView.build()
                                                                .addColors(getResources().getColor(R.color.kn_pruple), getResources().getColor(R.color.kn_orange), getResources().getColor(R.color.kn_pink), getResources().getColor(R.color.kn_yellow))
                                                                .setDirection(0.0, 359.0)
                                                                .setSpeed(1f, 5f)
                                                                .setFadeOutEnabled(true)
                                                                .setTimeToLive(2000L)
                                                                .addShapes(Shape.RECT, Shape.CIRCLE)
                                                                .addSizes(new Size(12, 5f))
                                                                .setPosition(konfettiView.getResources().getDisplayMetrics().widthPixels / 2, konfettiView.getResources().getDisplayMetrics().heightPixels / 3)
                                                                .burst(200);

                                                        // Interval and total time are both 1500 ms, so
                                                        // onTick does nothing useful and onFinish shows the
                                                        // success dialog while the confetti is still
                                                        // falling.
                                                        new CountDownTimer(1500, 1500) {

                                                            public void onTick(long millisUntilFinished) {
                                                                // not used
                                                            }

                                                            public void onFinish() {
                                                                final SweetAlertDialog gift_add_credit=new SweetAlertDialog(Lucky_Wheel.this, SweetAlertDialog.SUCCESS_TYPE);
                                                                gift_add_credit.setTitleText("تبریک");
                                                                gift_add_credit.setContentText(nameSucess);
                                                                gift_add_credit.setConfirmText("بزن بریم!");
                                                                gift_add_credit.show();
                                                                TextView contentGift=gift_add_credit.findViewById(R.id.content_text);
                                                                contentGift.setMaxLines(3);
                                                                contentGift.setSingleLine(false);
                                                                contentGift.setLines(3);
                                                            }
                                                        }.start();
                                                    }

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) { }
                                    });



                                }
                            } catch (JSONException e) {
                                // A missing key or malformed JSON is only logged; the progress
                                // dialog has already been closed above.
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure closes the progress dialog and says so.
                    wating.dismiss();
                    Toast.makeText(Lucky_Wheel.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this when it builds the request body, so it reads the captured
                    // user id and code at send time.
                    Map<String, String> params = new HashMap<>();
                    params.put("id", idUser.toString());
                    params.put("luckycode", luckyCode);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("token", "YOUR_API_TOKEN");
                    return headers;
                }
            };
            // Queuing is asynchronous; rotate returns at once, and the dialogs appear later from
            // the listeners.
            Sddata.getInstance(this).addTorequstque(multipartRequest);
        }
        else
        {
            // Reached when the PinView holds fewer or more than six characters.
            final SweetAlertDialog incompleteDialog=new SweetAlertDialog(Lucky_Wheel.this, SweetAlertDialog.WARNING_TYPE);
            incompleteDialog.setTitleText("کد نامعتبر");
            incompleteDialog.setContentText("کد گردونه را کامل وارد کنید");
            incompleteDialog.setConfirmText("فهمیدم!");
            incompleteDialog.show();
            TextView incompleteContent=incompleteDialog.findViewById(R.id.content_text);
            incompleteContent.setMaxLines(2);
            incompleteContent.setSingleLine(false);
            incompleteContent.setLines(2);
        }
    }
}
