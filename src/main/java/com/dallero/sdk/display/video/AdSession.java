/*
 * A session is built with the activity and the VideoView, then needs setAdItem and setAdController
 * before onVideoReady. That call creates the ControllerView and wires its close, mute and
 * force-link handlers. From then on, a Handler loop refreshes progress twice a second, writing the
 * watched percentage, quartile flags and position to StateStore and the stat store. pauseVideo
 * ends the loop and playback; the close button also asks ADView to show its end page as a skip.
 */
package com.dallero.sdk.display.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dallero.sdk.Ha.SdkUtils;
import com.dallero.sdk.adview.ADView;
import com.dallero.sdk.display.common.StateStore;
import com.dallero.sdk.display.image.ActionUrlParser;
import com.dallero.sdk.display.image.ClickHandler;
import com.dallero.sdk.ha.hA.AdObject;
import com.dallero.sdk.ha.hA.AdUnit;
import com.dallero.sdk.hA.AdController;
import com.dallero.sdk.storage.files.FileHandler;

/**
 * One showing of a video ad: puts the ControllerView over the playing video and joins its close
 * (skip), mute, progress and force-link bar to the player and to the ad's stats.
 */
public class AdSession {

    private final Activity activity;
    private VideoView videoView;
    private final boolean autoPlay;
    private AdObject adItem;
    private LoadingView loadingView;
    /**
     * onVideoReady, the progress loop and each click handler all need this, so it must be set
     * first.
     */
    private AdController adController;
    /**
     * Null until onVideoReady; setBuffering and pauseVideo check for that.
     */
    private ControllerView controllerView;
    private final Handler handler = new Handler();
    private boolean muted = false;

    // Moves the progress bar and stores how far the video was watched
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            TapPlayer tapPlayer = videoView.tapPlayer;
            // Without a player the loop ends here, because it returns before posting itself again.
            if (tapPlayer == null || tapPlayer.getPlayer() == null) return;
            long duration = tapPlayer.getPlayer().getDuration();
            long position = tapPlayer.getPlayer().getCurrentPosition();
            // An unknown or zero duration skips the writes but keeps polling.
            if (duration > 0) {
                // Example: 7,500 ms of a 30,000 ms video gives 25, which also sets the 25% flag;
                // the cap keeps an overrunning position at 100.
                int percent = (int) Math.min(100, position * 100 / duration);
                controllerView.getProgress().setProgress(percent);
                StateStore.saveAdViewPercent(activity, String.valueOf(percent));
                // This loop only ever sets the flags to 1, so a later, lower percent leaves them
                // set.
                if (percent >= 25) StateStore.saveAdView25(activity, 1);
                if (percent >= 50) StateStore.saveAdView50(activity, 1);
                if (percent >= 75) StateStore.saveAdView75(activity, 1);
                adController.getDatabase().getStatStore().updateViewPercent(adController.getRequestId(), percent);
                // Stored in whole seconds, with the milliseconds truncated.
                adController.getDatabase().getStatStore().setPositionViewed(adController.getRequestId(), (int) (position / 1000));
            }
            handler.postDelayed(this, 500);
        }
    };

    public AdSession(Activity activity, VideoView videoView, boolean autoPlay) {
        this.activity = activity;
        this.videoView = videoView;
        this.autoPlay = autoPlay;
    }

    public void setAdItem(AdObject adItem) {
        this.adItem = adItem;
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    public void setLoadingView(LoadingView loadingView) {
        this.loadingView = loadingView;
    }

    public void setAdController(AdController adController) {
        this.adController = adController;
    }

    public void setBuffering(boolean buffering) {
        // Before onVideoReady there is no control layer, so this does nothing.
        if (controllerView != null)
            controllerView.getLoading().setVisibility(buffering ? View.VISIBLE : View.GONE);
    }

    /**
     * First ready state: the controls go over the video, the close (skip) timer starts, and the
     * force-link bar loads its icons.
     */
    public void onVideoReady() {
        videoView.tapPlayer.getPlayer().setPlayWhenReady(autoPlay);
        controllerView = new ControllerView(activity);
        videoView.addView(controllerView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBuffering(false);
        AdUnit unit = adController.getAdUnit();
        // With no unit loaded, both the close button and its timer are shown.
        controllerView.getClose().setVisibility(unit == null || unit.isSkipEnable() ? View.VISIBLE : View.GONE);
        controllerView.getClose().toggleProgress(unit == null || unit.isCloseTimerEnable(), 1);
        controllerView.getClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback stops and the controls hide before ADView shows the end page and
                // records the skip.
                pauseVideo();
                ((ADView) activity).initFullImagePanel(true, false);
            }
        });
        controllerView.getMute().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMute();
            }
        });
        controllerView.getForceLinkLayout().setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StateStore.saveAdClick(activity, 1);
                adController.getDatabase().getStatStore().setActionCode(adController.getRequestId(), 2);
                adController.getDatabase().getStatStore().setForceClick(adController.getRequestId());
                ClickHandler clickHandler = new ClickHandler();
                clickHandler.setInfo(new ActionUrlParser(adItem.getAction()).getItem());
                clickHandler.onClick(activity, adItem, adController, true);
            }
        });
        // The bar is active only for an ad whose forceLink is 1 and, when a unit is set, whose
        // unit allows a force link.
        controllerView.getForceLinkLayout().bind(adController.getErrorReporter(), adItem,
                adItem.getForceLink() == 1 && (unit == null || unit.hasForceLink()));
        // Starts the progress loop, which runs until pauseVideo or stopPlayback removes it.
        handler.post(progressTask);
    }

    private void toggleMute() {
        muted = !muted;
        // Unmuting restores 0.8 volume, not the level that was set before the mute.
        videoView.tapPlayer.getPlayer().setVolume(muted ? 0f : 0.8f);
        StateStore.saveAdMuted(activity, muted ? 1 : 0);
        adController.getDatabase().getStatStore().setMuted(adController.getRequestId(), muted ? 1 : 0);
        // A failed icon swap is only logged; the volume and saved mute state have already changed.
        try {
            controllerView.getMute().setImageURI(Uri.fromFile(FileHandler.findFile(activity,
                    muted ? FileHandler.volumeDisableIcon : FileHandler.volumeEnableIcon)));
        } catch (Exception e) {
            SdkUtils.logError(activity, e, "AdSession", "toggleMute");
        }
    }

    public void stopPlayback() {
        handler.removeCallbacks(progressTask);
    }

    /** Stops the video and takes the controls away, leaving the last frame under the end page. */
    public void pauseVideo() {
        // Running the task once stores the final position. It re-posts itself, so removeCallbacks
        // must come after it or the loop would keep going.
        progressTask.run();
        stopPlayback();
        if (videoView.tapPlayer.getPlayer() != null)
            videoView.tapPlayer.getPlayer().setPlayWhenReady(false);
        if (controllerView != null) controllerView.setVisibility(View.GONE);
    }
}
