/*
 * Robolectric tests driving the SDK through the same Host activity as the example, then checking
 * host callback lines, started intents, files on disk and calls recorded by AdServer. setUp resets
 * shared SDK state, starts a Host and waits until initialization reports five units; show loads
 * and then shows a unit and returns the ad activity; last waits for the n-th callback line and
 * returns it. Tests depend on call order: each load or show must be followed by a wait before
 * results are read, because the SDK's work finishes on the main looper asynchronously.
 */
package com.dallero.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dallero.sdk.Ha.ErrorReporter;
import com.dallero.sdk.adview.ADView;
import com.dallero.sdk.adview.Dallero;
import com.dallero.sdk.adview.adutils.VerifyTokenListener;
import com.dallero.sdk.controller.creative.CreativeHandler;
import com.dallero.sdk.data.local.db.AdDatabase;
import com.dallero.sdk.display.defined.RoundedWebView;
import com.dallero.sdk.display.image.CloseView;
import com.dallero.sdk.hA.AdController;
import com.dallero.sdk.hA.TrackerSync;
import com.dallero.sdk.ha.hA.BaseItem;
import com.dallero.sdk.ha.ha.hA.StatePrefs;
import com.dallero.sdk.ha.ha.ha.packagetrack.PackageTableItem;
import com.dallero.sdk.internal.Downloader;
import com.dallero.sdk.storage.files.FileHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.AdServer;

import static com.dallero.sdk.DalleroExample.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's set-up, token check, load, web ad, sync and state, each from the host app's calls, against the ad-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DalleroSdkTest {

    /**
     * The reset must come before the activity is built, since onCreate already sets the token and
     * starts the SDK.
     */
    static DalleroExample.Host setUp() throws Exception {
        SdkTestSupport.reset();
        DalleroExample.Host host = Robolectric.buildActivity(DalleroExample.Host.class).setup().get();
        // A false await fails here instead of letting every later step time out.
        assertTrue(await(() -> host.dallero.isInitializeDone() && SdkTestSupport.unitCount(host) == 5));
        return host;
    }

    /**
     * Counts requests AdServer recorded under a call name; a name never called gives 0 rather than
     * a null list.
     */
    static int received(String call) {
        List<Map<String, String>> list = AdServer.RECEIVED.get(call);
        return list == null ? 0 : list.size();
    }

    /** Loads the unit's ad and shows it: the ADView that opens. */
    static ADView show(DalleroExample.Host host, String unit) throws Exception {
        host.dallero.loadAd(unit, host);
        // Waits for the load callback so that showAd runs on a loaded unit.
        last(host, 1);
        host.dallero.showAd(unit, host);
        assertTrue(await(() -> SdkTestSupport.adView() != null));
        return SdkTestSupport.adView();
    }

    /**
     * count is 1-based: last(host, 2) waits for two lines and returns the second; the assert fails
     * once await gives up with fewer.
     */
    static String last(DalleroExample.Host host, int count) throws Exception {
        assertTrue(await(() -> host.results.size() >= count));
        return host.results.get(count - 1);
    }

    @Test
    public void setTokenRegistersInitializesAndReportsState() throws Exception {
        DalleroExample.Host host = setUp();
        assertTrue(new StatePrefs(host).getDeviceId() > 1000);
        assertTrue(await(() -> FileHandler.areResourcesPresent(host)));
        assertEquals("3.0.13", host.dallero.getDalleroVersion());
        Dallero old = host.dallero;
        // After destroy, newInstance builds a new object rather than handing back the old one.
        old.destroy();
        assertNotSame(old, Dallero.newInstance(host));
    }

    @Test
    public void verifyTokenAnswersFromTheServer() throws Exception {
        DalleroExample.Host host = setUp();
        host.dallero.loadAd("web-unit", host);
        // Waits for the first line, then keeps the token after its last comma, as in the example.
        String token = last(host, 1).replaceAll(".*, (.*)\\)", "$1");
        host.verify(token);
        // An ad that was loaded but never shown reports NOT_USED.
        assertEquals("verifyToken(" + token + "): " + VerifyTokenListener.TokenResult.NOT_USED, last(host, 2));
        host.verify("no-such-token");
        assertEquals("verifyToken(no-such-token): TOKEN_NOT_FOUND", last(host, 3));
    }

    @Test
    public void loadAdReportsReadyOrTheServersReason() throws Exception {
        DalleroExample.Host host = setUp();
        // Each pair is a unit and the start of the line its load must produce; unknown, disabled
        // and empty units each give the server's reason.
        String[][] cases = {{"web-unit", "onAdReady(web-unit, 101-"}, {"no-such-unit", "onLoadError(no-such-unit): adUnitNotFound"},
                {"off-unit", "onLoadError(off-unit): adUnitDisabled"}, {"empty-unit", "onLoadError(empty-unit): noAdReady"}};
        for (int i = 0; i < cases.length; i++) {
            host.dallero.loadAd(cases[i][0], host);
            // Lines accumulate, so case i is line i + 1; the line itself serves as the failure
            // message.
            assertTrue(last(host, i + 1), last(host, i + 1).startsWith(cases[i][1]));
        }
    }

    @Test
    public void showAdOpensADViewAClickRunsItsActionAndTheRewardComes() throws Exception {
        DalleroExample.Host host = setUp();
        host.dallero.loadAd("reward-unit", host);
        last(host, 1);
        // Baseline taken before showing, so the later check counts exactly one statistics call
        // added by the show and click.
        int stats = received("statistics");
        host.dallero.showAd("reward-unit", host);
        assertTrue(await(() -> SdkTestSupport.adView() != null));
        ADView view = SdkTestSupport.adView();
        WebView web = SdkTestSupport.find(view, WebView.class);
        // The page is loaded from the server's creative path, not from the cache folder.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/creative/page-102.html"));
        // the market link of the page: the app is installed, so it opens in that package
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "adservice://go?type=2&package=com.mc.pouland"
                + "&uri=market%3A%2F%2Fdetails%3Fid%3Dcom.mc.pouland&destination=https%3A%2F%2Fplay.example&close=1");
        // The percent-decoded uri parameter becomes the intent data and the package parameter its
        // target package, since that app is installed.
        Intent started = shadowOf(view).getNextStartedActivity();
        assertEquals("com.mc.pouland", started.getPackage());
        assertEquals("market://details?id=com.mc.pouland", started.getDataString());
        // The click yields skipAndClicked, then the reward of 25 arrives as the third line.
        assertEquals("onAdResult: skipAndClicked", last(host, 2));
        assertEquals("onRewardReady: 25", last(host, 3));
        assertEquals(stats + 1, received("statistics"));
    }

    @Test
    public void marketLinkTheAppCannotOpenGoesToItsWebPage() throws Exception {
        DalleroExample.Host host = setUp();
        ADView view = show(host, "reward-unit");
        WebView web = SdkTestSupport.find(view, WebView.class);
        // the app is installed but opens no market link; a browser opens the web page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter pages = new IntentFilter(Intent.ACTION_VIEW);
        pages.addCategory(Intent.CATEGORY_DEFAULT);
        pages.addDataScheme("https");
        shadowOf(view.getPackageManager()).addActivityIfNotPresent(browser);
        // The filter matches VIEW intents with https data, so the destination parameter resolves
        // to this browser.
        shadowOf(view.getPackageManager()).addIntentFilterForActivity(browser, pages);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "adservice://go?type=2&package=com.mc.pouland"
                + "&uri=market%3A%2F%2Fdetails%3Fid%3Dcom.mc.pouland&destination=https%3A%2F%2Fplay.example&close=1");
        // The decoded destination, not the market uri, is what starts.
        assertEquals("https://play.example", shadowOf(view).getNextStartedActivity().getDataString());
        assertEquals("onAdResult: skipAndClicked", last(host, 2));
    }

    @Test
    public void linksThatKeepTheAdOpenThenItsCloseLink() throws Exception {
        DalleroExample.Host host = setUp();
        ADView view = show(host, "web-unit");
        WebView web = SdkTestSupport.find(view, WebView.class);
        // a page address with a bare percent sign opens as written
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "adservice://go?type=1&destination=https://play.example/100%&close=0");
        // The percent sign is not followed by hex digits, so the destination goes out undecoded
        // instead of failing.
        assertEquals("https://play.example/100%", shadowOf(view).getNextStartedActivity().getDataString());
        // a parameter without a value
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "adservice://go?type=2&package=com.mc.pouland"
                + "&uri=market%3A%2F%2Fdetails%3Fid%3Dcom.mc.pouland&destination=https%3A%2F%2Fplay.example&close");
        // A close parameter with no value still lets the market link open.
        assertEquals("market://details?id=com.mc.pouland", shadowOf(view).getNextStartedActivity().getDataString());
        // Neither link ended the ad: close=0 and a bare close both keep it open.
        assertFalse(view.isFinishing());
        // intent:finish is the page's close link; it reports adImageClosed and finishes the ad
        // activity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent:finish");
        assertEquals("onAdResult: adImageClosed", last(host, 2));
        assertTrue(view.isFinishing());
    }

    @Test
    public void adPageGetsTypedKeysButNotBack() {
        // A plain activity is enough, since the view is built without loading any ad.
        RoundedWebView page = new RoundedWebView(Robolectric.buildActivity(Activity.class).setup().get());
        // Typed keys return false so they pass on to the page; back returns true, so it is
        // consumed and does not leave the ad.
        assertFalse(page.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void cachedWebAdShowsItsCachedPageAndClosesAfterItsTimer() throws Exception {
        DalleroExample.Host host = setUp();
        // The cache fills in the background after set-up, so the page file is awaited before
        // showing.
        assertTrue(await(() -> new File(new FileHandler().getCacheFile(host, "101"), "assets/page-101.html").exists()));
        WebView web = SdkTestSupport.find(show(host, "web-unit"), WebView.class);
        // Shown from ad 101's cache folder rather than from the network.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("/cache/101/assets/page-101.html"));
        CloseView close = SdkTestSupport.find(SdkTestSupport.adView(), CloseView.class);
        // Closing is disabled at first; four seconds of main-looper time later the timer has
        // enabled it.
        assertFalse(close.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(close.isEnabled());
    }

    @Test
    public void creativesAreCachedOnceFetchedAndFailedFetchesAreNot() throws Exception {
        DalleroExample.Host host = setUp();
        // Passes the controller's config and error reporter so failures go through its normal
        // reporting.
        AdController controller = AdController.getInstance(host);
        String base = "https://api2.adnetwork.example/";
        // A download from a path that does not exist, to check below that nothing is kept for it.
        Downloader.download(host, base + "gone/start-9.html", controller.getErrorReporter());
        // a page that fails to come, then one with no media files
        new CreativeHandler(host, "[{\"id\":8,\"link\":\"" + base + "gone/page-8.html\",\"media_file\":[]},"
                + "{\"id\":7,\"link\":\"" + base + "creative/page-7.html\",\"media_file\":[]}]")
                .parseCreatives(controller.getConfig(), controller.getErrorReporter());
        // An empty id gives the parent cache folder, which holds one folder per creative id.
        File cache = new FileHandler().getCacheFile(host, "");
        assertTrue(await(() -> new File(cache, "7/assets/page-7.html").exists()));
        assertFalse(new File(cache, "8/assets/page-8.html").exists());
        // The failed download left no file, so getFile returns null.
        assertNull(Downloader.getFile(host, base + "gone/start-9.html"));
    }

    @Test
    public void syncSendsInstallsUninstallsAndErrorLogs() throws Exception {
        DalleroExample.Host host = setUp();
        AdDatabase db = AdDatabase.getInstance(host);
        // created-at text in BaseItem's pattern, and the date as a yyyyMMdd number, i.e. year ×
        // 10000 + month × 100 + day.
        String now = new SimpleDateFormat(BaseItem.CREATED_AT_PATTERN).format(new Date());
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        // an ad's package now installed, and one whose install was reported but is gone now
        String[][] rows = {{"com.mc.pouland", "0", "tok-installed"}, {"com.gone.app", "1", "tok-removed"}};
        // The second column fills both the installed and sent flags, 0 in the first row and 1 in
        // the second; ad ids are 200 and 201.
        for (int i = 0; i < rows.length; i++) {
            PackageTableItem item = new PackageTableItem();
            item.setPackageName(rows[i][0]);
            item.setInstalled(Integer.parseInt(rows[i][1]));
            item.setSent(Integer.parseInt(rows[i][1]));
            item.setToken(rows[i][2]);
            item.setAdId(200 + i);
            item.setDate(today);
            item.setCreatedAt(now);
            db.getPackageStore().insert(item);
        }
        // Queues an error log so the sync also has one to send.
        ErrorReporter.create(host).report("broken thing");
        TrackerSync.runSync(AdController.getInstance(host));
        // The three kinds are awaited together, each needing at least one recorded call.
        assertTrue(await(() -> received("install") > 0 && received("uninstall") > 0 && received("setsdklog") > 0));
        assertEquals("tok-installed", AdServer.RECEIVED.get("install").get(0).get("token"));
        // The install report carries action 1.
        assertEquals("1", AdServer.RECEIVED.get("install").get(0).get("action"));
        assertEquals("tok-removed", AdServer.RECEIVED.get("uninstall").get(0).get("token"));
        assertTrue(AdServer.RECEIVED.get("setsdklog").get(0).get("errors").contains("broken thing"));
    }

    @Test
    public void expiredCachedAdIsCheckedWithTheServer() throws Exception {
        DalleroExample.Host host = setUp();
        com.dallero.sdk.ha.hA.AdObject ad = new com.dallero.sdk.ha.hA.AdObject();
        ad.setToken("old-token");
        // The saved time is long past, so the cached token counts as expired.
        AdDatabase.getInstance(host).getAdStore().saveAd(ad, "1/1/2020 10:00:00", "web-unit");
        host.dallero.loadAd("web-unit", host);
        host.dallero.showAd("web-unit", host);
        // Load and show run without a wait in between; the expired-token result arrives as the
        // second line.
        assertEquals("onAdResult: tokenExpired", last(host, 2));
    }
}
