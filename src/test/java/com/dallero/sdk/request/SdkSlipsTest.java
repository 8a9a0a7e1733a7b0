/*
 * Checks one SDK behaviour per test, each reached by building only the state it needs. Most tests
 * start with SdkTestSupport.reset() and then work on the fresh AdController, its database,
 * settings and config. The two listeners write every callback as a short string into results, so a
 * test can assert the order and text of what it got. clockAt moves the JVM's default time zone so
 * the local clock reads a chosen time. Each test that uses it puts the old zone back in a finally
 * block.
 */
package com.dallero.sdk.request;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import com.dallero.sdk.Ha.ErrorReporter;
import com.dallero.sdk.SdkTestSupport;
import com.dallero.sdk.adview.adutils.ADResultListener;
import com.dallero.sdk.adview.adutils.AdLoadListener;
import com.dallero.sdk.adview.adutils.ErrorCodes;
import com.dallero.sdk.core.device.DeviceInfoBuilder;
import com.dallero.sdk.data.ad.request.AdUnitType;
import com.dallero.sdk.data.local.db.AdDatabase;
import com.dallero.sdk.data.local.db.DbGateway;
import com.dallero.sdk.data.local.db.DbTask;
import com.dallero.sdk.data.local.db.ModelType;
import com.dallero.sdk.display.image.WebLayout;
import com.dallero.sdk.hA.AdController;
import com.dallero.sdk.hA.TrackerSync;
import com.dallero.sdk.ha.ha.ha.packagetrack.PackageModel;
import com.dallero.sdk.ha.ha.ha.packagetrack.PackageTableItem;
import com.dallero.sdk.ha.hA.AdObject;
import com.dallero.sdk.ha.hA.AdUnit;
import com.dallero.sdk.ha.hA.BaseItem;
import com.dallero.sdk.ha.hA.PublicResponse;
import com.dallero.sdk.ha.http.HttpClient;
import com.dallero.sdk.ha.http.HttpResponse;
import com.dallero.sdk.ha.request.Initializer;
import com.dallero.sdk.ha.request.ParamsBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Vector;

import static com.dallero.sdk.DalleroExample.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's mended slips, each shown by the result it used to get wrong. */
@RunWith(RobolectricTestRunner.class)
public class SdkSlipsTest {
    /**
     * Collects callbacks in arrival order: "ready <tag>" or "<tag> <status>" from loads, "result
     * <result>" or "reward <value>" from shows.
     */
    final List<String> results = new ArrayList<>();
    final AdLoadListener loads = new AdLoadListener() {
        public void onAdReady(String tag, String token) { results.add("ready " + tag); }
        public void onLoadError(String tag, LoadErrorStatus status) { results.add(tag + " " + status); }
    };
    final ADResultListener shows = new ADResultListener() {
        public void onAdResult(ADResult result, String data) { results.add("result " + result); }
        public void onRewardReady(String value) { results.add("reward " + value); }
    };

    /** Sets the default time zone so that the local clock reads hour:minute now. */
    static void clockAt(int hour, int minute) {
        long day = 86400000L, now = System.currentTimeMillis();
        // Target minus current time of day, wrapped into [-12 h, +12 h); now % day is the UTC time
        // of day because epoch milliseconds start at UTC midnight. Example: UTC 09:00 (32,400,000)
        // and target 11:30 (41,400,000) give 9,000,000, a +2.5 h zone; UTC 23:00 and target 01:00
        // give -79,200,000, which wraps to +7,200,000, a +2 h zone.
        long offset = ((hour * 3600000L + minute * 60000L - now % day) % day + day + day / 2) % day - day / 2;
        // The offset stays within ±12 h (at most 43,200,000 ms), so the int cast cannot overflow.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "clock"));
    }

    @Test
    public void clientCodesMapToTheirMessages() {
        // Client-side codes 5002 and 5003 must map to their own messages.
        assertEquals("NO NETWORK CONNECT", ErrorCodes.serverCodeMapper(5002));
        assertEquals("NO INTERNET ACCESS", ErrorCodes.serverCodeMapper(5003));
    }

    @Test
    public void repliesKeepTheNullTheyCarry() throws Exception {
        // reset also starts the stub server that serves the page below.
        SdkTestSupport.reset();
        ErrorReporter reporter = ErrorReporter.create(RuntimeEnvironment.getApplication());
        String page = "https://api2.adnetwork.example/creative/null-page.html";
        // get and post are private, so they are reached by reflection; they are invoked with a
        // null receiver, as static methods.
        Method get = HttpClient.class.getDeclaredMethod("get", ErrorReporter.class, String.class);
        Method post = HttpClient.class.getDeclaredMethod("post", ErrorReporter.class, JSONObject.class, String.class);
        get.setAccessible(true);
        post.setAccessible(true);
        // Both GET and POST must return the page body as text, checked by its title.
        assertTrue(((HttpResponse) get.invoke(null, reporter, page)).getBody().contains("<title>null-page.html</title>"));
        assertTrue(((HttpResponse) post.invoke(null, reporter, new JSONObject(), page)).getBody().contains("<title>null-page.html</title>"));
        // A null "link" must not stop parsing; response_code is still read as 2000.
        assertEquals(2000, new PublicResponse().parse(reporter, "{\"link\":null,\"response_code\":2000}").getResponseCode());
        // The ad's "title" becomes its name, and its null "link" comes back as an empty string.
        AdObject ad = new AdObject().parseAd(reporter, "{\"ad\":5,\"title\":\"nullable\",\"link\":null,\"token\":\"t\"}");
        assertEquals("nullable", ad.getName());
        assertEquals("", ad.getLink());
    }

    @Test
    public void storedAdKeepsItsAction() throws Exception {
        SdkTestSupport.reset();
        AdObject ad = new AdObject();
        ad.setAction("adservice://go?type=1");
        AdDatabase db = AdDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Saves the ad under unit code "u"; getAd("u") reads it back from the database.
        db.getAdStore().saveAd(ad, "1/1/2026 10:00:00", "u");
        assertEquals("adservice://go?type=1", db.getAdStore().getAd("u").getAction());
    }

    @Test
    public void aDaoFinishingLeavesTheSharedDatabaseOpenForAnother() {
        // One-element holder: the helper's subclass needs to reach the second gateway, which is
        // built only after the helper.
        final DbGateway[] other = new DbGateway[1];
        // A null database name makes SQLiteOpenHelper use an in-memory database.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), null, null, 1) {
            // Makes the nested delete run only once, so a getWritableDatabase call made by that
            // delete does not start it again.
            boolean opened;

            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE t (a INTEGER)");
            }

            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }

            @Override
            public SQLiteDatabase getWritableDatabase() {
                SQLiteDatabase db = super.getWritableDatabase();
                // the other DAO's whole operation runs just after this one has opened the database
                if (!opened) {
                    opened = true;
                    // other[0] is already set by then, since the helper is first opened by
                    // insertRow, after both gateways are built.
                    other[0].deleteRows("t", null, null, ModelType.UNIT_MODEL);
                }
                return db;
            }
        };
        // Both gateways get the same helper and the same pending-task vector.
        Vector<DbTask> pending = new Vector<>();
        DbGateway dao = new DbGateway(helper, RuntimeEnvironment.getApplication(), pending) {
            protected ContentValues toValues(BaseItem item) { return null; }
        };
        other[0] = new DbGateway(helper, RuntimeEnvironment.getApplication(), pending) {
            protected ContentValues toValues(BaseItem item) { return null; }
        };
        ContentValues row = new ContentValues();
        row.put("a", 1);
        // The second gateway's delete runs inside this insert, right after the database is opened;
        // the insert must still return 1.
        assertEquals(1, dao.insertRow("t", row, ModelType.UNIT_MODEL));
    }

    @Test
    public void packageRowsAgeByTheTwentyFourHourClock() throws Exception {
        SdkTestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        AdController controller = AdController.getInstance(app);
        PackageModel rows = controller.getDatabase().getPackageStore();
        // Today as an eight-digit yyyyMMdd number, the form the package rows store their date in.
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        PackageTableItem offered = new PackageTableItem(), installed = new PackageTableItem();
        offered.setPackageName("com.example.game");
        // The installed row names the app's own package and is marked installed and sent; the
        // offered row has only a package name.
        installed.setPackageName(app.getPackageName());
        installed.setInstalled(1);
        installed.setSent(1);
        for (PackageTableItem item : new PackageTableItem[]{offered, installed}) {
            item.setDate(today);
            rows.insert(item);
        }
        // a row with no creation time yet is valid until its date has passed
        TrackerSync.sendAll(controller);
        // Both rows survive the first sendAll.
        assertEquals(2, rows.getPackages().size());

        // clockAt changes the JVM-wide default zone, so the old one is saved here and restored in
        // finally.
        TimeZone zone = TimeZone.getDefault();
        try {
            // The first purge runs at 11:30 with today's date.
            clockAt(11, 30);
            rows.purge(controller.getConfig(), controller.getErrorReporter(), today);
            controller.getConfig().setTrackTime(1);
            // The clock moves to 13:30 the same day, two hours after the first purge, with the
            // track time set to 1 in between.
            clockAt(13, 30);
            TrackerSync.sendAll(controller);
            // After sendAll at 13:30 the first remaining row is the installed one, for the app's
            // own package.
            assertEquals(app.getPackageName(), rows.getPackages().get(0).getPackageName());
            rows.purge(controller.getConfig(), controller.getErrorReporter(), today);
            // The second purge, at 13:30, must leave no rows.
            assertEquals(0, rows.getPackages().size());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void timeUnitsReadBackTheTimeTheyStored() throws Exception {
        SdkTestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        AdController controller = AdController.getInstance(app);
        // A device id and token make the controller treat the device as registered, so loadAd
        // reaches the unit check.
        controller.getSettings().setDeviceId(7);
        controller.getSettings().setToken("t");
        controller.getInitCallback().onResult(true);
        // Stores one interstitial unit whose value is of type "time".
        new UnitUpdater(controller.getDatabase(), controller.getConfig(), ErrorReporter.create(app),
                "[{\"id\":9,\"unit_code\":\"time-unit\",\"type\":\"interstitial\",\"value\":{\"type\":\"time\",\"value\":\"5\"}}]").update();
        controller.loadAd("time-unit", loads);
        // Runs the work posted to the main looper so the load listener is called before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        // The time unit is not ready, and that is the only callback received.
        assertEquals("[time-unit adUnitNotReady]", results.toString());

        // parseDateTime is private, so it is invoked by reflection on a UnitHandler built for this
        // controller.
        Method parse = UnitHandler.class.getDeclaredMethod("parseDateTime", String.class, String.class);
        parse.setAccessible(true);
        Calendar cal = Calendar.getInstance();
        // The month and day read back must be the ones written in the date string.
        cal.setTime((java.util.Date) parse.invoke(new UnitHandler("x", controller), "2026-01-31", "10:00:00"));
        assertEquals(Calendar.JANUARY, cal.get(Calendar.MONTH));
        assertEquals(31, cal.get(Calendar.DATE));
    }

    @Test
    public void aUnitSentWithoutItsTypeIsStoredAndParcelled() throws Exception {
        SdkTestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        AdController controller = AdController.getInstance(app);
        // The unit JSON has no "type" field.
        new UnitUpdater(controller.getDatabase(), controller.getConfig(), ErrorReporter.create(app),
                "[{\"id\":9,\"unit_code\":\"plain-unit\",\"value\":{\"type\":\"count\",\"value\":\"1\"}}]").update();
        // Writes the stored unit to a Parcel and reads it back through CREATOR.
        Parcel parcel = Parcel.obtain();
        controller.getDatabase().getUnitStore().getUnit("plain-unit").writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it is rewound before reading.
        parcel.setDataPosition(0);
        // A unit stored without a type reads back as INTERSTITIAL.
        assertEquals(AdUnitType.INTERSTITIAL, AdUnit.CREATOR.createFromParcel(parcel).getType());
    }

    @Test
    public void aLoadLeftInProcessPastTheIntervalIsDropped() throws Exception {
        SdkTestSupport.reset();
        AdController controller = AdController.getInstance(RuntimeEnvironment.getApplication());
        // Registered, but no initialize reply follows, so both loads stay pending.
        controller.getSettings().setDeviceId(7);
        controller.getSettings().setToken("t");
        TimeZone zone = TimeZone.getDefault();
        try {
            // The two loads are two minutes apart, across noon.
            clockAt(11, 59);
            controller.loadAd("u", loads);
            clockAt(12, 1);
            controller.loadAd("u", new AdLoadListener() {
                public void onAdReady(String tag, String token) { results.add("again ready " + tag); }
                public void onLoadError(String tag, LoadErrorStatus status) { results.add("again " + tag + " " + status); }
            });
        } finally {
            TimeZone.setDefault(zone);
        }
        // no initialize reply comes, so the loads end when their wait runs out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
        // The first callback to arrive must be the second load's internalError.
        assertEquals("again u internalError", results.get(0));
    }

    @Test
    public void aShortGsfIdIsSentWhole() throws Exception {
        SdkTestSupport.reset();
        AdController controller = AdController.getInstance(RuntimeEnvironment.getApplication());
        JSONObject params = ParamsBuilder.deviceParams(controller.getErrorReporter(),
                DeviceInfoBuilder.build(controller, "3a7f09c2e11b5d4"));
        assertEquals("3a7f09c2e11b5d4", params.getString("gsf_id"));
    }

    @Test
    public void anInitializeThatCannotConnectReportsFailure() throws Exception {
        SdkTestSupport.reset();
        AdController controller = AdController.getInstance(RuntimeEnvironment.getApplication());
        controller.getInitCallback().onResult(true);
        // Nothing listens on port 1 of the loopback address, so initialize cannot connect.
        controller.getConfig().setSdkBaseUrl("https://127.0.0.1:1/");
        Initializer.initialize(controller);
        // Waits until the network status value turns false.
        assertTrue(await(() -> !controller.getNetworkStatus().getValue()));
    }

    @Test
    public void aShowErrorOtherThan404EndsTheShow() throws Exception {
        SdkTestSupport.reset();
        AdController controller = AdController.getInstance(RuntimeEnvironment.getApplication());
        controller.loadAd("u", loads);
        // Sets up a load and an ad in progress for unit "u" before the error arrives.
        controller.setAdInProgress(true);
        // HTTP 500, not 404, with error code 3001.
        new AdResultHandler().handleShowError(new HttpResponse(500, "{\"code\":3001}"), "u", controller);
        controller.showAd("u", false, shows);
        // The next showAd must answer internalError as its latest result.
        assertEquals("result internalError", results.get(results.size() - 1));
    }

    @Test
    public void errorViewGetsItsOwnLayoutParams() throws Exception {
        WebLayout layout = new WebLayout(RuntimeEnvironment.getApplication());
        // setup builds the web view and the error view this test compares.
        layout.setup(0, false);
        // errorView is private, so it is read by reflection.
        Field error = WebLayout.class.getDeclaredField("errorView");
        error.setAccessible(true);
        // Each view needs its own LayoutParams object; a shared one would let a change to one
        // view's size or margins change the other as well.
        assertNotSame(layout.getWebView().getLayoutParams(), ((View) error.get(layout)).getLayoutParams());
    }
}
