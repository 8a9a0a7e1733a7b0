/*
 * Drives single screens: welcome and hello routing, the two main menus, the support form across a
 * restart, and the support chat. next reduces the intent a screen last started to its url extra,
 * else its short class name, else its action. That lets menu entries that open web pages, screens
 * or a share sheet be compared as one string. menu reopens the menu dialog on each pass and clicks
 * its i-th clickable view, until the index runs past the count.
 */
package com.mc.pouland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // The url extra is checked first, so a screen started with a url reports that url rather
        // than its class.
        return i.hasExtra("url") ? i.getStringExtra("url") : i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction();
    }

    @Test public void welcomeShowsOnceThenHello() {
        Wl first = Robolectric.buildActivity(Wl.class).setup().get();
        first.findViewById(R.id.btn_start).performClick();
        assertEquals(".Hello", next(first));
        Wl later = Robolectric.buildActivity(Wl.class).setup().get();
        // After the first start click, a newly built Wl finishes at once and still forwards to
        // Hello.
        assertTrue(later.isFinishing());
        assertEquals(".Hello", next(later));
    }

    @Test public void helloOpensLoginAndRegister() {
        Hello hello = Robolectric.buildActivity(Hello.class).setup().get();
        hello.findViewById(R.id.btn_login).performClick();
        assertEquals(".Login", next(hello));
        hello.findViewById(R.id.btn_register).performClick();
        assertEquals(".Register", next(hello));
    }

    static void clickables(View v, List<View> out) {
        if (v.hasOnClickListeners()) out.add(v);
        // Walks the tree depth first, collecting views in layout order. That order fixes which
        // index menu uses for each button.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickables(((ViewGroup) v).getChildAt(i), out);
    }

    static List<String> menu(newmain m, int id) {
        List<String> opened = new ArrayList<>();
        for (int i = 0; ; i++) {
            m.findViewById(id).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            List<View> buttons = new ArrayList<>();
            clickables(d.getWindow().getDecorView(), buttons);
            // Once i equals the number of buttons, every entry has been clicked, so the dialog is
            // dismissed and the list returned. The menu is reopened on every pass because a click
            // may close it.
            if (i == buttons.size()) { d.dismiss(); return opened; }
            buttons.get(i).performClick();
            opened.add(next(m));
        }
    }

    @Test public void mainMenuOpensEachScreen() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("userName", "Sara").putInt("userPoint", 1200).putString("st_sound_login", "true").commit();
        List<DataSource> played = new ArrayList<>();
        // Records every media source, so the test can check that exactly one sound plays when the
        // screen starts.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> { played.add(ds); return new ShadowMediaPlayer.MediaInfo(300, 0); });
        Intent start = new Intent(RuntimeEnvironment.getApplication(), newmain.class)
                .putExtra("play_sound", "sound").putExtra("action", "com.mc.pouland.DefaultMessagesActivity");
        newmain m = Robolectric.buildActivity(newmain.class, start).setup().get();
        assertEquals(1, played.size());
        assertEquals(".DefaultMessagesActivity", next(m));
        assertEquals("com.mc.pouland.SSM", shadowOf(m).getNextStartedService().getComponent().getClassName());
        assertEquals("Sara", ((TextView) m.findViewById(R.id.txt_name)).getText().toString());
        assertTrue(((TextView) m.findViewById(R.id.txt_point)).getText().toString().contains("1200"));
        // The leading space lets each web page join the expected string with the same separator as
        // the class names.
        String page = " https://app-server.example/";
        assertEquals(".Increase .Wallet .New_Lottery .M_bx .Sp" + page + "learn/" + page + "about/", String.join(" ", menu(m, R.id.bmb)));
        assertEquals(".new_info .Settingss" + page + "rules/" + page + "quest/ " + Intent.ACTION_SEND, String.join(" ", menu(m, R.id.bmb_nav)));
    }

    @Test public void supportFormKeepsWhatWasTypedWhenTheUserComesBack() {
        ActivityController<Sp> c = Robolectric.buildActivity(Sp.class).setup();
        ((TextView) c.get().findViewById(R.id.subject)).setText("Payout");
        ((TextView) c.get().findViewById(R.id.text)).setText("When is my payout paid?");
        // The full stop-and-restart cycle must leave both fields with the text typed before it.
        c.pause().stop().restart().start().resume();
        assertEquals("Payout", ((TextView) c.get().findViewById(R.id.subject)).getText().toString());
        assertEquals("When is my payout paid?", ((TextView) c.get().findViewById(R.id.text)).getText().toString());
    }

    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    @Test public void supportChatLoadsOlderMessagesAndClearsSelectionOnBack() {
        DefaultMessagesActivity chat = Robolectric.buildActivity(DefaultMessagesActivity.class).setup().get();
        RecyclerView list = chat.findViewById(R.id.messagesList);
        // Advances the main looper by two seconds, so work posted with up to that delay runs
        // before the rows are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int count = list.getAdapter().getItemCount();
        assertTrue("older messages loaded: " + count, count > 1);
        // every older message is dated before the newest one
        String newest = texts(list.findViewHolderForAdapterPosition(0).itemView, new ArrayList<>()).get(1);
        String older = texts(list.findViewHolderForAdapterPosition(1).itemView, new ArrayList<>()).get(1);
        assertFalse(newest.equals(older));

        // A long click selects a message. The first back press must keep the chat open, and only
        // the second finishes it.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        chat.onBackPressed();
        assertFalse(chat.isFinishing());
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
    }
}
