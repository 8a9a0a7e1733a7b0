/*
 * Welcome screen shown until its start button is tapped once. PrefManager's first-launch flag
 * decides whether it shows, and both ways end by opening Hello and finishing.
 */
package com.mc.pouland;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Welcome screen St_sp opens by default: shown once on the first launch, later launches go straight
 * to Hello.
 */
public class Wl extends AppCompatActivity {
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefManager = new PrefManager(this);
        // Returns before setContentView, so on later launches the layout is never inflated and the
        // user only passes through to Hello.
        if (!prefManager.isFirstTimeLaunch()) {
            launchHello();
            return;
        }

        setContentView(R.layout.wl);
        getSupportActionBar().hide();

        TextView txt_welcome = findViewById(R.id.txt_welcome);
        txt_welcome.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sansBold.ttf"));

        Button btn_start = findViewById(R.id.btn_start);
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared only here. Leaving the screen without tapping start shows it
                // again on the next launch.
                prefManager.setFirstTimeLaunch(false);
                launchHello();
            }
        });
    }

    private void launchHello() {
        startActivity(new Intent(Wl.this, Hello.class));
        // Finishing keeps the welcome screen off the back stack behind Hello.
        finish();
    }
}
