/*
 * Starts SM and SSM with Robolectric, then runs their poll callbacks directly through poll, so no
 * test waits out a thread's sleep. The tests check the notifications that appear in the shadow
 * NotificationManager and the intent each one opens. shown waits for a notification id. opens
 * reads the last intent saved in its PendingIntent. running counts live threads by class-name
 * prefix, so tests can check how many threads start and that destroy ends them.
 */
package com.mc.pouland;

import static com.mc.pouland.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.android.volley.RequestQueue;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The background polls of SM and SSM, started as the app starts them, and what the user is shown. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * The application's manager, whose shadow keeps the posted notifications by id; tests read it
     * through shown and clear it with cancelAll between polls.
     */
    NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    /** Runs what poll thread n of the started service posts after its sleep (the thread's own Runnable, n$1). */
    static void poll(Service s, int n, Object... captured) throws Exception {
        // The first constructor argument is the enclosing service and the rest are the thread's
        // captured values; one captured value, prefs, gives args {s, prefs}.
        Object[] args = new Object[captured.length + 1];
        args[0] = s;
        System.arraycopy(captured, 0, args, 1, captured.length);
        // For an SM instance and n = 1 this names com.mc.pouland.SM$1, and the Runnable it posts
        // is SM$1$1, whose constructor takes the thread object.
        String name = s.getClass().getName() + "$" + n;
        // Takes the first declared constructor, so it relies on each nested class having just one.
        // The thread object is only built here, and start is never called on it.
        Object thread = Class.forName(name).getDeclaredConstructors()[0].newInstance(args);
        ((Runnable) Class.forName(name + "$1").getDeclaredConstructors()[0].newInstance(thread)).run();
    }

    /** Live threads now running code of the class (or classes) whose name starts so. */
    static long running(String prefix) {
        // A thread is counted once if any frame of its stack belongs to a class whose name starts
        // with prefix.
        return Thread.getAllStackTraces().values().stream()
                .filter(stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(prefix))).count();
    }

    /**
     * Waits through waitFor, which fails the test after 400 rounds, until the notification with
     * this id exists.
     */
    Notification shown(int id) throws InterruptedException {
        waitFor(() -> shadowOf(nm).getNotification(id) != null);
        return shadowOf(nm).getNotification(id);
    }

    /**
     * The tests check the last intent the PendingIntent saved.
     */
    static Intent opens(Notification n) {
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        return stack[stack.length - 1];
    }

    @Test public void messagePollTellsOfUnreadMessagesAndOpensTheInbox() throws Exception {
        // Starts the server and writes userId 1; the count of 2 in the expected text depends on
        // that user's messages on the server.
        user(1);
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1.
        SM sm = Robolectric.buildService(SM.class).create().startCommand(0, 1).get();
        // Thread 1 of SM captures the preferences, so they are passed after the service.
        poll(sm, 1, prefs());
        Notification n = shown(0);
        assertEquals("2  پیام جدید در صندوق پیام شماست", shadowOf(n).getContentText().toString());
        Intent open = opens(n);
        assertEquals(M_bx.class.getName(), open.getComponent().getClassName());
        // once the inbox has shown them, the next poll tells of none
        Robolectric.buildActivity(M_bx.class, open).setup();
        // Waiting until newmessage holds 2 makes sure the inbox has stored its count before the
        // second poll runs.
        waitFor(() -> prefs().getInt("newmessage", 0) == 2);
        // Cleared so anything counted below can only come from the second poll.
        nm.cancelAll();
        poll(sm, 1, prefs());
        // Nothing can be awaited when nothing should appear, so 60 rounds of 50 ms main-clock
        // idling and 25 ms real sleep give the poll time to post before the check.
        for (int i = 0; i < 60; i++) {
            idle();
            Thread.sleep(25);
        }
        assertEquals(0, shadowOf(nm).size());
    }

    @Test public void repeatedStartsPollOnceThroughTheAppQueueUntilDestroyed() throws Exception {
        user(1);
        // Counted first, so threads that earlier tests left in this JVM do not change the expected
        // numbers.
        long before = running("com.mc.pouland.SSM$");
        ServiceController<SSM> c = Robolectric.buildService(SSM.class).create().startCommand(0, 1).startCommand(0, 2);
        Thread.sleep(300);
        // Exactly two more SSM threads are alive after both starts; any more from the second start
        // would raise this count.
        assertEquals(before + 2, running("com.mc.pouland.SSM$"));
        AtomicInteger answered = new AtomicInteger();
        // Counts every request the app queue finishes, success or error alike.
        RequestQueue.RequestFinishedListener<Object> count = r -> answered.incrementAndGet();
        appQueue().addRequestFinishedListener(count);
        poll(c.get(), 1);
        // The count after the first poll is the baseline: the later polls must add no
        // NetworkDispatcher threads, which shows they share the one queue.
        long dispatchers = running("com.android.volley.NetworkDispatcher");
        poll(c.get(), 1);
        poll(c.get(), 2);
        assertEquals(dispatchers, running("com.android.volley.NetworkDispatcher"));
        // the replies come while the service runs, not in a later test
        waitFor(() -> answered.get() >= 3);
        appQueue().removeRequestFinishedListener(count);
        c.destroy();
        // destroy must end the poll threads, bringing the count back to its value before the test.
        waitFor(() -> running("com.mc.pouland.SSM$") == before);
    }

    @Test public void notificationPollRoutesByEventAndSupportPollOpensSupport() throws Exception {
        user(1);
        SSM ssm = Robolectric.buildService(SSM.class).create().startCommand(0, 1).get();
        // Thread 1 of SSM posts notification 6 and thread 2 posts notification 7; neither captures
        // a value.
        poll(ssm, 1);
        Notification news = shown(6);
        poll(ssm, 2);
        Notification support = shown(7);
        assertEquals("Sign up for the Galaxy phone lottery", shadowOf(news).getContentText().toString());
        // Both notifications open St_sp and differ in the action extra, which holds a class name
        // as a string.
        assertEquals(St_sp.class.getName(), opens(news).getComponent().getClassName());
        assertEquals("com.mc.pouland.New_Lottery", opens(news).getStringExtra("action"));
        assertEquals("یک پیام جدید از بخش پشتیبانی برای شما ارسال شده است", shadowOf(support).getContentText().toString());
        assertEquals(St_sp.class.getName(), opens(support).getComponent().getClassName());
        assertEquals("com.mc.pouland.DefaultMessagesActivity", opens(support).getStringExtra("action"));
    }
}
