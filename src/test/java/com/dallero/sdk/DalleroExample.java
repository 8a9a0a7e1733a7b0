/*
 * Robolectric test that drives the SDK as a host app would. The Host activity creates a Dallero
 * instance and sets the app token in onCreate, and serves as both load and result listener,
 * recording every callback as a line in results. run() waits for initialization, loads and shows
 * one ad, closes it, then verifies the token from the first callback and an unknown one. Each step
 * polls the main looper through await until the expected number of lines exists, because callbacks
 * arrive asynchronously.
 */
package com.dallero.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.dallero.sdk.adview.Dallero;
import com.dallero.sdk.adview.adutils.ADResultListener;
import com.dallero.sdk.adview.adutils.AdLoadListener;
import com.dallero.sdk.adview.adutils.VerifyTokenListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's example: Host is an app's Activity using the SDK; run() starts it under Robolectric
 * against the ad-server stand-in and prints each result.
 */
@RunWith(RobolectricTestRunner.class)
public class DalleroExample {

    public static class Host extends Activity implements AdLoadListener, ADResultListener {
        public final List<String> results = new ArrayList<>();
        public Dallero dallero;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Made in onCreate so the instance exists as soon as buildActivity().setup() returns.
            dallero = Dallero.newInstance(this);
            dallero.setToken("demo-app-token", false);
        }

        public void verify(String token) {
            // The answer comes through the listener, so each verify adds a line later rather than
            // returning a value.
            dallero.verifyToken(token, new VerifyTokenListener() {
                @Override
                public void onTokenVerified(TokenResult result) {
                    print("verifyToken(" + token + "): " + result);
                }
            });
        }

        @Override
        public void onAdReady(String unit, String token) {
            // The token printed here is later pulled back out of this line by a regex.
            print("onAdReady(" + unit + ", " + token + ")");
        }

        @Override
        public void onLoadError(String unit, LoadErrorStatus status) {
            print("onLoadError(" + unit + "): " + status);
        }

        @Override
        public void onAdResult(ADResult result, String data) {
            print("onAdResult: " + result);
        }

        @Override
        public void onRewardReady(String value) {
            print("onRewardReady: " + value);
        }

        void print(String line) {
            results.add(line);
            System.out.println(line);
        }
    }

    /** Idles the main looper until the condition holds, for up to 15 s. */
    public static boolean await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 300 rounds of 50 ms give the 15 000 ms limit; each round first runs the tasks posted to
        // the main thread.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle runs tasks posted during the final sleep; the result says whether the
        // condition held or time ran out.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    @Test
    public void run() throws Exception {
        SdkTestSupport.reset();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        await(() -> host.dallero.isInitializeDone() && SdkTestSupport.unitCount(host) > 0);
        System.out.println("getDalleroVersion: " + host.dallero.getDalleroVersion()
                + ", isInitializeDone: " + host.dallero.isInitializeDone());
        host.dallero.loadAd("reward-unit", host);
        await(() -> host.results.size() >= 1);
        host.dallero.showAd("reward-unit", host);
        await(() -> SdkTestSupport.adView() != null);
        SdkTestSupport.closeAd();
        // Two lines more than the load line, from showing and closing the ad.
        await(() -> host.results.size() >= 3);
        // The greedy regex keeps the text after the last ", " up to the closing parenthesis:
        // "onAdReady(reward-unit, abc)" becomes "abc".
        String token = host.results.get(0).replaceAll(".*, (.*)\\)", "$1");
        host.verify(token);
        host.verify("no-such-token");
        // Five lines: the load, two from the show and close, and the two verify answers.
        await(() -> host.results.size() >= 5);
        host.dallero.destroy();
    }
}
