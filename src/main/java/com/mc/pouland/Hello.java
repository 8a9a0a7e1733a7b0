/*
 * Entry screen offering login or registration. It hides the action bar, sets a bold asset font on
 * the greeting, and each button starts its screen and closes this one.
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
 * The screen Back leads to from Login and Register; its two buttons open them.
 */
public class Hello extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hello);
        getSupportActionBar().hide();

        TextView txt_hello = findViewById(R.id.txt_hello);
        // The font file is read from assets on every onCreate. A missing file fails here, before
        // the buttons are wired.
        txt_hello.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sansBold.ttf"));

        Button btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Hello.this, Login.class));
                // Calling finish removes this screen from the back stack, so Back from Login does
                // not return to this instance.
                finish();
            }
        });

        Button btn_register = findViewById(R.id.btn_register);
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Hello.this, Register.class));
                // Same as login: Register is started and this screen is finished.
                finish();
            }
        });
    }
}
