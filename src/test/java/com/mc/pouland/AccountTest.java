/*
 * Tests the account screens end to end against the stub server: sign up, log in, password
 * recovery, profile edits, settings switches and the support mail form. Before each test the stub
 * server is started and the device's ANDROID_ID is set. fillRegister and login each build a fresh
 * activity, fill its fields, submit it and return it. Tests then check field errors, the dialog,
 * the next activity or stored preferences through statically imported helpers.
 */
package com.mc.pouland;

import static com.mc.pouland.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.RadioButton;

import com.android.volley.RequestQueue;
import com.google.android.material.textfield.TextInputLayout;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign up, log in, profile, settings and support mail. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before public void device() throws Exception {
        stubserver.StubServer.start();
        // Gives every test the same device id, "device-1".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    static Register fillRegister(String phone, String name, String email, String referal) {
        Register r = Robolectric.buildActivity(Register.class).setup().get();
        type(r, R.id.phone, phone);
        type(r, R.id.name, name);
        type(r, R.id.email, email);
        type(r, R.id.referal, referal);
        // Every registration uses password "4321", the one the tests later pass to login.
        type(r, R.id.password, "4321");
        ((RadioButton) r.findViewById(R.id.roles)).setChecked(true);
        // The Register button is tapped by its label; login below taps its button by id.
        tap(r, "Register");
        return r;
    }

    static Login login(String phone, String password) {
        Login l = Robolectric.buildActivity(Login.class).setup().get();
        type(l, R.id.phone, phone);
        type(l, R.id.password, password);
        tap(l, R.id.Login);
        return l;
    }

    @Test public void signUpThenLogInKeepsTheDeviceLoggedIn() throws Exception {
        Register r = fillRegister("09125550001", "Kian Nouri", "kian@mail.example", "PL1001");
        confirm("ثبت نام با موفقیت انجام شد");
        // After a successful sign up, Register opens the Login screen.
        assertEquals(".Login", opened(r));
        Login l = login("09125550001", "4321");
        // Login finishes once the reply is handled.
        waitFor(() -> l.isFinishing());
        assertEquals(".newmain", opened(l));
        // Login stores the user's name, points, email and id in preferences; a new user starts at
        // 0 points with an id above 7.
        assertEquals("Kian Nouri", prefs().getString("userName", ""));
        assertEquals(0, prefs().getInt("userPoint", -1));
        assertEquals("kian@mail.example", prefs().getString("userEmail", ""));
        assertTrue(prefs().getInt("userId", -1) > 7);
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        // A stored login makes a new Login screen finish at once and open the main screen.
        assertTrue(again.isFinishing());
        assertEquals(".newmain", opened(again));
    }

    @Test public void logInStoresANameWithACommaWhole() throws Exception {
        // A name with a comma, and an empty referral code.
        fillRegister("09125550004", "Nouri, Kian", "kian4@mail.example", "");
        confirm("ثبت نام با موفقیت انجام شد");
        Login l = login("09125550004", "4321");
        waitFor(() -> l.isFinishing());
        // The name must come back whole, comma included, with a level of 0.
        assertEquals("Nouri, Kian", prefs().getString("userName", ""));
        assertEquals("kian4@mail.example", prefs().getString("userEmail", ""));
        assertEquals(0, prefs().getInt("userLevel", -1));
    }

    @Test public void signUpRefusals() throws Exception {
        Register r = fillRegister("09125550002", "Kian", "kian2@mail.example", "");
        // A one-word name is refused on the form with a field error, and no dialog is shown.
        assertNotNull(((TextInputLayout) r.findViewById(R.id.input_name)).getError());
        assertNull(dialog());
        // This number already has an account (the login test uses it too), so sign up is refused.
        fillRegister("09120000003", "Reza Karimi", "reza3@mail.example", "");
        confirm("از قبل وجود دارد");
        // An unknown referral code gets both a dialog and an error on the referral field.
        r = fillRegister("09125550003", "Sima Rahimi", "sima@mail.example", "NOPE");
        confirm("کد معرف نا معتبر");
        assertNotNull(((TextInputLayout) r.findViewById(R.id.input_referal)).getError());
        tap(r, "Read the rules");
        // The rules link opens the publicWeb screen.
        assertEquals(".publicWeb", opened(r));
    }

    @Test public void logInRefusalsAndPasswordRecovery() throws Exception {
        // A known number with a wrong password.
        login("09120000003", "9999");
        confirm("شماره موبایل یا رمز عبور اشتباه است");
        // A second account, refused with a different message.
        login("09120000004", "2222");
        confirm("مسدود");
        Login l = login("0912", "1111");
        // A four-digit phone is refused on the form.
        assertNotNull(((TextInputLayout) l.findViewById(R.id.input_phone)).getError());
        tap(l, R.id.forget);
        // An email with no account.
        type(l, R.id.email, "nobody@mail.example");
        tap(l, R.id.btn_forget);
        confirm("کاربری با این آدرس ایمیل وجود ندارد");
        type(l, R.id.email, "reza@mail.example");
        tap(l, R.id.btn_forget);
        // A known email gets its password sent.
        confirm("رمز عبور به ایمیل شما فرستاده شد");
        tap(l, R.id.btn_forget);
        // A second request for the same email gets a general error message.
        confirm("مشکلی پیش آمده است");
        // None of these attempts stores a user id.
        assertEquals(-1, prefs().getInt("userId", -1));
    }

    @Test public void aReplyAfterLeavingLogInShowsNoDialog() throws Exception {
        RequestQueue queue = appQueue();
        boolean[] answered = {false};
        // Flags the moment the login request (URL ending in logn.php) finishes; |= keeps the flag
        // true once it is set.
        RequestQueue.RequestFinishedListener<Object> logIn = r -> answered[0] |= r.getUrl().endsWith("logn.php");
        queue.addRequestFinishedListener(logIn);
        Login l = Robolectric.buildActivity(Login.class).setup().get();
        type(l, R.id.phone, "09120000004");
        type(l, R.id.password, "2222");
        // Clicked directly, without waiting for the dialog to be confirmed.
        l.findViewById(R.id.Login).performClick();
        dialog().cancel();
        // Leaves the screen before the reply arrives.
        l.onBackPressed();
        waitFor(() -> answered[0]);
        // The listener is taken off the queue once the reply has come in.
        queue.removeRequestFinishedListener(logIn);
        // A reply that arrives after leaving Login must not put any text in a dialog.
        assertEquals("", dialogText());
    }

    @Test public void profileShowsSharesAndSaves() throws Exception {
        // Signs in as test user 1, whose profile shows the referral code PL1001.
        user(1);
        new_info p = Robolectric.buildActivity(new_info.class).setup().get();
        waitFor(() -> screen(p).contains("Ali Rezaei"));
        assertTrue(screen(p).contains("PL1001"));
        tap(p, R.id.share_arrow);
        // Sharing starts an intent whose EXTRA_TEXT contains the referral code.
        assertTrue(shadowOf(p).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("PL1001"));
        tap(p, R.id.copyReferal);
        ClipboardManager clip = (ClipboardManager) p.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts exactly the code on the clipboard.
        assertEquals("PL1001", clip.getPrimaryClip().getItemAt(0).getText().toString());
        type(p, R.id.name, "Ali Rezaei Moghadam");
        tap(p, R.id.btn_save_user_info);
        confirm("اطلاعات شما با موفقیت ویرایش شد");
        type(p, R.id.old_password, "9999");
        tap(p, R.id.btn_save_pw);
        // A wrong old password is refused before the new password fields are checked.
        confirm("رمز عبور قبلی اشتباه است");
        type(p, R.id.old_password, "1234");
        type(p, R.id.new_password, "12345");
        type(p, R.id.renew_password, "54321");
        tap(p, R.id.btn_save_pw);
        // New password and repeat differ ("12345" against "54321").
        confirm("تکرار رمز عبور با رمز عبور جدید یکسان نیست");
        type(p, R.id.renew_password, "12345");
        tap(p, R.id.btn_save_pw);
        confirm("رمز عبور شما تغییر کرد");
        new_info again = Robolectric.buildActivity(new_info.class).setup().get();
        // A freshly opened profile shows the saved name.
        waitFor(() -> screen(again).contains("Ali Rezaei Moghadam"));
        // No old password is kept in preferences.
        assertFalse(prefs().contains("oldpassword"));
        type(again, R.id.old_password, "12345");
        type(again, R.id.new_password, "123456");
        tap(again, R.id.btn_save_pw);
        // The repeat field is empty on the new screen, so it does not match "123456".
        confirm("تکرار رمز عبور با رمز عبور جدید یکسان نیست");
    }

    @Test public void settingsStoreSwitchesAndRunThePoller() throws Exception {
        Settingss s = Robolectric.buildActivity(Settingss.class).setup().get();
        tap(s, R.id.sb_noti);
        // Switching notifications on stores "true" as a string and starts the SM service.
        assertEquals("true", prefs().getString("st_noti", ""));
        assertEquals(SM.class.getName(), shadowOf(s).getNextStartedService().getComponent().getClassName());
        tap(s, R.id.sb_noti);
        assertEquals("false", prefs().getString("st_noti", ""));
        // Switching off stores "false" and stops the same service.
        assertEquals(SM.class.getName(), shadowOf(s).getNextStoppedService().getComponent().getClassName());
        tap(s, R.id.sb_pw);
        Settingss again = Robolectric.buildActivity(Settingss.class).setup().get();
        // A new Settingss screen restores both switches from preferences.
        assertTrue(((com.kyleduo.switchbutton.SwitchButton) again.findViewById(R.id.sb_pw)).isChecked());
        assertFalse(((com.kyleduo.switchbutton.SwitchButton) again.findViewById(R.id.sb_noti)).isChecked());
        assertEquals("true", prefs().getString("st_login", ""));
    }

    @Test public void supportMailChecksThenSends() throws Exception {
        user(3);
        // The form's sender details come from these preferences.
        prefs().edit().putString("userEmail", "reza@mail.example").putString("userName", "Reza").commit();
        Sp sp = Robolectric.buildActivity(Sp.class).setup().get();
        type(sp, R.id.subject, "Payout");
        type(sp, R.id.email, "reza@");
        type(sp, R.id.text, "When is my payout paid?");
        tap(sp, R.id.send);
        // An incomplete email is refused on the form.
        assertNotNull(((TextInputLayout) sp.findViewById(R.id.input_email)).getError());
        type(sp, R.id.email, "reza@mail.example");
        tap(sp, R.id.send);
        // Sending clears the subject, and the test waits for that.
        waitFor(() -> ((android.widget.TextView) sp.findViewById(R.id.subject)).length() == 0);
        assertEquals("", ((android.widget.TextView) sp.findViewById(R.id.text)).getText().toString());
        // The sent subject must be found as a row in "mail".
        assertNotNull(row("mail", "subject", "Payout"));
    }
}
