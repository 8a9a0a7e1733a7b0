/*
 * Starts the server, builds St_sp and prints its visible texts. It then steps the main looper
 * until the screen starts another activity or a dialog shows, and prints that as well. print walks
 * the view tree depth first. Nothing is asserted; the output goes to standard output.
 */
package com.mc.pouland;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The host's part of the start: runs the server stand-in, opens the launcher St_sp and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static void print(View v) {
        // Returns at any view that isn't VISIBLE, so a hidden group's children are skipped as
        // well.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }

    @Test public void start() throws Exception {
        stubserver.StubServer.start();
        St_sp st = Robolectric.buildActivity(St_sp.class).setup().get();
        System.out.println(st.getClass().getSimpleName() + " shows:");
        print(st.getWindow().getDecorView());
        Intent next = null;
        // Stops at the first of three events: 200 rounds (about 10 s of main clock), a started
        // activity, or any dialog shown.
        for (int i = 0; i < 200 && next == null && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
            next = shadowOf(st).getNextStartedActivity();
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null) {
            System.out.println("then a dialog:");
            print(d.getWindow().getDecorView());
        }
        // getShortClassName starts with '.' for a class in the app's package.
        if (next != null) System.out.println("then opens " + next.getComponent().getShortClassName());
    }
}
