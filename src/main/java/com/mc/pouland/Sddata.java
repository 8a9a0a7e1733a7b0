package com.mc.pouland;

import android.content.Context;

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
}
