package ir.tapsell.sdk;

import static ir.tapsell.sdk.TapsellExample.await;
import static ir.tapsell.sdk.TapsellExample.queueFile;
import static ir.tapsell.sdk.TapsellExample.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import ir.tapsell.sdk.advertising.AdvertisingIdLoader;
import ir.tapsell.sdk.advertising.DirectAdNotifier;
import ir.tapsell.sdk.models.requestModels.AdRequest;
import ir.tapsell.sdk.network.ApiService;
import ir.tapsell.sdk.network.RetrofitClient;
import ir.tapsell.sdk.network.config.VastUrlBuilder;
import ir.tapsell.sdk.network.queue.RequestQueue;
import ir.tapsell.sdk.userdata.AuthHeaders;
import ir.tapsell.sdk.userdata.DataProvider;
import ir.tapsell.sdk.userdata.SessionInfo;

import okhttp3.Request;
import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import retrofit2.Response;

/** One test per job of the tapsell package, against the stand-in ad service. */
@RunWith(RobolectricTestRunner.class)
public class TapsellTest {

    /**
     * The stale token makes the first call fail with 401, and the client retries once with a
     * renewed token. OkHttp's priorResponse() is that 401, the final code is 200, AuthHeaders now
     * holds a different value, and the retried request carried exactly that new value in its
     * authorization header.
     */
    @Test
    public void staleTokenIsRenewedAndTheCallRetried() throws Exception {
        TapsellExample.start();
        SessionInfo.setCustomerId("dev-key");
        SessionInfo.setSessionToken("stale-token");
        Response<ResponseBody> response = RetrofitClient.create(ApiService.class)
                .postSuggestions(AuthHeaders.getHeaders(), new AdRequest()).execute();
        assertEquals(200, response.code());
        assertEquals(401, response.raw().priorResponse().code());
        assertNotEquals("stale-token", AuthHeaders.getAuthorization());
        assertEquals(AuthHeaders.getAuthorization(), response.raw().request().header("authorization"));
    }

    @Test
    public void queuedRequestIsSentOnceAndLeavesTheFile() throws Exception {
        TapsellExample.start();
        // The nanoTime suffix makes this URL unique, so received(event) counts only this test's
        // request, and a count of 1 shows it was sent exactly once.
        String event = "events?queued=" + System.nanoTime();
        // Zeroed before dispatching so that a last dispatch time stored by another test is not
        // carried into this one.
        AppPreferences.getInstance().setLastDispatchTime(0);
        RequestQueue.getInstance().enqueue(new Request.Builder().url("https://api.adnetwork.example/v2/" + event).build());
        RequestQueue.getInstance().dispatch();
        // Sending happens off the test thread; the file reads as an empty JSON array once the sent
        // request has been written out of it.
        await(() -> queueFile().equals("[]"));
        assertEquals("[]", queueFile());
        assertEquals(1, received(event).size());
    }

    @Test
    public void requestEnqueuedWhileTheQueueIsSentStaysInTheFile() throws Exception {
        TapsellExample.start();
        String sent = "events?sent" + System.nanoTime();
        String later = "events?later" + System.nanoTime();
        AppPreferences.getInstance().setLastDispatchTime(0);
        RequestQueue queue = RequestQueue.getInstance();
        queue.enqueue(new Request.Builder().url("https://api.adnetwork.example/v2/" + sent).build());
        synchronized (queue) {
            // holding the queue keeps the sender's write waiting until the second request is in
            queue.dispatch();
            // Waiting for the service to receive the first request while still holding the lock
            // puts the second enqueue between the send and the rewrite of the file.
            await(() -> received(sent).size() == 1);
            // Java monitors are reentrant, so this enqueue is not blocked by the test's own hold
            // on the queue, even if it locks the queue itself.
            queue.enqueue(new Request.Builder().url("https://api.adnetwork.example/v2/" + later).build());
        }
        // the file is read whole, not while the sender is writing it
        await(() -> !queueFile().contains(sent) && queueFile().contains(later));
        String file = queueFile();
        // The rewrite drops only what was sent: the request sent before the second enqueue is
        // gone, and the one added mid-send is still waiting.
        assertEquals(false, file.contains(sent));
        assertEquals(true, file.contains(later));
    }

    /**
     * Builds a package entry for ShadowPackageManager, with applicationInfo naming the same
     * package. Installing another entry under an existing name replaces it, which is how the test
     * moves com.example.kept from version 1 to 2.
     */
    static PackageInfo app(String name, int version) {
        PackageInfo app = new PackageInfo();
        app.packageName = name;
        app.versionCode = version;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = name;
        return app;
    }

    /**
     * Returns the body of the first user-data post made after this call. With two posts already
     * received, before is 2, the wait ends at a third, and get(2) is that new post. The wait is
     * there because the post is not read straight after collectUserData() returns.
     */
    static String postUserData() throws Exception {
        int before = received("POST /v2/user-data").size();
        DataProvider.getInstance().collectUserData();
        await(() -> received("POST /v2/user-data").size() > before);
        return received("POST /v2/user-data").get(before);
    }

    @Test
    public void userAndAppDataArePostedThenTheAppsChanges() throws Exception {
        Application app = TapsellExample.start();
        ShadowPackageManager apps = shadowOf(app.getPackageManager());
        apps.installPackage(app("com.example.kept", 1));
        apps.installPackage(app("com.example.gone", 1));
        // Clearing the stored app list makes the first post a baseline with nothing earlier to
        // compare against.
        AppPreferences.getInstance().setStoredAppEntries(app, null);
        String posted = postUserData();
        assertEquals(true, posted.contains("\"deviceModel\":\"robolectric\""));
        assertEquals(true, posted.contains("\"packageName\":\"com.mc.pouland\""));
        // The stored list becoming non-null shows that the first collection saved its snapshot;
        // changing packages before that would mix the changes into the baseline.
        await(() -> AppPreferences.getInstance().getStoredAppEntries(app) != null);
        // Against that snapshot, kept goes from version 1 to 2 and gone is removed, so the second
        // post has to report exactly these two changes.
        apps.installPackage(app("com.example.kept", 2));
        apps.deletePackage("com.example.gone");
        posted = postUserData();
        assertEquals(true, posted.contains("\"changeCode\":2"));
        Matcher encoded = Pattern.compile("\"encodedAppData\":\"([^\"]*)\"").matcher(posted);
        assertEquals(true, encoded.find());
        String changes = new String(Base64.getDecoder().decode(encoded.group(1).replace("\\u003d", "=")));
        assertEquals(true, changes.contains("\"packageName\":\"com.example.kept\",\"versionCode\":2,\"changeType\":3"));
        assertEquals(true, changes.contains("\"packageName\":\"com.example.gone\",\"versionCode\":1,\"changeType\":2"));
    }

    @Test
    public void advertisingIdIsStored() throws Exception {
        Application app = TapsellExample.start();
        // Clearing the stored id first means the non-null wait can only end with the value loaded
        // in this test.
        AppPreferences.getInstance().setAdvertisingId(app, null);
        TapsellExample.playServices(app, "ad-id-7");
        // The stored id is awaited rather than read right after this call, since it may be written
        // later.
        AdvertisingIdLoader.loadAdvertisingId(app);
        await(() -> AppPreferences.getInstance().getAdvertisingId(app) != null);
        assertEquals("ad-id-7", AppPreferences.getInstance().getAdvertisingId(app));
    }

    @Test
    public void adEventReachesItsZoneOnTheMainThread() throws Exception {
        // A one-element array lets the anonymous listener record the thread it ran on, since
        // captured locals must be effectively final.
        final Thread[] thread = new Thread[1];
        DirectAdNotifier.getInstance().subscribeRequestCallbacks("zone-5", new TapsellAdRequestListener() {
            public void onAdAvailable(TapsellAd ad) {
                thread[0] = Thread.currentThread();
            }

            public void onNoAdAvailable() {
            }

            public void onError(String message) {
            }

            public void onExpiring(TapsellAd ad) {
            }
        });
        final List<String> shown = new ArrayList<>();
        DirectAdNotifier.getInstance().subscribeShowCallbacks("zone-5", new TapsellAdShowListener() {
            public void onOpened(TapsellAd ad) {
                shown.add("opened " + ad.getId());
            }

            public void onClosed(TapsellAd ad) {
                shown.add("closed " + ad.getId());
            }
        });
        TapsellAd ad = new TapsellAd("ad-5", "zone-5");
        DirectAdNotifier.getInstance().notifyAdAvailable("zone-5", ad);
        DirectAdNotifier.getInstance().notifyAdOpened(ad);
        DirectAdNotifier.getInstance().notifyAdClosed(null, ad);
        // Still null here: the callback is queued on the main looper rather than run inside
        // notifyAdAvailable, and it runs when idle() drains that queue.
        assertNull(thread[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Looper.getMainLooper().getThread(), thread[0]);
        // Open and close events reach the zone's show listener in the order they were notified.
        assertEquals("[opened ad-5, closed ad-5]", shown.toString());
    }

    @Test
    public void vastUrlIsBuiltFromItsParts() {
        // The VAST URL is the API base followed by pre-roll, the ad id and vast; ad-1 gives the
        // URL below.
        assertEquals("https://api.adnetwork.example/v2/pre-roll/ad-1/vast", VastUrlBuilder.buildVastUrl("ad-1"));
    }
}
