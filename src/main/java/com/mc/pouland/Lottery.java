/*
 * Shows a lottery screen for two prizes: on creation it loads the stored user id and asks
 * read_lottery for the user's current chance on each prize. Each prize has a click handler that
 * posts the user id and a prize type to url_lottery and, on success, writes the returned chance
 * into that prize's label. All three requests go through the queue from Sddata.getInstance and
 * report back through Volley listeners. The click requests share one progress spinner, which the
 * click shows and every response or error path hides again. Chances read at start are also cached
 * in default SharedPreferences under chancexbox and chanceiphone.
 */
package com.mc.pouland;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Lottery extends AppCompatActivity {

    private ImageView xboxImage, iphoneImage;
    private TextView chance_xbox, chance_iphone;
    /**
     * Read once in onCreate from default SharedPreferences, defaulting to -1 when no id was
     * stored, and that -1 is then sent as the id in every request.
     */
    private Integer userId;
    private String url_lottery = "https://www.app-host.example/appfiles/lottery.php";
    private String url_read_lottery = "https://www.app-host.example/appfiles/read_lottery.php";
    /**
     * Shared by both prize clicks and by readchance's paths, which all hide it, so it reflects
     * whichever request finished last.
     */
    private CircularProgressView progressView;

    private void setupActionBar() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lottery);

        setupActionBar();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Assigned before readchance is called, because every getParams below calls
        // userId.toString() and needs a non-null value.
        userId = prefs.getInt("userId", -1);
        readchance();

        chance_xbox = findViewById(R.id.chance_xbox);
        chance_iphone = findViewById(R.id.chance_iphone);
        xboxImage = findViewById(R.id.xbox);
        iphoneImage = findViewById(R.id.iphone);
        progressView = findViewById(R.id.progress_view);
        // The spinner begins idle; only the prize clicks start it.
        progressView.stopAnimation();
        Drawable xbox = null;
        Drawable iphone = null;
        // Both assets are opened inside one try block, so if opening the first one throws, the
        // second is skipped as well and the views keep whatever the layout gives them.
        try {
            xbox = Drawable.createFromStream(getAssets().open("image/xbox.jpg"), null);
            xboxImage.setImageDrawable(xbox);
            iphone = Drawable.createFromStream(getAssets().open("image/iphone8.jpg"), null);
            iphoneImage.setImageDrawable(iphone);
        } catch (IOException ignored) {
        }


    }

    /**
     * Posts id plus type=iphone to url_lottery; the reply is compared exactly against two sentinel
     * strings, and any other body counts as success and is taken as the new chance value.
     */
    public void onIphoneClick(final View view) {
        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_lottery, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An exact match on erorr, unlike readchance, which accepts any reply containing
                // it.
                if (response.equals("erorr")) {
                    progressView.setVisibility(View.INVISIBLE);
                    progressView.stopAnimation();
                    Toast.makeText(Lottery.this, "خطا", Toast.LENGTH_LONG).show();
                } else if (response.equals("cantiphone")) {
                    progressView.setVisibility(View.INVISIBLE);
                    progressView.stopAnimation();
                    Snackbar snackbar;
                    snackbar = Snackbar.make(view, Html.fromHtml("امتیاز شما کافی نیست"), Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.CYAN);
                    View sbView = snackbar.getView();
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    // setLayoutDirection exists only from API 17 (JELLY_BEAN_MR1), so older
                    // devices skip the right-to-left setting and keep the default direction.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    }
                    snackbar.show();

                } else {
                    progressView.setVisibility(View.INVISIBLE);
                    progressView.stopAnimation();
                    Snackbar snackbar;
                    snackbar = Snackbar.make(view, Html.fromHtml("ثبت شد"), Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.CYAN);
                    View sbView = snackbar.getView();
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    }
                    snackbar.show();
                    // The raw body is appended to the label without parsing, so a reply of 4 shows
                    // the prefix followed by 4.
                    chance_iphone.setText("شانس شما در قرعه کشی : " + response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs on a network or HTTP failure; the label keeps its previous value.
                progressView.setVisibility(View.INVISIBLE);
                progressView.stopAnimation();
                Toast.makeText(Lottery.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
                error.printStackTrace();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sent as a form field in the POST body; with no stored id this is the string -1.
                params.put("id", userId.toString());
                params.put("type", "iphone");
                return params;
            }
        };


        // Enqueued and returned at once; the listeners above run later when the reply arrives.
        Sddata.getInstance(this).addTorequstque(stringRequest);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Closes this screen for the Up button; other items go to the default handling
                // below.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Same flow as onIphoneClick, with type=xbox, cantxbox as the refusal reply, and chance_xbox
     * as the label updated on success.
     */
    public void onXboxClick(final View view) {
        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_lottery, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.equals("erorr")) {
                    progressView.setVisibility(View.INVISIBLE);
                    progressView.stopAnimation();
                    Toast.makeText(Lottery.this, "خطا", Toast.LENGTH_LONG).show();
                } else if (response.equals("cantxbox")) {
                    progressView.setVisibility(View.INVISIBLE);
                    progressView.stopAnimation();
                    Snackbar snackbar;
                    snackbar = Snackbar.make(view, Html.fromHtml("امتیاز شما کافی نیست"), Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.CYAN);
                    View sbView = snackbar.getView();
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    }
                    snackbar.show();

                } else {
                    progressView.setVisibility(View.INVISIBLE);
                    progressView.stopAnimation();
                    Snackbar snackbar;
                    snackbar = Snackbar.make(view, Html.fromHtml("ثبت شد"), Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.CYAN);
                    View sbView = snackbar.getView();
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    }
                    snackbar.show();
                    chance_xbox.setText("شانس شما در قرعه کشی : " + response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.INVISIBLE);
                progressView.stopAnimation();
                Toast.makeText(Lottery.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
                error.printStackTrace();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", userId.toString());
                params.put("type", "xbox");
                return params;
            }
        };


        Sddata.getInstance(this).addTorequstque(stringRequest);

    }

    /**
     * Fetches both chances in one request; it is called from onCreate and is handed to
     * Sddata.askAgainLater again when the request fails.
     */
    public void readchance() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_read_lottery, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Any reply containing erorr shows 0 for both prizes and writes nothing to
                // preferences.
                if (response.contains("erorr")) {
                    progressView.setVisibility(View.INVISIBLE);
                    progressView.stopAnimation();
                    chance_iphone.setText("شانس شما در قرعه کشی : " + 0);
                    chance_xbox.setText("شانس شما در قرعه کشی : " + 0);
                } else {

                    // Expects two integers separated by a comma, xbox first: a reply of 3,7 gives
                    // data[0]=3 for xbox and data[1]=7 for iphone; extra fields are ignored.
                    String[] data = response.split(",");
                    // commit writes synchronously, so the getInt calls below read back these same
                    // values and the -1 defaults do not apply here.
                    prefs.edit().putInt("chancexbox", Integer.valueOf(data[0])).commit();
                    prefs.edit().putInt("chanceiphone", Integer.valueOf(data[1])).commit();

                    int chancexbox = prefs.getInt("chancexbox", -1);
                    int chanceiphone = prefs.getInt("chanceiphone", -1);

                    chance_iphone.setText("شانس شما در قرعه کشی : " + chanceiphone);
                    chance_xbox.setText("شانس شما در قرعه کشی : " + chancexbox);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.INVISIBLE);
                progressView.stopAnimation();
                // The retry is delegated to Sddata.askAgainLater with this method as the callback.
                Sddata.askAgainLater(Lottery.this, Lottery.this::readchance);
                error.printStackTrace();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Only the id is sent; the server returns both chances from it.
                params.put("id", userId.toString());
                return params;
            }
        };


        Sddata.getInstance(this).addTorequstque(stringRequest);
    }
}
