/*
 * Tests the video ad from load to close through a Host activity and the SDK's real views.
 * showVideo resets the SDK, waits until initialize is done and a unit row is stored, then loads
 * and shows "video-unit", and returns the ControllerView once ADView contains one. play advances
 * the main looper while polling a condition. stats reads what the stub ad server recorded under
 * "statistics". Two tests build a TapPlayer and a ForceLinkLayout on their own, without the SDK
 * flow.
 */
package com.dallero.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.dallero.sdk.DalleroExample.Host;
import com.dallero.sdk.adview.ADView;
import com.dallero.sdk.display.image.CloseView;
import com.dallero.sdk.display.image.WebLayout;
import com.dallero.sdk.display.palette.ColorPalette;
import com.dallero.sdk.display.video.ControllerView;
import com.dallero.sdk.display.video.ForceLinkLayout;
import com.dallero.sdk.display.video.ForceLinkView;
import com.dallero.sdk.display.video.TapPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A video unit's ad plays in ADView on ExoPlayer, with its controls, force link, stats and result. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {

    /** Lets time pass (the player's clock is the looper's) until the condition holds, up to 20 s of waiting. */
    static boolean play(BooleanSupplier done) throws InterruptedException {
        // Each round moves the looper clock 100 ms and sleeps 50 ms of real time, so threads off
        // the looper (such as requests to the stub server) can progress; 400 rounds give 40 s of
        // looper time and 20 s of real sleep.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The condition is read once more after the loop, so the result is true if it became true
        // in the last round; callers assert on it.
        return done.getAsBoolean();
    }

    /**
     * Set by showVideo; tests read its dallero instance and the results it collected from the SDK
     * callbacks.
     */
    Host host;

    /** A fresh SDK loads and shows the video unit's ad; returns the controls once the player is ready. */
    ControllerView showVideo() throws Exception {
        SdkTestSupport.reset();
        // Removing earlier statistics makes stats(1) refer to the first ad shown in this test.
        stubserver.AdServer.RECEIVED.remove("statistics");
        host = Robolectric.buildActivity(Host.class).setup().get();
        // Loading waits until initialize has finished and at least one row is in AD_UNIT_ITEMS.
        assertTrue(play(() -> host.dallero.isInitializeDone() && SdkTestSupport.unitCount(host) > 0));
        host.dallero.loadAd("video-unit", host);
        // Any entry in host.results means the load has answered; showAd is called only after that.
        assertTrue(play(() -> !host.results.isEmpty()));
        host.dallero.showAd("video-unit", host);
        assertTrue(play(() -> SdkTestSupport.adView() != null));
        // The ControllerView is looked up repeatedly because it may appear in ADView some time
        // after the activity itself.
        assertTrue("player ready", play(() -> SdkTestSupport.find(SdkTestSupport.adView(), ControllerView.class) != null));
        return SdkTestSupport.find(SdkTestSupport.adView(), ControllerView.class);
    }

    /** The stats of the count-th ad shown in this test, once they came in. */
    static Map<String, String> stats(int count) throws InterruptedException {
        // computeIfAbsent puts an empty list under "statistics" if none is there yet, and the
        // lambda below checks the size of that same list.
        List<Map<String, String>> all = stubserver.AdServer.RECEIVED.computeIfAbsent("statistics", k -> new ArrayList<>());
        assertTrue("stats sent", play(() -> all.size() >= count));
        // count is 1-based: stats(1) is the first entry received.
        return all.get(count - 1);
    }

    @Test
    public void videoAdPlaysToItsEndPage() throws Exception {
        ControllerView controls = showVideo();
        ADView ad = SdkTestSupport.adView();
        TapPlayer player = SdkTestSupport.find(ad, TapPlayer.class);
        // TapPlayer holds ExoPlayer's own PlayerControlView, but it must stay hidden while the
        // SDK's ControllerView is in use.
        assertFalse("only the SDK's controls", SdkTestSupport.find(player, PlayerControlView.class).isShown());
        controls.getMute().performClick();
        // After the mute click the ExoPlayer volume must be exactly 0.
        assertEquals(0f, player.getPlayer().getVolume(), 0f);
        WebLayout endPage = SdkTestSupport.find(ad, WebLayout.class);
        // The end page is found before playback ends and waited on until it becomes VISIBLE; the
        // player runs on the looper clock that play advances.
        assertTrue("ended", play(() -> endPage.getVisibility() == View.VISIBLE));
        // At the end of playback the SDK's progress bar reads 100.
        assertEquals(100, controls.getProgress().getProgress());
        SdkTestSupport.find(endPage, CloseView.class).performClick();
        assertTrue(play(() -> host.results.contains("onAdResult: adVideoClosedAfterFulView")));
        // The statistics for the first ad record the mute as "1" and a full view as "100".
        assertEquals("1", stats(1).get("mute"));
        assertEquals("100", stats(1).get("view_percent"));
    }

    @Test
    public void playerLoadedAgainAfterReleaseIsTheOneShown() throws Exception {
        // A TapPlayer on a plain Activity, with no ad flow behind it.
        TapPlayer player = new TapPlayer(Robolectric.buildActivity(Activity.class).setup().get());
        // Releasing before load checks that load creates a new player after a release.
        player.release();
        player.load("https://api2.adnetwork.example/creative/clip-103.mp4", (elapsedMs, bytes, bitrate) -> { });
        player.setUseController(true);
        // The control view must be bound to the player that load created, not to the released one.
        assertSame(player.getPlayer(), SdkTestSupport.find(player, PlayerControlView.class).getPlayer());
        player.release();
    }

    @Test
    public void skipShowsTheEndPage() throws Exception {
        // The close button on the SDK's controls skips the video.
        showVideo().getClose().performClick();
        WebLayout endPage = SdkTestSupport.find(SdkTestSupport.adView(), WebLayout.class);
        // No waiting is needed: the end page is already visible right after the skip click.
        assertEquals(View.VISIBLE, endPage.getVisibility());
        SdkTestSupport.find(endPage, CloseView.class).performClick();
        // The skip result is recorded synchronously when the end page is closed.
        assertTrue(host.results.contains("onAdResult: skipAndClosed"));
        assertEquals("1", stats(1).get("skip"));
    }

    @Test
    public void blankIconLeavesTheForceLinkBarUncoloured() throws Exception {
        ForceLinkLayout bar = new ForceLinkLayout(Robolectric.buildActivity(Activity.class).setup().get());
        // One-element array so the callback lambda can set a flag the test reads.
        boolean[] ready = {false};
        // A newly created ARGB_8888 bitmap has only transparent pixels, so the palette gets no
        // colour from it.
        ColorPalette.generate(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), palette -> {
            bar.onPaletteReady(palette);
            ready[0] = true;
        });
        // The palette callback arrives later, so the test waits for it before checking the
        // background.
        assertTrue(play(() -> ready[0]));
        // With no colour from the palette, the bar must keep a null background.
        assertNull(bar.getBackground());
    }

    @Test
    public void forceLinkRunsTheAdsAction() throws Exception {
        ControllerView controls = showVideo();
        // The force link bar appears during playback, so the test waits for it.
        assertTrue("force link", play(() -> controls.getForceLinkLayout().getVisibility() == View.VISIBLE));
        SdkTestSupport.find(controls, ForceLinkView.class).getAction().performClick();
        // The ad's action starts an ACTION_VIEW intent.
        assertEquals("android.intent.action.VIEW", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertTrue(play(() -> host.results.contains("onAdResult: adClicked")));
        // After the click ADView finishes on its own.
        assertTrue(SdkTestSupport.adView().isFinishing());
        // The statistics for the first ad record action "2" and force_link "1".
        assertEquals("2", stats(1).get("action"));
        assertEquals("1", stats(1).get("force_link"));
    }
}
