/*
 * Wraps an ExoPlayer in a PlayerView that plays one ad video from a URL with no on-screen
 * controls. The constructor builds the player with an adaptive track selector and a bandwidth
 * meter. load picks HLS or progressive playback from the URL, sends reads through a disk cache
 * that every instance shares, and starts playback at once. For HLS, each load event writes the
 * height of the loaded track format to the stat store under the configured request id, and a load
 * error is passed to the parent VideoView. release drops the player, and a later load builds a new
 * one with the same selector and meter.
 */
package com.dallero.sdk.display.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;

import com.dallero.sdk.hA.AdController;
import com.dallero.sdk.data.local.db.AdDatabase;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.dallero.sdk.util.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Player view for one ad video. Call configure and setParentView before load, because the load
 * callbacks write to database under requestId and report failures to parentView.
 */
public class TapPlayer extends PlayerView {

    /**
     * Built in initPlayer and used by every player this view builds; load also registers the
     * caller's listener on it.
     */
    private DefaultBandwidthMeter bandwidthMeter;

    private TrackSelector trackSelector;

    private MediaSource mediaSource;
    private DataSource.Factory mediaSourceFactory;
    /**
     * Static, so every TapPlayer reads and writes one cache; it is created on the first caching
     * load and is not released in this class.
     */
    private static SimpleCache cache;

    /**
     * Set by configure; the HLS load callbacks write the video height under this id.
     */
    private long requestId;
    private AdDatabase database;
    private AdController adController;
    Context context;
    VideoView parentView;
    /**
     * Created with no looper argument, so HLS load events run on the looper of the thread that
     * built the view.
     */
    private Handler mainHandler;
    /**
     * Delivers the meter's bandwidth samples to the listener passed to load.
     */
    private Handler eventHandler;

    ExoPlayer player;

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
        this.mainHandler = new Handler();
        eventHandler = new Handler();
        // initPlayer has to run before setPlayer, because player is still null until it does.
        initPlayer();
        setPlayer(player);
        setUseController(false);
        requestFocus();
        setKeepScreenOn(true);
        requestFocus();
    }

    /**
     * Must run after mediaSource is assigned. Each started or completed load overwrites the stored
     * quality, so the height of the last chunk loaded is the value that remains.
     */
    private void setupQualityListener() {
        mediaSource.addEventListener(mainHandler, new MediaSourceEventListener() {

            @Override
            public void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            }

            @Override
            public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
                // Height of the loaded format, or 0 when the load has no format; loading a 720p
                // rendition stores 720.
                int videoQuality = 0;
                if (mediaLoadData.trackFormat != null) {
                    videoQuality = mediaLoadData.trackFormat.height;
                }
                database.getStatStore().setVideoQuality(requestId, videoQuality);
                Logger.debugAt("END| VIDEO QUALITY->" + videoQuality + "P", Log.DEBUG);
            }

            @Override
            public void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

                int videoQuality = 0;
                if (mediaLoadData.trackFormat != null) {
                    videoQuality = mediaLoadData.trackFormat.height;
                }
                database.getStatStore().setVideoQuality(requestId, videoQuality);
                Logger.debugAt("START| VIDEO QUALITY->" + videoQuality + "P", Log.DEBUG);
            }

            @Override
            public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
                // Any failed chunk load, cancelled or not, ends the ad through
                // VideoView.showError, which in turn releases this player.
                parentView.showError(error);
            }

            @Override
            public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
            }
        });
    }

    /**
     * Called once from the constructor; the selector and meter stay in fields so makePlayerReady
     * can rebuild the player after release.
     */
    private void initPlayer() {
        bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(context, videoTrackSelectionFactory);
        player = new ExoPlayer.Builder(context).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
    }

    private void makePlayerReady(String url, int mediaType, boolean shouldCache) {
        Log.d("TapPlayer", "makePlayerReady() called with source:  url is: " + url);
        // player is null only after release; the rebuilt player reuses the same selector and meter
        // and is attached to this view again.
        if (player == null) {
            player = new ExoPlayer.Builder(context, new DefaultRenderersFactory(context)).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
            setPlayer(player);
        }
        player.setPlayWhenReady(true);
        DataSource.Factory dataSourceFactory = cacheDataSourceFactory("tap_cache", bandwidthMeter, context, shouldCache);

        // Type 2 gets an HLS source plus the quality listener, and type 3 gets a progressive
        // source; load passes only these two values.
        switch (mediaType) {
            case 2:
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(url)));
                setupQualityListener();
                break;
            case 3:
                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(url)));
                break;
        }
        // Volume is fixed at 0.8 and repeat is off, so playback reaches STATE_ENDED once, at the
        // end of the video.
        player.setVolume(0.8f);
        player.prepare(mediaSource);
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        player.setPlayWhenReady(true);
    }

    // Reads through the named disk cache when shouldCache is set, the network otherwise
    private static synchronized DataSource.Factory cacheDataSourceFactory(String cacheName, DefaultBandwidthMeter meter, Context context, boolean shouldCache) {
        // Network source that reports its transfers to the given meter.
        DataSource.Factory upstream = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "ExoPlayer"), meter);
        if (!shouldCache) return upstream;
        // The cache is built once under the app cache directory and evicts least recently used
        // data above 50 * 1024 * 1024 = 52,428,800 bytes. cacheName and context matter only on
        // that first call, and synchronized keeps two threads from each creating a cache.
        if (cache == null) cache = new SimpleCache(new File(context.getCacheDir(), cacheName),
                new LeastRecentlyUsedCacheEvictor(50 * 1024 * 1024), new StandaloneDatabaseProvider(context));
        // Reads are served from the cache first and fall back to the network source, filling the
        // cache as they go.
        return new CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(upstream);
    }

    @Override
    public ExoPlayer getPlayer() {
        return player;
    }

    /**
     * Setting player to null is what lets makePlayerReady rebuild it; getPlayer returns null from
     * then on, which VideoView checks before acting.
     */
    public void release() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }
    }

    public void configure(AdDatabase database, long requestId, AdController adController) {
        this.database = database;
        this.requestId = requestId;
        this.adController = adController;
    }

    /**
     * Every call asks for caching, so the video always goes through the shared disk cache.
     */
    public void load(String source, BandwidthMeter.EventListener component) {
        String userAgent = Util.getUserAgent(context, "ExoPlayer");
        // The meter from initPlayer, which playback uses, reports to component through eventHandler.
        DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
        bandwidthMeter.addEventListener(eventHandler, component);
        this.mediaSourceFactory = new DefaultDataSourceFactory(context, userAgent, defaultBandwidthMeter);
        // HLS playlists use media type 2, everything else type 3
        int mediaType = source.endsWith("m3u8") ? 2 : 3;
        // The suffix test looks only at the end of the string, so a URL with a query string after
        // .m3u8 is played as type 3.
        makePlayerReady(source, mediaType, true);
    }

    public void setParentView(VideoView videoView) {
        this.parentView = videoView;
    }

    /**
     * Needs a live player; VideoView calls this before load.
     */
    public void setPlayerListener(Player.Listener listener) {
        player.addListener(listener);
    }
}
