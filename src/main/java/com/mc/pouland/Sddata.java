package com.mc.pouland;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley RequestQueue, made on first use from the application context.
 */
public class Sddata {
    private static Sddata instance;
    private final RequestQueue requestQueue;

    private Sddata(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized Sddata getInstance(Context context) {
        if (instance == null) {
            instance = new Sddata(context);
        }
        return instance;
    }

    public <T> void addTorequstque(Request<T> request) {
        requestQueue.add(request);
    }

    /**
     * Asks again after a pause of 5 s, and only if the screen is still open then, so a request that
     * fails is not sent again at once, over and over.
     */
    public static void askAgainLater(final Activity screen, final Runnable ask) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!screen.isFinishing()) ask.run();
            }
        }, 5000);
    }
}
