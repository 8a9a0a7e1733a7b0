package com.dallero.sdk.display.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dallero.sdk.adview.adutils.ADResultListener;
import com.dallero.sdk.display.image.ActionUrlParser;
import com.dallero.sdk.display.image.ClickHandler;
import com.dallero.sdk.hA.AdController;
import com.dallero.sdk.hA.AdLoader;
import com.dallero.sdk.ha.hA.AdObject;
import com.dallero.sdk.storage.files.FileHandler;
import com.google.android.exoplayer2.ExoPlayer;

import java.util.Locale;

/**
 * One showing of a video ad: puts the controls (close, mute, progress, remaining time) and the
 * force-link bar over the player once the video is ready, keeps the progress and the ad's stat
 * row up to date while it plays, and ends the ad when it is closed.
 */
public class AdSession {
    private final Activity activity;
    private final boolean autoPlay;
    private final ControllerView controls;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoView videoView;
    private LoadingView loadingView;
    private AdObject adItem;
    private AdController adController;
    private boolean muted;
    private boolean playing;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            ExoPlayer player = player();
            if (!playing || player == null) return;
            long duration = player.getDuration();
            if (duration > 0) {
                int percent = (int) (100 * player.getCurrentPosition() / duration);
                controls.getmProgress().setProgress(percent);
                controls.getmRemainingTime().setText(String.format(Locale.ENGLISH, "%d",
                        Math.max(0, (duration - player.getCurrentPosition()) / 1000)));
                adController.getDatabase().getCodeStore().updateViewPercent(adController.getRequestId(), percent);
            }
            handler.postDelayed(this, 500);
        }
    };

    public AdSession(Activity activity, VideoView videoView, boolean autoPlay) {
        this.activity = activity;
        this.videoView = videoView;
        this.autoPlay = autoPlay;
        controls = new ControllerView(activity);
        controls.setVisibility(View.GONE);
        videoView.addView(controls, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private ExoPlayer player() {
        return videoView.tapPlayer == null ? null : videoView.tapPlayer.getPlayer();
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
        controls.getLoading().setVisibility(buffering ? View.VISIBLE : View.GONE);
    }

    /** The first ready state: controls and force link appear, progress starts. */
    public void onVideoReady() {
        controls.setVisibility(View.VISIBLE);
        controls.bringToFront();
        controls.getmMute().setImageURI(Uri.fromFile(FileHandler.getFile(activity, FileHandler.volumeEnableIcon)));
        controls.getmMute().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muted = !muted;
                if (player() != null) player().setVolume(muted ? 0f : 0.8f);
                controls.getmMute().setImageURI(Uri.fromFile(FileHandler.getFile(activity,
                        muted ? FileHandler.volumeDisableIcon : FileHandler.volumeEnableIcon)));
                adController.getDatabase().getCodeStore().setMuted(adController.getRequestId(), muted ? 1 : 0);
            }
        });
        controls.getmClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean ended = videoView.getVideoState() == 6;
                stopPlayback();
                adController.getDatabase().getCodeStore().setAdClosedAndState(adController.getRequestId(), 1, videoView.getVideoState());
                adController.reportResult(ended ? ADResultListener.ADResult.adVideoClosedAfterFulView
                        : ADResultListener.ADResult.adVideoClosedOnView, adItem.getToken());
                AdLoader.sendStatItem(adController, adController.getRequestId());
                activity.finish();
            }
        });
        controls.getmForceLinkView().bind(adController.getErrorReporter(), adItem, adItem.getForceLink() == 1);
        controls.getmForceLinkView().setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayback();
                ClickHandler launcher = new ClickHandler();
                launcher.setInfo(new ActionUrlParser(adItem.getAction()).getItem());
                launcher.onClick(activity, adItem, adController, true);
            }
        });
        if (loadingView != null) loadingView.setVisibility(View.GONE);
        playing = autoPlay;
        handler.post(tick);
    }

    public void pauseVideo() {
        playing = false;
        handler.removeCallbacks(tick);
        if (player() != null) player().setPlayWhenReady(false);
    }

    public void stopPlayback() {
        pauseVideo();
        if (videoView.tapPlayer != null) videoView.tapPlayer.release();
    }
}
