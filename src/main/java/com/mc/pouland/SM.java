/*
 * Runs in the background, checking the message box once an hour and raising a notification when
 * the server lists more messages than the count stored in preferences. onStartCommand reads the
 * user id and starts a poller thread, which sleeps an hour and then posts a Volley request to a
 * Handler on the main thread. The response is split into "/"-separated items, and their count is
 * compared with the stored "newmessage" value. onDestroy stops the loop through the shared
 * volatile flag and an interrupt.
 */
package com.mc.pouland;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class SM extends Service {
    /**
     * Read from preferences on each start. It is -1 when no id is stored and is sent as the "id"
     * parameter.
     */
    private Integer userId;
    private int itemCount;
    private String url_read_message = "https://www.app-server.example/appfiles/read_message.php";
    private int lastReadCount;
    /**
     * Written on the main thread and read by the poller thread. Being volatile, the false set in
     * onDestroy is seen by the loop.
     */
    public volatile boolean continue_or_stop;
    private Thread poller;
    public android.os.Handler mHandler;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only through start
        // commands.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag and waking the thread from its one-hour sleep ends the polling loop
        // now, rather than after one more request.
        continue_or_stop = false;
        poller.interrupt();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        userId = prefs.getInt("userId", -1);
        // Created on the thread running onStartCommand, the main thread, so each posted request is
        // built and queued there rather than on the poller thread.
        mHandler = new Handler();

        continue_or_stop = true;
        poller = new Thread(new Runnable() {
            @Override
            public void run() {
                while (continue_or_stop) {
                    try {
                        // The first request is made one hour after start, not at once. 1*60*60000
                        // is 3,600,000 ms.
                        Thread.sleep(1 * 60 * 60000); // 1 hour
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                StringRequest stringRequest = new StringRequest(Request.Method.POST, url_read_message, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        if (!response.equals("erorr")) {
                                            // split drops trailing empty strings, so "a/b/" counts
                                            // 2 items, while an empty reply still counts 1.
                                            String res[] = response.split("/");
                                            itemCount = res.length;
                                            lastReadCount = prefs.getInt("newmessage", 0);
                                            // For example, 5 items with 3 stored produces a
                                            // notification for 2 new messages. Equal or fewer
                                            // items show nothing.
                                            if (itemCount > lastReadCount) {
                                                int newMessage = itemCount - lastReadCount;

                                                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                                NotificationCompat.Builder builder =
                                                        new NotificationCompat.Builder(SM.this)
                                                                .setSmallIcon(R.mipmap.ic_launcher_foreground)
                                                                .setContentTitle("پیام جدید")
                                                                .setContentText(newMessage + "  پیام جدید در صندوق پیام شماست")
                                                                .setAutoCancel(true)
                                                                .setSound(soundUri);
                                                Intent i = new Intent(SM.this, M_bx.class);

                                                // FLAG_CANCEL_CURRENT cancels any earlier pending
                                                // intent with request code 0 before this one is
                                                // made, so tapping opens M_bx with the current
                                                // intent.
                                                PendingIntent pi = PendingIntent.getActivity(SM.this,
                                                        0, i, PendingIntent.FLAG_CANCEL_CURRENT);
                                                builder.setContentIntent(pi);
                                                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                // Id 0 is reused, so each new notification replaces
                                                // the previous one instead of stacking.
                                                notificationManager.notify(0, builder.build());
                                            }
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        error.printStackTrace();
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("id", userId.toString());
                                        return map;
                                    }
                                };
                                Sddata.getInstance(SM.this).addTorequstque(stringRequest);
                            }
                        });
                    } catch (Exception e) {
                    }
                }

            }
        });
        poller.start();
        // The system restarts the service after killing it, calling
        // onStartCommand again, which restarts the loop.
        return START_STICKY;
    }
}
