/*
 * Runs as a sticky started service that polls two server endpoints every 15 minutes and turns
 * their JSON replies into notifications. onStartCommand loads the stored user id, creates a
 * main-thread Handler and starts two background threads. Each thread sleeps, then posts a runnable
 * to that Handler, which queues a Volley multipart POST carrying the id and a token header. The
 * public poll passes a reply's title, message, summary and event to PublicNotif, which picks a tap
 * target from the event text. The support poll compares a returned count with a stored one and
 * calls SupportNotif, and both loops keep running while Notif stays true.
 */
package com.mc.pouland;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SSM extends Service {
    /**
     * Created in onStartCommand on the thread that calls it, so runnables posted here by the
     * polling threads run on that thread's looper, which is where the Volley requests are built
     * and queued.
     */
    public Handler mHandler;
    public Handler supportHandler;
    /**
     * Loop condition shared by both polling threads; it is set to true in onStartCommand before
     * either thread starts, and cleared in onDestroy.
     */
    public volatile boolean Notif;
    public boolean continue_or_stop;
    private Thread UpdateNotification, SupportNotification;
    private int notifyCount;
    private int itemCount;
    private String url_read_message = "https://www.app.example/appfiles/read_message.php";

    /**
     * Read from the default preferences in onStartCommand (-1 when nothing is stored) before
     * either thread starts, so getParams always finds it set; it is sent as the "id" POST
     * parameter.
     */
    private Integer userId;

    /**
     * Returns null, so clients can only start this service and cannot bind to it.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends both polling threads now rather than after their current sleep.
        Notif = false;
        UpdateNotification.interrupt();
        SupportNotification.interrupt();
    }

    /**
     * Builds and posts the server-driven notification under the fixed id 6, so each new one
     * replaces the previous one instead of stacking. Tapping it fires the intent chosen from
     * event, wrapped in a back stack rooted at newmain.
     */
    private void PublicNotif(String titel, String message, String summaryText, String event){
        Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notif_sound);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.notif_ic);

        // In a vibrate pattern the first value is a delay and the rest alternate on and off, so
        // this waits 1 s, vibrates 1 s, pauses 1 s, vibrates 1 s, then pauses 1 s.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setAutoCancel(true)
                .setContentTitle(titel)
                .setSmallIcon(R.drawable.notif_ic)
                .setLargeIcon(bm)
                .setContentText(message)
                .setSound(soundUri)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

        // BigTextStyle shows the full message when the notification is expanded, with the title
        // repeated and summaryText as the summary line; collapsed, it shows only the single-line
        // content text.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        style.setBigContentTitle(titel);
        style.setSummaryText(summaryText);
        builder.setStyle(style);
        builder.setPriority(Notification.PRIORITY_MAX);

        Intent endResultIntent;
        // The checks run in this order and use contains, so an event holding both "Telegram" and
        // "http" opens Telegram. For example, "Visit Instagram page" takes the Instagram branch,
        // and an event matching none of the words goes to St_sp.
        if (event.contains("Telegram")){
            try {
                endResultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=AppOfficial"));
            } catch (ActivityNotFoundException e) {
                endResultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://t.me/AppOfficial"));
            }
        } else if (event.contains("Instagram")) {
            try {
                endResultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/AppOfficial/"));
                // setPackage restricts the view intent to the Instagram app, so the link opens
                // there rather than in a browser.
                endResultIntent.setPackage("com.instagram.android");
            } catch (ActivityNotFoundException e) {
                endResultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/AppOfficial/"));
            }
        } else if (event.contains("http")) {
            try {
                // Any event containing "http" is parsed whole as the target URI, so the server
                // text must be a complete URL for the view to resolve.
                endResultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(event));
            } catch (ActivityNotFoundException e) {
                endResultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(event));
            }
        } else {
            // Default branch: St_sp opens with the raw event string in the "action" extra.
            endResultIntent = new Intent(getApplicationContext(), St_sp.class);
            endResultIntent.putExtra("action", event);
        }
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        // addParentStack inserts the parent activities declared for newmain before the target
        // intent, so Back from the opened screen returns through them instead of leaving the app.
        stackBuilder.addParentStack(newmain.class);
        stackBuilder.addNextIntent(endResultIntent);
        // Uses request code 0 with FLAG_UPDATE_CURRENT. When a matching pending intent already
        // exists, its extras are replaced by this one's. Extras do not count in that match, so
        // SupportNotif uses its own request code to keep its "action" apart from this one's.
        builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(6,builder.build());
    }

    /**
     * Same layout as PublicNotif, but it always opens St_sp with event as the "action" extra. It
     * posts under id 7, so a support alert replaces only an earlier support alert and never the
     * public one.
     */
    private void SupportNotif (String titel, String message, String summaryText, String event) {
        Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notif_sound);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.notif_ic);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setAutoCancel(true)
                .setContentTitle(titel)
                .setSmallIcon(R.drawable.notif_ic)
                .setLargeIcon(bm)
                .setContentText(message)
                .setSound(soundUri)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        style.setBigContentTitle(titel);
        style.setSummaryText(summaryText);
        builder.setStyle(style);
        builder.setPriority(Notification.PRIORITY_MAX);

        Intent endResultIntent;
        endResultIntent = new Intent(getApplicationContext(), St_sp.class);
        endResultIntent.putExtra("action", event);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(newmain.class);
        stackBuilder.addNextIntent(endResultIntent);

        builder.setContentIntent(stackBuilder.getPendingIntent(7, PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(7,builder.build());
    }

    /**
     * Starts the two polling threads and returns START_STICKY, so the system recreates the service
     * after killing it and calls this again with a null intent. A later call while they run only
     * reloads the user id.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        userId = prefs.getInt("userId", -1);
        if (Notif) return START_STICKY;

        // Handler() binds to the looper of the calling thread; onStartCommand runs on the main
        // thread, so the posted requests are created there.
        mHandler = new Handler();
        supportHandler = new Handler();

        Notif = true;
        UpdateNotification = new Thread(new Runnable() {
            @Override
            public void run() {
                while (Notif) {
                    try {
                        // The thread sleeps first, so the first request goes out 15 minutes
                        // (15*60*1000 = 900000 ms) after start, and each later one 15 minutes
                        // after the previous post.
                        Thread.sleep(15*60*1000);
                        // The network work is posted back to mHandler rather than done here; this
                        // thread only keeps time.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String Url_Notif = "https://app.example/adsApp/Notification/Notification.php?apicall=GetNotification";
                                VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, Url_Notif, new Response.Listener<NetworkResponse>() {
                                    @Override
                                    public void onResponse(NetworkResponse response) {
                                        // Decodes the raw body with the platform default charset
                                        // before parsing it as a JSON object.
                                        String resultResponse = new String(response.data);
                                        try {
                                            JSONObject result = new JSONObject(resultResponse);
                                            String error = result.getString("error");
                                            // A notification appears only when the "error" field
                                            // contains "false". A reply with error "false" plus
                                            // titel, message, summary and event calls PublicNotif,
                                            // while any missing key throws JSONException and
                                            // nothing is shown.
                                            if (error.contains("false")) {
                                                String titel = result.getString("titel");
                                                String message = result.getString("message");
                                                String summary = result.getString("summary");
                                                String event = result.getString("event");
                                                PublicNotif(titel,message,summary,event);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    // Failed requests are ignored; the loop simply tries again
                                    // after the next sleep.
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() {
                                        Map<String, String> params = new HashMap<>();
                                        // Sends the boxed id as text, so "-1" goes out when no id
                                        // was stored.
                                        params.put("id", userId.toString());
                                        return params;
                                    }

                                    @Override
                                    public Map<String, String> getHeaders() {
                                        Map<String, String> params = new HashMap<>();
                                        // Every request sends a "token" header alongside the form
                                        // parameters.
                                        params.put("token", "YOUR_API_TOKEN");
                                        return params;
                                    }
                                };
                                // Every poll goes through the app's one Volley request queue.
                                Sddata.getInstance(SSM.this).addTorequstque(volleyMultipartRequest);
                            }
                        });
                    } catch (Exception e) {}
                }
            }
        });
        UpdateNotification.start();

        continue_or_stop = true;
        SupportNotification = new Thread(new Runnable() {
            @Override
            public void run() {
                // This loop also runs on Notif, so both threads share one flag.
                while (Notif) {
                    try {
                        // Same timing as the public poll: sleep 15 minutes, then post the request
                        // to the main-thread handler.
                        Thread.sleep(15*60*1000);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String url_message = "https://app.example/adsApp/Support/support.php?apicall=SelectMessageCount";
                                VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, url_message, new Response.Listener<NetworkResponse>() {
                                    @Override
                                    public void onResponse(NetworkResponse response) {
                                        String resultResponse = new String(response.data);
                                        try {
                                            JSONObject result = new JSONObject(resultResponse);
                                            // The local itemCount and notifyCount shadow the
                                            // fields of the same name. The stored value comes from
                                            // the private "notif_pref" file under "SupportCount"
                                            // and defaults to 0; a reply without a numeric "count"
                                            // is silently dropped.
                                            int itemCount  = result.getInt("count");
                                            SharedPreferences notifPrefs = getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
                                            int notifyCount = notifPrefs.getInt("SupportCount",0);
                                            // Alerts only when the server count exceeds the stored
                                            // one: a count of 3 against a stored 2 shows the
                                            // notification, while 2 against 2 does not.
                                            if (itemCount > notifyCount) {
                                                notifPrefs.edit().putInt("SupportCount", itemCount).commit();
                                                // Fixed Persian title, body and summary. The event
                                                // names the messages activity class, which
                                                // SupportNotif hands to St_sp as its "action" extra.
                                                SupportNotif("پشتیبانی",
                                                        "یک پیام جدید از بخش پشتیبانی برای شما ارسال شده است",
                                                        "مشاهده پیام",
                                                        "com.mc.pouland.DefaultMessagesActivity");
                                            }
                                        } catch (JSONException e) {}
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                    }
                                }) {

                                    @Override
                                    protected Map<String, String> getParams() {
                                        Map<String, String> params = new HashMap<>();
                                        params.put("id", userId.toString());
                                        return params;
                                    }

                                    /*
                                     * Passing some request headers
                                     * */
                                    @Override
                                    public Map<String, String> getHeaders() {
                                        Map<String, String> params = new HashMap<>();
                                        params.put("token", "YOUR_API_TOKEN");
                                        return params;
                                    }
                                };
                                Sddata.getInstance(SSM.this).addTorequstque(volleyMultipartRequest);
                            }
                        });
                    }
                catch (Exception e){}
                }
            }
        });
        SupportNotification.start();
        return START_STICKY;
    }
}
