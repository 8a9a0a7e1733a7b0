package com.mc.pouland;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the tests do as the user: wait for the screen, read its texts, type and tap. */
final class Ui {
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (done.getAsBoolean()) return;
            idle();
            Thread.sleep(20);
        }
        assertTrue("timed out; dialog: " + dialogText(), false);
    }

    /** Runs what is due on the main thread without moving its clock, so what is posted for later waits. */
    static void idleNow() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    /** waitFor with the main thread's clock held still. */
    static void waitNow(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (done.getAsBoolean()) return;
            idleNow();
        }
        assertTrue("timed out; dialog: " + dialogText(), false);
    }

    /** The app's one request queue, Sddata's. */
    static RequestQueue appQueue() throws Exception {
        Field field = Sddata.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        return (RequestQueue) field.get(Sddata.getInstance(RuntimeEnvironment.getApplication()));
    }

    /**
     * Opens the screens with every call to the hosts answered by a server error: their calls come
     * once, and again only after a pause of 5 s.
     */
    static void askedAgainOnlyAfterAPause(int calls, Runnable open, String... hosts) throws Exception {
        RequestQueue queue = appQueue();
        // calls that earlier tests left on their way are not counted
        Field field = RequestQueue.class.getDeclaredField("mCurrentRequests");
        field.setAccessible(true);
        Set<?> current = (Set<?>) field.get(queue);
        Set<Object> earlier;
        synchronized (current) {
            earlier = new HashSet<>(current);
        }
        // when each call came back, on the main thread's clock
        List<Long> asked = Collections.synchronizedList(new ArrayList<>());
        RequestQueue.RequestFinishedListener<Object> count = r -> {
            if (!earlier.contains(r) && Arrays.asList(hosts).contains(Uri.parse(r.getUrl()).getHost())) asked.add(SystemClock.uptimeMillis());
        };
        queue.addRequestFinishedListener(count);
        stubserver.StubServer.route(x -> x.sendResponseHeaders(503, -1), hosts);
        try {
            open.run();
            waitNow(() -> asked.size() >= calls);
            for (int n = 0; n < 25; n++) idleNow();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            waitNow(() -> asked.size() >= 2 * calls);
            for (int n = calls; n < asked.size(); n++) assertTrue(asked.get(n) >= asked.get(0) + 5000);
        } finally {
            queue.removeRequestFinishedListener(count);
            stubserver.AppServer.register();
        }
    }

    static String texts(View v) {
        if (v == null || v.getVisibility() != View.VISIBLE) return "";
        String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    static String screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static String dialogText() {
        return dialog() == null ? "" : texts(dialog().getWindow().getDecorView());
    }

    /** Waits for a showing dialog with the text, then taps its confirm button. */
    static void confirm(String text) throws InterruptedException {
        waitFor(() -> dialogText().contains(text));
        dialog().findViewById(R.id.confirm_button).performClick();
        waitFor(() -> dialog() == null);
    }

    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static void tap(Activity a, String text) {
        find(a.getWindow().getDecorView(), text).performClick();
        idle();
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void user(int id) throws Exception {
        stubserver.StubServer.start();
        prefs().edit().putInt("userId", id).commit();
    }

    static String opened(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent() != null ? i.getComponent().getShortClassName() : i.getDataString();
    }

    /** A record of the server stand-in's store (e.g. "check", "id", "1"), to set up a case it is seeded without. */
    @SuppressWarnings("unchecked")
    static Map<String, String> row(String kind, String... fieldValues) throws Exception {
        Field f = stubserver.AppServer.class.getDeclaredField("ROWS");
        f.setAccessible(true);
        for (Map<String, String> r : ((Map<String, List<Map<String, String>>>) f.get(null)).get(kind)) {
            boolean match = true;
            for (int i = 0; i < fieldValues.length; i += 2) match &= r.get(fieldValues[i]).equals(fieldValues[i + 1]);
            if (match) return r;
        }
        return null;
    }
}
