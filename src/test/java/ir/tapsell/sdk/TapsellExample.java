package ir.tapsell.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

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

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.Request;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;
import stubserver.StubServer;
import stubserver.TapsellServer;

/**
 * The README's example: a caller of the tapsell package that runs each of its jobs under
 * Robolectric against the stand-in ad service (stubserver.TapsellServer) and prints what came of it.
 * Run it with: mvn -q -B test -Dtest=TapsellExample
 */
@RunWith(RobolectricTestRunner.class)
public class TapsellExample {

    /** Starts the stand-in, gives the device a phone, and sets the package up as an app would. */
    public static Application start() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        shadowOf(phone).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), phone);
        AppPreferences.init(app);
        DataProvider.init(app, "dev-key");
        return app;
    }

    /** Plays Google Play services' advertising-id service on this device. */
    static void playServices(Application app, final String adId) {
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START")
                .setPackage("com.google.android.gms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        reply.writeNoException();
                        if (code == 1) reply.writeString(adId); else reply.writeInt(0);
                        return true;
                    }
                });
    }

    /** Runs the main looper until done holds, for up to 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The requests the stand-in took that contain text. */
    static ArrayList<String> received(String text) {
        ArrayList<String> found = new ArrayList<>();
        synchronized (TapsellServer.RECEIVED) {
            for (String request : TapsellServer.RECEIVED) if (request.contains(text)) found.add(request);
        }
        return found;
    }

    /** What RequestQueue's file holds. */
    static String queueFile() {
        try {
            return new String(Files.readAllBytes(new File(AppPreferences.getInstance().getContext().getFilesDir(),
                    "Requests/QueuedRequests.sr").toPath()));
        } catch (IOException e) {
            return "";
        }
    }

    @Test
    public void run() throws Exception {
        final Application app = start();

        // collect the user and app data; they are posted to user-data (the first post has no token yet)
        DataProvider.getInstance().collectUserData();
        await(() -> !received("POST /v2/user-data").isEmpty());
        System.out.println("user data posted: " + received("POST /v2/user-data"));

        // a call with a stale token gets 401, TokenAuthenticator fetches a token and retries
        SessionInfo.setSessionToken("stale-token");
        Response<ResponseBody> response = RetrofitClient.create(ApiService.class)
                .postSuggestions(AuthHeaders.getHeaders(), new AdRequest()).execute();
        System.out.println("token renewed: " + response.raw().priorResponse().code() + " with stale-token, then "
                + response.code() + " with " + response.raw().request().header("authorization"));

        // a queued request is stored, sent once by dispatch, then gone from the file
        String event = "events?ad=" + System.nanoTime();
        AppPreferences.getInstance().setLastDispatchTime(0);
        RequestQueue.getInstance().enqueue(new Request.Builder().url("https://api.adnetwork.example/v2/" + event).build());
        System.out.println("request queued: " + queueFile());
        RequestQueue.getInstance().dispatch();
        await(() -> !received(event).isEmpty());
        await(() -> queueFile().equals("[]"));
        System.out.println("queued request sent " + received(event).size() + " time(s), file now: " + queueFile());

        // the advertising id from Play services is stored
        playServices(app, "38400000-8cf0-11bd-b23e-10b96e40000d");
        AdvertisingIdLoader.loadAdvertisingId(app);
        await(() -> AppPreferences.getInstance().getAdvertisingId(app) != null);
        System.out.println("advertising id stored: " + AppPreferences.getInstance().getAdvertisingId(app));

        // an event sent from another thread reaches the zone's listener on the main thread
        final String[] delivered = new String[1];
        DirectAdNotifier.getInstance().subscribeRequestCallbacks("zone-1", new TapsellAdRequestListener() {
            public void onAdAvailable(TapsellAd ad) {
                delivered[0] = ad.getId() + ", on the main thread: " + (Looper.myLooper() == Looper.getMainLooper());
            }

            public void onNoAdAvailable() {
            }

            public void onError(String message) {
            }

            public void onExpiring(TapsellAd ad) {
            }
        });
        new Thread(() -> DirectAdNotifier.getInstance().notifyAdAvailable("zone-1", new TapsellAd("ad-1", "zone-1"))).start();
        await(() -> delivered[0] != null);
        System.out.println("ad available delivered: " + delivered[0]);

        // the VAST url of an ad
        System.out.println("VAST url: " + VastUrlBuilder.buildVastUrl("ad-1"));
    }
}
