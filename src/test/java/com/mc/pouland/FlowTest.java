package com.mc.pouland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launch flow against the server stand-in: St_sp, Wl, Hello, Register, Login, newmain. */
@RunWith(RobolectricTestRunner.class)
public class FlowTest {

    static void await(BooleanSupplier done) throws Exception {
        boolean ok = false;
        for (int i = 0; i < 200 && !(ok = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue(ok);
    }

    static Intent opened(Activity from, Class<?> to) throws Exception {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(to.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test public void launchRegisterLogin() throws Exception {
        stubserver.StubServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a1e");
        St_sp st = Robolectric.buildActivity(St_sp.class).setup().get();
        Wl wl = Robolectric.buildActivity(Wl.class, opened(st, Wl.class)).setup().get();
        wl.findViewById(R.id.btn_start).performClick();
        Hello hello = Robolectric.buildActivity(Hello.class, opened(wl, Hello.class)).setup().get();
        hello.findViewById(R.id.btn_register).performClick();

        Register reg = Robolectric.buildActivity(Register.class, opened(hello, Register.class)).setup().get();
        type(reg, R.id.phone, "09125550101");
        type(reg, R.id.name, "Parisa Rahimi");
        type(reg, R.id.email, "parisa@mail.example");
        type(reg, R.id.password, "pw4321");
        ((RadioButton) reg.findViewById(R.id.roles)).setChecked(true);
        reg.onRegisterClick(null);
        await(() -> ShadowDialog.getShownDialogs().size() == 2);
        ShadowDialog.getLatestDialog().dismiss();

        Login login = Robolectric.buildActivity(Login.class, opened(reg, Login.class)).setup().get();
        type(login, R.id.phone, "09125550101");
        type(login, R.id.password, "pw4321");
        login.onLoginClick(null);
        Intent main = opened(login, newmain.class);
        assertEquals("sound", main.getStringExtra("play_sound"));
        newmain m = Robolectric.buildActivity(newmain.class, main).setup().get();
        assertEquals("Parisa Rahimi", ((TextView) m.findViewById(R.id.txt_name)).getText().toString());
    }
}
