package com.dallero.sdk;

import android.os.Looper;
import android.view.View;

import com.dallero.sdk.DalleroExample.Host;
import com.dallero.sdk.adview.ADView;
import com.dallero.sdk.display.image.CloseView;
import com.dallero.sdk.display.image.WebLayout;
import com.dallero.sdk.display.video.ControllerView;
import com.dallero.sdk.display.video.TapPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D5: a video unit's ad plays in ADView on ExoPlayer, with its controls, force link, stats and result. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoAdTest {

    /** Lets time pass (the player's clock is the looper's) until the condition holds, up to 20 s of waiting. */
    static boolean play(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    @Test
    public void videoAdPlaysToItsEndPage() throws Exception {
        SdkTestSupport.reset();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        assertTrue(play(() -> host.dallero.isInitializeDone() && SdkTestSupport.unitCount(host) > 0));
        host.dallero.loadAd("video-unit", host);
        assertTrue(play(() -> !host.results.isEmpty()));
        host.dallero.showAd("video-unit", host);
        assertTrue(play(() -> SdkTestSupport.adView() != null));
        ADView ad = SdkTestSupport.adView();
        assertTrue("player ready", play(() -> SdkTestSupport.find(ad, ControllerView.class) != null));
        ControllerView controls = SdkTestSupport.find(ad, ControllerView.class);
        TapPlayer player = SdkTestSupport.find(ad, TapPlayer.class);
        controls.getmMute().performClick();
        assertEquals(0f, player.getPlayer().getVolume(), 0f);
        assertTrue("force link", play(() -> controls.getmForceLinkView().getVisibility() == View.VISIBLE));
        WebLayout endPage = SdkTestSupport.find(ad, WebLayout.class);
        assertTrue("ended", play(() -> endPage.getVisibility() == View.VISIBLE));
        assertEquals(100, controls.getmProgress().getProgress());
        SdkTestSupport.find(endPage, CloseView.class).performClick();
        assertTrue(play(() -> host.results.contains("onAdResult: adVideoClosedAfterFulView")));
        assertTrue(play(() -> stubserver.AdServer.RECEIVED.containsKey("statistics")));
        Map<String, String> stats = stubserver.AdServer.RECEIVED.get("statistics").get(0);
        assertEquals("1", stats.get("mute"));
        assertEquals("100", stats.get("view_percent"));
    }
}
