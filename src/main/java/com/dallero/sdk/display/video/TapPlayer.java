package com.dallero.sdk.display.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;

import com.dallero.sdk.hA.AdController;
import com.dallero.sdk.data.local.db.AdDatabase;
import com.dallero.sdk.display.exoplayer2.hAHA.da;
import com.dallero.sdk.display.exoplayer2.hAHa.bh;
import com.dallero.sdk.display.exoplayer2.hAHa.bl;
import com.dallero.sdk.display.exoplayer2.hAHa.bq;
import com.dallero.sdk.display.exoplayer2.hAHa.bs;
import com.dallero.sdk.display.exoplayer2.hAhA.av;
import com.dallero.sdk.display.exoplayer2.hAhA.ax;
import com.dallero.sdk.display.exoplayer2.hAhA.bc;
import com.dallero.sdk.display.exoplayer2.hAha.aj;
import com.dallero.sdk.display.exoplayer2.hAha.al;
import com.dallero.sdk.display.exoplayer2.hAha.am;
import com.dallero.sdk.display.exoplayer2.hahA.j;
import com.dallero.sdk.display.exoplayer2.i;
import com.dallero.sdk.display.exoplayer2.p;
import com.dallero.sdk.display.exoplayer2.tap;
import com.dallero.sdk.display.exoplayer2.ui.PlayerView;
import com.dallero.sdk.util.Logger;

import java.io.IOException;

/**
 * Player view for one ad video. Call configure and setParentView before load, because the load
 * callbacks write to adManager under adId and report failures to parentView.
 */
public class TapPlayer extends PlayerView {

    private bq bandwidthMeter;

    private bc trackSelector;

    private al mediaSource;
    private bl.oops mediaSourceFactory;

    private long adId;
    private AdDatabase adManager;
    private AdController adData;
    Context context;
    VideoView parentView;
    private Handler mainHandler;
    private Handler eventHandler;

    p player;

    public TapPlayer(Context context) {
        this(context, null);
    }

    public TapPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TapPlayer(Context context, AttributeSet attrs,
                     int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Both handlers are bound to the looper of the constructing thread, so callbacks through
        // them run on that thread.
        this.mainHandler = new Handler();
        eventHandler = new Handler();
        // initPlayer must run first: it assigns the player field that setPlayer attaches to the
        // view.
        initPlayer();
        setPlayer(player);
        requestFocus();
        setKeepScreenOn(true);
        requestFocus();
    }

    /**
     * Both load-completed and load-started callbacks store the loaded format's value in the ad's
     * request row, and store 0 when the load carries no format. A load error closes the ad through
     * parentView.
     */
    private void setupQualityListener() {
        mediaSource.oops(mainHandler, new am() {

            @Override
            public void ooPs(int windowIndex, al.oops mediaPeriodId) {
            }

            @Override
            public void ooPs(int windowIndex, @Nullable al.oops mediaPeriodId, am.dont loadEventInfo, am.trying mediaLoadData) {
            }

            @Override
            public void oopS(int windowIndex, al.oops mediaPeriodId) {
            }

            @Override
            public void oopS(int windowIndex, @Nullable al.oops mediaPeriodId, am.dont loadEventInfo, am.trying mediaLoadData) {
                int videoQuality = 0;
                if (mediaLoadData.ooPs != null) {
                    videoQuality = mediaLoadData.ooPs.OoPS;
                }
                // Runs on every load callback, so the stored quality is whatever the most recent
                // segment reported.
                adManager.getRequestDao().updateVideoQuality(adId, videoQuality);
                Logger.debugAt("END| VIDEO QUALITY->" + videoQuality + "P", Log.DEBUG);
            }

            @Override
            public void oops(int windowIndex, al.oops mediaPeriodId) {
            }

            @Override
            public void oops(int windowIndex, @Nullable al.oops mediaPeriodId, am.dont loadEventInfo, am.trying mediaLoadData) {

                int videoQuality = 0;
                if (mediaLoadData.ooPs != null) {
                    videoQuality = mediaLoadData.ooPs.OoPS;
                }
                adManager.getRequestDao().updateVideoQuality(adId, videoQuality);
                Logger.debugAt("START| VIDEO QUALITY->" + videoQuality + "P", Log.DEBUG);
            }

            @Override
            public void oops(int windowIndex, @Nullable al.oops mediaPeriodId, am.dont loadEventInfo, am.trying mediaLoadData, IOException error, boolean wasCanceled) {
                // parentView is null unless setParentView was called, and this line then throws.
                parentView.showError(error);
            }

            @Override
            public void oops(int windowIndex, @Nullable al.oops mediaPeriodId, am.trying mediaLoadData) {
            }
        });
    }

    /**
     * The bandwidth meter created here is shared with the data source factory in makePlayerReady.
     */
    private void initPlayer() {
        bandwidthMeter = new bq();
        av.oops videoTrackSelectionFactory = new av.oops(bandwidthMeter);
        trackSelector = new ax(videoTrackSelectionFactory);
        player = tap.oops(context, trackSelector);
    }

    /**
     * A player cleared by release is created again, so one view can be loaded again after release.
     */
    private void makePlayerReady(String url, int mediaType, boolean shouldCache) {
        Log.d("TapPlayer", "makePlayerReady() called with source:  url is: " + url);
        if (player == null) {
            player = tap.oops(new com.dallero.sdk.display.exoplayer2.my(context), trackSelector);
        }
        player.oops(true);
        bl.oops dataSourceFactory = com.dallero.sdk.display.exoplayer2.trying.oops("tap_cache", bandwidthMeter).oops(context, shouldCache);

        // Only media types 2 and 3 are handled. Any other value keeps the previous mediaSource,
        // which is null on a first load. The quality listener is attached only for type 2.
        switch (mediaType) {
            case 2:
                mediaSource = new j.oops(dataSourceFactory).oops(Uri.parse(url));
                setupQualityListener();
                break;
            case 3:
                mediaSource = new aj.oops(dataSourceFactory).oops(Uri.parse(url));
                break;
        }
        player.oops(0.8f);
        player.oops(mediaSource);
        player.oops(0);
        player.oops(true);
    }

    @Override
    public p getPlayer() {
        return player;
    }

    /**
     * Safe to call more than once: the null check skips later calls. getPlayer returns null until
     * makePlayerReady creates a player again.
     */
    public void release() {
        if (player != null) {
            player.oops(false);
            player.ooPS();
            player = null;
        }
    }

    /**
     * Stored values are read only later by the load listener, so calling this before load is
     * enough.
     */
    public void configure(AdDatabase adManager, long adId, AdController adData) {
        this.adManager = adManager;
        this.adId = adId;
        this.adData = adData;
    }

    public void load(String source, bh.oops component) {
        String userAgent = da.oops(context, "ExoPlayer");
        // This meter reports to component through eventHandler. Playback itself uses the meter
        // from initPlayer.
        bq defaultBandwidthMeter = new bq(eventHandler, component);
        this.mediaSourceFactory = new bs(context, userAgent, defaultBandwidthMeter);
        // HLS playlists use media type 2, everything else type 3
        int mediaModel = source.endsWith("m3u8") ? 2 : 3;
        makePlayerReady(source, mediaModel, true);
    }

    public void setParentView(VideoView videoView) {
        this.parentView = videoView;
    }

    /**
     * Must be called while a player exists. It throws after release and before it is recreated.
     */
    public void setPlayerListener(i.dont videoView) {
        player.oops(videoView);
    }
}
