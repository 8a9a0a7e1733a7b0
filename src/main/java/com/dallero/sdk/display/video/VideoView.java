/*
 * Hosts one video ad. setup resolves the ad unit, adds a TapPlayer and a loading overlay, and
 * builds an AdSession around them; from then on the view reacts to the player's state changes and
 * errors. Ready hides the overlay and clears buffering, and on the first ready it also notifies
 * the session and starts the activity's web controller. End of playback records its stats once and
 * shows the end panel, while any error records a failure, reports the result and finishes the
 * activity. The hosting Activity must be an ADView, because both the ready and the ended handling
 * cast it.
 */
package com.dallero.sdk.display.video;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.dallero.sdk.adview.ADView;
import com.dallero.sdk.adview.adutils.ADResultListener;
import com.dallero.sdk.hA.AdController;
import com.dallero.sdk.hA.AdLoader;
import com.dallero.sdk.data.local.db.AdDatabase;
import com.dallero.sdk.data.local.db.unit.UnitModel;
import com.dallero.sdk.ha.hA.AdUnit;
import com.dallero.sdk.ha.hA.AdObject;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.dallero.sdk.display.common.StateStore;
import com.dallero.sdk.util.Logger;

import java.io.IOException;

public class VideoView extends RelativeLayout implements BandwidthMeter.EventListener, Player.Listener {

    AdSession adSession;
    /**
     * 0 on idle, 3 after pause(), 4 after resume(), 6 once playback has ended; buffering and ready
     * leave it unchanged.
     */
    private int videoState = 0;
    private RelativeLayout.LayoutParams layoutParams;
    private String videoUrl = "";
    /**
     * Stays -1 until resume() saves a position; pause() seeks to whatever is stored here.
     */
    private long pausePosition = -1;
    /**
     * isEnded and isReady make the end handling and the first-ready handling run once each;
     * hasError blocks the end handling after a failure.
     */
    private boolean isEnded = false;
    private boolean hasError = false;
    private boolean isReady = false;

    /**
     * Only passed on to the AdSession.
     */
    private boolean autoPlay;
    private long requestId;
    private AdObject adItem;
    private AdController adController;
    private LoadingView loadingView;
    TapPlayer tapPlayer;

    /**
     * Kept for showError, which finishes it, and for the ADView casts in onPlayerStateChanged.
     */
    private Activity activity;

    public VideoView(Activity context) {
        this(context, null);
    }

    public VideoView(Activity context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Activity context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = context;
    }

    /**
     * Fades the overlay from alpha 0 to 1 over 300 ms, speeding up as it goes. The listener shows
     * the overlay at start and end only while the player is not ready, so a ready event during the
     * fade leaves it hidden.
     */
    private void fadeInLoading() {
        AnimatorSet animationSet = new AnimatorSet();
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(loadingView, "alpha", 0F, 1F);
        animationSet.playTogether(fadeIn);
        animationSet.setInterpolator(new AccelerateInterpolator(1.5f));
        animationSet.setDuration(300);
        animationSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (!isReady)
                    loadingView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isReady)
                    loadingView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animationSet.start();
    }

    /**
     * Full-size, centred params, used for the loading overlay.
     */
    private void initLayoutParams() {
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
    }

    /**
     * Needs loadingView and adController to be set, so setup calls it only after both exist.
     */
    private void initAdSession() {
        adSession = new AdSession(activity, this, autoPlay);
        adSession.setAdItem(adItem);
        adSession.setVideoView(this);
        adSession.setLoadingView(loadingView);
        adSession.setAdController(adController);
    }

    /**
     * The parent view and the listener are attached before load, so that state changes and load
     * errors from the very first load reach this view.
     */
    private void initTapPlayer() {
        tapPlayer = new TapPlayer(adController.getContext());
        tapPlayer.setParentView(this);
        tapPlayer.configure(adController.getDatabase(), requestId, adController);
        RelativeLayout.LayoutParams videoViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        videoViewParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        addView(tapPlayer, videoViewParams);
        tapPlayer.setPlayerListener(this);
        // This view is also passed as the bandwidth listener, and its onBandwidthSample has an
        // empty body.
        tapPlayer.load(videoUrl, this);
    }

    // Loads the ad's config from the database when the controller has none yet
    private void resolveAdConfig() {
        if (adController.getAdUnit() != null) {
            return;
        }
        // A null or empty unit code leaves the controller without a unit.
        String configKey = adItem.getUnitCode();
        if (configKey != null && !"".equals(configKey)) {
            AdDatabase database = adController.getDatabase();
            // Uses the shared database instance when the controller has none. A missing unit store
            // or an unknown code leaves the unit unset.
            UnitModel configDao = (database == null ? AdDatabase.getInstance(activity) : database).getUnitStore();
            if (configDao == null) {
                return;
            }
            AdUnit adConfig = configDao.getUnit(configKey);
            if (adConfig != null) {
                adController.setAdUnit(adConfig);
            }
        }
    }

    @Override
    public void onPositionDiscontinuity(int value) {

    }

    public int getVideoState() {
        return videoState;
    }

    /**
     * Leaves videoState as it is. tapPlayer and adSession must already exist, so reset can only be
     * used after setup.
     */
    public void reset() {
        isEnded = false;
        hasError = false;
        isReady = false;
        tapPlayer.release();
        adSession.stopPlayback();
    }

    public boolean isError() {
        return hasError;
    }

    // Seeks back to the saved position and starts playback again
    public void pause() {
        // Acts only when the player exists and playWhenReady is false. The position saved
        // by resume() is restored.
        if (tapPlayer != null && tapPlayer.getPlayer() != null && !tapPlayer.getPlayer().getPlayWhenReady()) {
            tapPlayer.getPlayer().seekTo(pausePosition);
            tapPlayer.getPlayer().setPlayWhenReady(true);
            videoState = 3;
        }
    }

    // Saves the current position and stops playback unless the video has ended
    public void resume() {
        // Requires playback state 3 and playWhenReady, and does nothing once the video
        // has ended (videoState 6).
        if (tapPlayer != null && tapPlayer.getPlayer() != null &&
                tapPlayer.getPlayer().getPlaybackState() == Player.STATE_READY && tapPlayer.getPlayer().getPlayWhenReady() &&
                videoState != 6) {
            pausePosition = tapPlayer.getPlayer().getCurrentPosition();
            tapPlayer.getPlayer().setPlayWhenReady(false);
            videoState = 4;
        }
    }

    @Override
    public void onRepeatModeChanged(int value) {

    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {

    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // cause stays null if extracting it throws. showError then skips the error report but
        // still fails the ad.
        IOException cause = null;
        // The cast throws ClassCastException for other PlaybackException types, and
        // getSourceException throws IllegalStateException unless the error is a source error; each
        // is logged here.
        try {
            cause = ((ExoPlaybackException) error).getSourceException();
        } catch (IllegalStateException e) {
            Log.d("Video-View", "onErrorOccurred happened with: error = [" + e + "]");
            e.printStackTrace();
        } catch (Exception e) {
            Log.d("Video-View", "onErrorOccurred happened with: error = [" + e + "]");
            e.printStackTrace();
        }
        // Every player error ends the ad, whatever its type.
        showError(cause);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {

    }

    @Override
    public void onTracksChanged(Tracks trackGroups) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {

    }

    /**
     * Order matters: the config is resolved before the player starts loading, and the player and
     * the loading view exist before the session is built. The loading view is added last, above
     * the player.
     */
    public void setup(AdObject adItem, boolean autoPlay, AdController adController) {
        // Black fills any area the video does not cover.
        this.setBackgroundColor(Color.parseColor("#000000"));
        this.adItem = adItem;
        this.autoPlay = autoPlay;
        this.adController = adController;
        // requestId and videoUrl have to be set before initTapPlayer, which passes them to
        // configure and load.
        requestId = this.adController.getRequestId();
        videoUrl = adItem.getLink();
        resolveAdConfig();
        initTapPlayer();
        // Built after the player, using the loading page URL from the controller's config.
        loadingView = new LoadingView(this.adController.getContext(), this.adController.getConfig().getLoadingWebUrl());
        initAdSession();
        initLayoutParams();

        addView(loadingView, layoutParams);
        fadeInLoading();
    }

    /**
     * Called from TapPlayer on a load error and from onPlayerError. Releasing the player makes
     * later pause and resume calls do nothing, since getPlayer then returns null.
     */
    public void showError(Exception e) {
        hasError = true;
        isReady = false;
        tapPlayer.release();
        Logger.debugAt("[VideoView] Error While playing video ad with value = [" + e + "]", Log.WARN);
        // Only a non-null exception goes to the error reporter; the failure is recorded in either
        // case.
        if (e != null) {
            adController.getErrorReporter().report(e, "VideoView", "onErrorOccurred");
            Logger.debug("[VideoView] onErrorOccurred happened with: error = [" + e + "]");
        }
        // Records the close for this request, then sends the stat item, reports internalError with
        // the ad's token and finishes the activity, in that order.
        adController.getDatabase().getStatStore().setAdClosedAndState(requestId, 1, 300);
        AdLoader.sendStatItem(adController, requestId);
        adController.reportResult(ADResultListener.ADResult.internalError, adItem.getToken());
        activity.finish();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Callbacks that arrive before initAdSession has run are ignored.
        if (adSession == null) {
            return;
        }

        switch (playbackState) {
            case Player.STATE_IDLE:
                videoState = 0;
                break;
            case Player.STATE_BUFFERING:
                Logger.debugAt("onPlayerStateChanged: STATE_BUFFERING", Log.ERROR);
                // Returns instead of breaking; the loading overlay is not shown again during
                // buffering.
                adSession.setBuffering(true);
                return;
            case Player.STATE_READY:
                Logger.debugAt("onPlayerStateChanged: STATE_READY," + isReady, Log.ERROR);
                // Runs on every READY, including after buffering, so the overlay and the buffering
                // flag are cleared each time; the code after the isReady check runs only on the
                // first READY.
                loadingView.setVisibility(GONE);
                adSession.setBuffering(false);

                if (isReady) {
                    return;
                }
                isReady = true;
                adSession.onVideoReady();
                ((ADView)activity).initWebController();
                break;
            case Player.STATE_ENDED:
                // Runs once, and only after a first READY with no error.
                if (!isEnded && isReady && !hasError) {
                    videoState = 6;
                    Logger.debugAt("STATE_ENDED", 1);
                    adController.getDatabase().getStatStore().setAdClosedAndState(requestId, 4, 1);
                    adController.getDatabase().getStatStore().updateViewPercent(
                            requestId, Integer.parseInt(StateStore.getAdViewPercent(adController.getContext())));
                    StateStore.saveAdView(adController.getContext(), 1);
                    ((ADView) activity).initFullImagePanel(false, true);
                    adSession.pauseVideo();
                    isEnded = true;
                }
                break;
        }
    }
}
