/*
 * Drives the launch path from the splash to the main screen in Robolectric, clicking through each
 * screen in turn. It registers a new user, logs in, and checks that the main screen shows the
 * registered name. Each hop goes through next, which waits for the intent the previous screen
 * started, checks its class and builds the next activity from that same intent, so extras carry
 * over.
 */
package com.mc.pouland;

import static com.mc.pouland.Ui.type;
import static com.mc.pouland.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launch flow against the server stand-in: St_sp, Wl, Hello, Register, Login, newmain. */
@RunWith(RobolectricTestRunner.class)
public class FlowTest {

    /**
     * Polls with waitFor because the start can come from a callback after a reply rather than from
     * the click itself. The one-element array lets the lambda hand back the intent it found.
     */
    static <T extends Activity> T next(Activity from, Class<T> to) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(to.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(to, next[0]).setup().get();
    }

    @Test public void launchRegisterLogin() throws Exception {
        stubserver.StubServer.start();
        // Puts a fixed ANDROID_ID into secure settings before the splash is built, so anything
        // that reads it during the run gets a known value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a1e");
        Wl wl = next(Robolectric.buildActivity(St_sp.class).setup().get(), Wl.class);
        wl.findViewById(R.id.btn_start).performClick();
        Hello hello = next(wl, Hello.class);
        hello.findViewById(R.id.btn_register).performClick();

        Register reg = next(hello, Register.class);
        type(reg, R.id.phone, "09125550101");
        type(reg, R.id.name, "Parisa Rahimi");
        type(reg, R.id.email, "parisa@mail.example");
        type(reg, R.id.password, "pw4321");
        ((RadioButton) reg.findViewById(R.id.roles)).setChecked(true);
        reg.onRegisterClick(null);
        // Waits until two dialogs have been shown in total, then dismisses the latest before
        // waiting for Login to start.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        ShadowDialog.getLatestDialog().dismiss();

        Login login = next(reg, Login.class);
        type(login, R.id.phone, "09125550101");
        type(login, R.id.password, "pw4321");
        login.onLoginClick(null);
        newmain m = next(login, newmain.class);
        // newmain was built from the intent Login started, so getIntent here returns that intent
        // with the extras Login put on it.
        assertEquals("sound", m.getIntent().getStringExtra("play_sound"));
        assertEquals("Parisa Rahimi", ((TextView) m.findViewById(R.id.txt_name)).getText().toString());
    }
}
