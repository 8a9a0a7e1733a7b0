/*
 * Covers single cases from several screens and services. The @Before method starts the server and
 * writes userId 1 before each test. Screens are built with Robolectric and checked through
 * Ui.waitFor. Private fields and nested thread classes are reached by reflection, either to aim a
 * request at a URL only the test uses or to run one poll by hand. Tests that expect nothing to
 * happen idle a fixed number of rounds before they assert.
 */
package com.mc.pouland;

import static com.mc.pouland.Ui.waitFor;
import static com.mc.pouland.Ui.waitNow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Each slip, run from its screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SlipsTest {
    /**
     * The Robolectric application, used for the preference writes and the notification manager
     * lookup.
     */
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so a test that needs another user writes userId again afterwards.
     */
    @Before public void user() throws Exception {
        stubserver.StubServer.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("userId", 1).commit();
    }

    @Test public void profileSharesTheReferralCode() throws Exception {
        new_info info = Robolectric.buildActivity(new_info.class).setup().get();
        // showref gets its text only once the profile reply has arrived, so the share tap waits
        // for it.
        waitFor(() -> ((TextView) info.findViewById(R.id.showref)).getText().length() > 0);
        info.findViewById(R.id.share_arrow).performClick();
        // Tapping share_arrow must start an activity whose EXTRA_TEXT contains the code PL1001.
        assertTrue(shadowOf(info).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("PL1001"));
    }

    @Test public void supportNotificationIsNotRepeated() throws Exception {
        // setupService runs create and startCommand; userId is then written into the private
        // field, so the poll below asks for user 1.
        SSM ssm = Robolectric.setupService(SSM.class);
        Field userId = SSM.class.getDeclaredField("userId");
        userId.setAccessible(true);
        userId.set(ssm, 1);
        // the support poll its thread posts every 15 minutes
        Object thread = Class.forName("com.mc.pouland.SSM$2").getDeclaredConstructor(SSM.class).newInstance(ssm);
        // SSM$2$1's one constructor takes the thread, so each newInstance below is a fresh run of
        // the same poll on the same service.
        Class<?> poll = Class.forName("com.mc.pouland.SSM$2$1");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ((Runnable) poll.getDeclaredConstructors()[0].newInstance(thread)).run();
        // The first run must post exactly one notification.
        waitFor(() -> shadowOf(nm).size() == 1);
        // Cleared so that only a repeat from the second run would be counted.
        nm.cancelAll();
        ((Runnable) poll.getDeclaredConstructors()[0].newInstance(thread)).run();
        // Nothing can be awaited here, so 60 idle rounds with short sleeps give the second run
        // time to post before the manager must be empty.
        for (int i = 0; i < 60; i++) {
            Ui.idle();
            Thread.sleep(25);
        }
        assertEquals(0, shadowOf(nm).size());
    }

    @Test public void lotteryChancesOnAnErrorReply() throws Exception {
        // Written after the @Before value, so the lottery asks for user 99 and gets the error
        // reply the test names.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("userId", 99).commit();
        Lottery lottery = Robolectric.buildActivity(Lottery.class).setup().get();
        TextView xbox = lottery.findViewById(R.id.chance_xbox);
        // On the error, chance_xbox must show a count of zero at the end of its text.
        waitFor(() -> xbox.getText().toString().endsWith(" 0"));
    }

    @Test public void lotteryChancesAreAskedAgainOnlyAfterAPauseWhileTheScreenIsOpen() throws Exception {
        ActivityController<Lottery> screen = Robolectric.buildActivity(Lottery.class);
        Field url = Lottery.class.getDeclaredField("url_read_lottery");
        url.setAccessible(true);
        // Set before setup, so even the first lottery call goes to a path only this test uses.
        url.set(screen.get(), "https://www.app-host.example/appfiles/no_such_call.php");
        List<Request<?>> asked = new ArrayList<>();
        // The listener records only the requests to that path, so other requests on the shared
        // queue are not counted.
        RequestQueue.RequestFinishedListener<Object> count = r -> { if (r.getUrl().contains("no_such_call")) asked.add(r); };
        Ui.appQueue().addRequestFinishedListener(count);
        screen.setup();
        // waitNow holds the main clock still, so after the first call, 40 more idle rounds with no
        // time passing must not bring a second call.
        waitNow(() -> asked.size() >= 1);
        for (int i = 0; i < 40; i++) Ui.idleNow();
        assertEquals(1, asked.size());
        screen.get().finish();
        // After finish, the main clock moves 30 s ahead; a closed screen must not ask again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(300);
        // The real sleep and one more idle let any request sent after the clock moved finish and
        // reach the listener before it is removed.
        Ui.idle();
        Ui.appQueue().removeRequestFinishedListener(count);
        assertEquals(1, asked.size());
    }

    @Test public void aMessageWithASlashIsShownWhole() throws Exception {
        // Seeds one message record whose fields are separated by '|' and whose text holds a slash;
        // the inbox is then opened for userId 6.
        stubserver.AppServer.seed("message 9|6|2026-12-20|Payday moved to 12/24");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("userId", 6).commit();
        M_bx inbox = Robolectric.buildActivity(M_bx.class).setup().get();
        // Ui.screen ends each TextView's text with '|', so finding the text followed by '|' shows
        // it was displayed whole, not cut at the slash.
        waitFor(() -> Ui.screen(inbox).contains("Payday moved to 12/24|"));
        assertTrue(Ui.screen(inbox).contains("2026-12-20"));
    }

    @Test public void expiredAppRowsAreRemovedByTheirOwnPosition() throws Exception {
        List<Product> products = new ArrayList<>();
        for (String name : Arrays.asList("A", "B", "C")) {
            // Products A, B and C get ids 1 to 3 and package names com.example.goneA, goneB and
            // goneC.
            products.add(new Product(products.size() + 1, name, 500, null, "com.example.gone" + name, ""));
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        // The adapter is given the test's own list, so its removals show in products directly.
        list.setAdapter(new ProductsAdapter(host, products));
        host.setContentView(list);
        // Each round taps install on the row at position 0, dismisses the new dialog, and checks
        // that one product fewer remains: 2 after round one, 1 after round two.
        for (int removed = 1; removed <= 2; removed++) {
            // Idles first, so the row at position 0 is laid out and bound before
            // findViewHolderForAdapterPosition looks it up.
            shadowOf(Looper.getMainLooper()).idle();
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_install).performClick();
            // Counted before the tap, so the wait only passes for a dialog this tap showed.
            int shown = ShadowDialog.getShownDialogs().size();
            waitFor(() -> ShadowDialog.getShownDialogs().size() > shown);
            ShadowDialog.getLatestDialog().dismiss();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(3 - removed, products.size());
        }
        // Only C is left, so each tap removed the row it was made on, A and then B.
        assertEquals("C", products.get(0).getAppName());
    }
}
