/*
 * Settings screen with four switches, each mirrored to a "true"/"false" string in the default
 * shared preferences. onCreate reads the stored strings, flips each switch whose value is "true",
 * and only then attaches the change listeners. Because of that order, restoring the display writes
 * nothing back and does not start or stop any service. Afterwards, each switch change commits its
 * key, and the notification switch also starts or stops SM.
 */
package com.mc.pouland;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.kyleduo.switchbutton.SwitchButton;

public class Settingss extends AppCompatActivity{
    private TextView label_secu_st;
    private TextView label_noti_st;
    private TextView label_sound_st;
    private SwitchButton sb_pw;
    private SwitchButton sb_noti;
    private SwitchButton sb_sound_point;
    private SwitchButton sb_sound_login;

    private void setupActionBar(){
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        setupActionBar();
        // Colors the action bar with the app's header color.
        getSupportActionBar().setBackgroundDrawable( new ColorDrawable(getResources().getColor(R.color.main_header_color)));
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // A missing key reads as "", which never equals "true", so that switch keeps its layout
        // state.
        String pw_setting_result = PreferenceManager.getDefaultSharedPreferences(this).getString("st_login", "");
        String noti_setting_result = PreferenceManager.getDefaultSharedPreferences(this).getString("st_noti", "");
        String sound_point_result = PreferenceManager.getDefaultSharedPreferences(this).getString("st_sound_point", "");
        String sound_login_result = PreferenceManager.getDefaultSharedPreferences(this).getString("st_sound_login", "");

        sb_pw = findViewById(R.id.sb_pw);
        sb_noti = findViewById(R.id.sb_noti);
        sb_sound_point = findViewById(R.id.sb_sound_point);
        sb_sound_login = findViewById(R.id.sb_sound_login);

        label_secu_st = findViewById(R.id.label_secu_st);
        label_noti_st = findViewById(R.id.label_noti_st);
        label_sound_st = findViewById(R.id.label_sound_st);

        // Loads the bold font from assets and applies it to the three section labels.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/sansBold.ttf");
        label_secu_st.setTypeface(font);
        label_noti_st.setTypeface(font);
        label_sound_st.setTypeface(font);

        // toggle flips the switch from whatever state the layout set, so a stored "true" shows as
        // checked only if the layout starts unchecked.
        if (pw_setting_result.equals("true")) {
            sb_pw.toggle();
        }
        if (noti_setting_result.equals("true")) {
            sb_noti.toggle();
        }
        if (sound_point_result.equals("true")) {
            sb_sound_point.toggle();
        }
        if (sound_login_result.equals("true")) {
            sb_sound_login.toggle();
        }

        //LOGIN-PASSWORD
        sb_pw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously, so the value is stored before the listener returns.
                // The text "true" or "false" is what onCreate compares against the next time the
                // screen opens.
                if (isChecked) {
                    prefs.edit().putString("st_login","true").commit();
                }
                else{
                    prefs.edit().putString("st_login","false").commit();
                }
            }
        });

        //NOTIFY-PANNEL
        sb_noti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked starts SM and stores "true"; unchecked stops it and stores "false".
                // Either way, the toast tells the user to restart the app for the change to apply.
                if (isChecked) {
                    startService(new Intent(Settingss.this, SM.class));
                    prefs.edit().putString("st_noti","true").commit();
                    }
                else{
                    stopService(new Intent(Settingss.this, SM.class));
                    prefs.edit().putString("st_noti","false").commit();
                }
                Toast.makeText(Settingss.this, "جهت اعمال تغییرات برنامه را مجددا راه اندازی کنید.", Toast.LENGTH_SHORT).show();
            }
        });

        //POINT-SOUND
        sb_sound_point.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored as text under st_sound_point; this screen only records the choice and
                // reads it back on the next open.
                if (isChecked) {
                    prefs.edit().putString("st_sound_point","true").commit();
                }
                else{
                    prefs.edit().putString("st_sound_point","false").commit();
                }
            }
        });

        //LOGIN-SOUND
        sb_sound_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same pattern for st_sound_login: each change is committed immediately as "true"
                // or "false".
                if (isChecked) {
                    prefs.edit().putString("st_sound_login","true").commit();
                }
                else{
                    prefs.edit().putString("st_sound_login","false").commit();

                }
            }
        });
    }

    /**
     * The up arrow enabled in setupActionBar arrives as android.R.id.home and just finishes this
     * activity; other items fall through to the default handling.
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
}
