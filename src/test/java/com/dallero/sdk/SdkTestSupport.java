/*
 * Puts the SDK back to a fresh state before a test and reaches the ADView activity the SDK
 * launches. reset() starts the stub server, grants one permission and nulls the static "instance"
 * field of three classes, so the next getInstance call builds a new object. It also drops the
 * cached ADView. adView() builds that activity from the next started intent and caches it. find
 * searches a view tree for the first view of a type, and closeAd uses both to click the ad's close
 * button.
 */
package com.dallero.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dallero.sdk.adview.ADView;
import com.dallero.sdk.data.local.db.AdDatabase;
import com.dallero.sdk.display.image.CloseView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Test plumbing: a fresh SDK per test (its singletons are static), and the ADView it opens. */
public class SdkTestSupport {
    static ADView adView;

    public static void reset() throws Exception {
        // Logging is opt-in: running with the system property sdk.log=true sends Robolectric's log
        // output to standard out.
        if (Boolean.getBoolean("sdk.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        stubserver.StubServer.start();
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions("com.google.android.providers.gsf.permission.READ_GSERVICES");
        for (Class<?> c : new Class<?>[]{com.dallero.sdk.hA.AdController.class, com.dallero.sdk.adview.Dallero.class, AdDatabase.class}) {
            // Each of these classes must have a static field named exactly "instance"; otherwise
            // getDeclaredField throws NoSuchFieldException and reset fails.
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // The null receiver addresses the static field, and the null value makes the next
            // getInstance call construct a new object.
            f.set(null, null);
        }
        // Clearing the cache makes adView() look at newly started intents again instead of
        // returning an activity from a previous test.
        adView = null;
    }

    public static long unitCount(Context context) {
        // Counts the rows of AD_UNIT_ITEMS; tests poll this until it is above zero to know the
        // unit list has been stored.
        return DatabaseUtils.queryNumEntries(AdDatabase.getInstance(context).getReadableDatabase(), "AD_UNIT_ITEMS");
    }

    /** The ADView the SDK started, built once it has been asked for. */
    public static ADView adView() {
        if (adView == null) {
            // getNextStartedActivity consumes the intent it returns, so an intent that is not for
            // ADView is dropped and a later call looks at the next one.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Only an intent whose component class is ADView is turned into an activity; any other
            // leaves the cache null.
            if (intent != null && ADView.class.getName().equals(intent.getComponent().getClassName()))
                adView = Robolectric.buildActivity(ADView.class, intent).setup().get();
        }
        return adView;
    }

    static <T extends View> T find(View view, Class<T> type) {
        // The check runs before the children are searched, so a matching container is returned
        // ahead of any matching view inside it (depth-first, first match wins).
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        // Null when no view in the subtree has the type.
        return null;
    }

    public static <T extends View> T find(Activity activity, Class<T> type) {
        // Searching from the decor view covers the whole window, not only the content view.
        return find(activity.getWindow().getDecorView(), type);
    }

    public static void closeAd() {
        // Needs an ADView that holds a CloseView; if either is missing this throws
        // NullPointerException.
        find(adView(), CloseView.class).performClick();
    }
}
