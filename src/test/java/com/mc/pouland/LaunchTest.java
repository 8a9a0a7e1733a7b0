/*
 * Tests the splash screen St_sp, which routes the app at startup. launch builds it with an
 * optional action extra and waits until it either opens a target or shows a dialog. It returns
 * what opened gives, or the dialog text prefixed with "dialog", so one call serves both routing
 * checks and failure messages. The tests edit rows and prefs to reach the ban, server-down and
 * update branches. Rows are put back in finally blocks so later tests see the defaults.
 */
package com.mc.pouland;

import static com.mc.pouland.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash St_sp checks version, ban and server, then routes. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    static String launch(String action) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), St_sp.class).putExtra("action", action);
        St_sp st = Robolectric.buildActivity(St_sp.class, i).setup().get();
        String[] next = new String[1];
        // Waiting stops on whichever comes first, an opened target or a shown dialog. The array
        // keeps the target the lambda found.
        waitFor(() -> (next[0] = opened(st)) != null || dialog() != null);
        return next[0] != null ? next[0] : "dialog " + dialogText();
    }

    @Test public void launchChecksThenOpensWelcomeAndStartsMessagePoller() throws Exception {
        user(3);
        assertEquals(".Wl", launch(null));
        // Besides routing to Wl, the launch must start the SM service.
        assertEquals(SM.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test public void launchesShareTheAppRequestQueue() throws Exception {
        user(3);
        launch(null);
        // The baseline is taken after the first launch, so an unchanged count after two more shows
        // they share one queue.
        long dispatchers = ServicesTest.running("com.android.volley.NetworkDispatcher");
        launch(null);
        launch(null);
        assertEquals(dispatchers, ServicesTest.running("com.android.volley.NetworkDispatcher"));
    }

    @Test public void aServerCheckThatFailsIsAskedAgainOnlyAfterAPause() throws Exception {
        user(3);
        askedAgainOnlyAfterAPause(1, () -> Robolectric.buildActivity(St_sp.class).setup(), "app-host.example");
    }

    @Test public void notificationActionsRouteToTheirScreens() throws Exception {
        user(3);
        // The action extra picks the first screen. The Gift action goes to Lucky_Wheel, and
        // DefaultMessagesActivity goes to newmain.
        assertEquals(".New_Lottery", launch("com.mc.pouland.New_Lottery"));
        assertEquals(".Lucky_Wheel", launch("com.mc.pouland.Gift"));
        assertEquals(".Increase", launch("com.mc.pouland.Increase"));
        assertEquals(".newmain", launch("com.mc.pouland.DefaultMessagesActivity"));
    }

    @Test public void notificationsSwitchedOffStartNoPoller() throws Exception {
        user(3);
        prefs().edit().putString("st_noti", "false").commit();
        assertEquals(".Wl", launch(null));
        Intent started;
        // Drains every started service and checks that none of them is SM.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            assertTrue(!started.getComponent().getClassName().equals(SM.class.getName()));
        }
    }

    @Test public void bannedUserIsStopped() throws Exception {
        user(4);
        assertTrue(launch(null).contains("مسدود"));
    }

    @Test public void serverDownShowsItsStatus() throws Exception {
        user(3);
        // The check row is changed in place, so the change takes effect only if row hands back the
        // live map. The finally block restores error even when the assertion fails.
        Map<String, String> check = row("check", "id", "1");
        check.put("error", "true");
        check.put("status", "Back at noon");
        try {
            assertTrue(launch(null).contains("Back at noon"));
        } finally {
            check.put("error", "false");
        }
    }

    @Test public void olderVersionOffersTheUpdate() throws Exception {
        user(3);
        Map<String, String> version = row("version", "code", "23");
        // Moving the version code from 23 to 24 must bring up the update dialog and store the
        // needupdate and link prefs. The finally block sets it back to 23.
        version.put("code", "24");
        try {
            St_sp st = Robolectric.buildActivity(St_sp.class).setup().get();
            waitFor(() -> dialog() != null);
            assertEquals("needupdate", prefs().getString("needupdate", ""));
            assertEquals("https://www.app-host.example/appfiles/download.php", prefs().getString("link", ""));
            dialog().findViewById(R.id.store_update).performClick();
            assertEquals("market://details?id=com.mc.pouland", opened(st));
            dialog().findViewById(R.id.direct_update).performClick();
            // the download waits until the user allows the storage permission the tap asks for
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(st).getLastRequestedPermission().requestedPermissions[0]);
            assertTrue(dialog().findViewById(R.id.direct_update) != null);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Calls the result handler directly with request code 1, because granting the
            // permission does not itself deliver the callback.
            st.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
            Intent[] install = new Intent[1];
            waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && install[0].getType() != null);
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // The installer intent must carry the package-archive type and point at a file that
            // opens as a zip containing version.txt.
            assertTrue(new java.util.zip.ZipFile(install[0].getData().getPath()).getEntry("version.txt") != null);
        } finally {
            version.put("code", "23");
        }
    }
}
