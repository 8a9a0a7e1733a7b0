/*
 * Main screen. onCreate may play a login sound, starts SSM, fills two BoomMenuButtons whose
 * index-switching listeners open activities or pages, and may open the support chat. onResume
 * refreshes the name and points from default SharedPreferences each time the screen returns.
 */
package com.mc.pouland;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomMenuButton;

/**
 * Main screen opened by Login: the user's name and points, the circle menu and the drawer menu of
 * BuilderManager.
 */
public class newmain extends AppCompatActivity {
    private TextView txt_name;
    private TextView txt_point;
    /**
     * Base address that openPage joins with page paths, for example "learn/" gives url_pages +
     * "learn/".
     */
    private String url_pages = "https://app-server.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newmain);
        getSupportActionBar().hide();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String play_sound = getIntent().getStringExtra("play_sound");
        // Both must hold: the extra equals "sound", which is safe when the extra is null, and the
        // preference string is exactly "true". A missing preference reads as "" and stays silent.
        if ("sound".equals(play_sound) && prefs.getString("st_sound_login", "").equals("true")) {
            MediaPlayer.create(this, R.raw.notif_sound).start();
        }

        txt_name = findViewById(R.id.txt_name);
        txt_point = findViewById(R.id.txt_point);
        txt_name.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sansBold.ttf"));
        txt_point.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sansLight.ttf"));

        // Runs on every onCreate. startService on an already running service only delivers another
        // start to it.
        startService(new Intent(this, SSM.class));

        BoomMenuButton bmb = findViewById(R.id.bmb);
        // Adds seven buttons. All share one listener that switches on the index ChatKit's menu
        // reports, 0 to 6, in the order they were added here.
        for (int i = 0; i < 7; i++) {
            bmb.addBuilder(BuilderManager.createCircleButtonBuilder().listener(new OnBMClickListener() {
                @Override
                public void onBoomButtonClick(int index) {
                    // Indices 0 to 4 open screens. The ifs are separate, but one index matches at
                    // most one of them.
                    if (index == 0) startActivity(new Intent(newmain.this, Increase.class));
                    if (index == 1) startActivity(new Intent(newmain.this, Wallet.class));
                    if (index == 2) startActivity(new Intent(newmain.this, New_Lottery.class));
                    if (index == 3) startActivity(new Intent(newmain.this, M_bx.class));
                    if (index == 4) startActivity(new Intent(newmain.this, Sp.class));
                    // 5 and 6 open the learn and about pages in publicWeb instead of an activity
                    // of this app.
                    if (index == 5) openPage("learn/");
                    if (index == 6) openPage("about/");
                }
            }));
        }

        BoomMenuButton bmb_nav = findViewById(R.id.bmb_nav);
        // Five drawer buttons: 0 and 1 open screens, 2 and 3 open pages, 4 shares.
        for (int i = 0; i < 5; i++) {
            bmb_nav.addBuilder(BuilderManager.createHamButtonBuilder().listener(new OnBMClickListener() {
                @Override
                public void onBoomButtonClick(int index) {
                    if (index == 0) startActivity(new Intent(newmain.this, new_info.class));
                    if (index == 1) startActivity(new Intent(newmain.this, Settingss.class));
                    if (index == 2) openPage("rules/");
                    if (index == 3) openPage("quest/");
                    if (index == 4) share();
                }
            }));
        }

        // A caller that puts the chat class name in the action extra gets the support chat opened
        // on top of this screen.
        String action = getIntent().getStringExtra("action");
        if (action != null && action.contains("com.mc.pouland.DefaultMessagesActivity")) {
            startActivity(new Intent(this, DefaultMessagesActivity.class));
        }
    }

    @Override
    protected void onResume() {
        // Reading here rather than in onCreate picks up name and point changes stored while other
        // screens were in front.
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        txt_name.setText(prefs.getString("userName", ""));
        // Points are stored as an int; 0 is shown when none is stored.
        txt_point.setText("امتیاز : " + prefs.getInt("userPoint", 0));
    }

    private void openPage(String page) {
        // publicWeb reads the "url" extra set just below.
        Intent intent = new Intent(getApplicationContext(), publicWeb.class);
        intent.putExtra("url", url_pages + page);
        startActivity(intent);
    }

    private void share() {
        // The referral code comes from the userReferal preference and is empty when none is
        // stored.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "با لینک زیر اپ نمونه رو دانلود کن و خیلی راحت کسب درآمد کن. راستی موقع ثبت نام تو قسمت کد معرف"+prefs.getString("userReferal","")+" رو وارد کن تا بعد از شروع فعالیتت توی برنامه 10000 امتیاز به اعتبار کیف پولت اضافه بشه.\nhttps://adsapp.example/app");
        sendIntent.setType("text/plain");
        // ACTION_SEND with text/plain lets the user pick any app that takes plain text.
        startActivity(sendIntent);
    }
}
