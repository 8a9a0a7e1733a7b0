package com.dallero.sdk.adview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.dallero.sdk.display.image.WebAdLoader;
import com.dallero.sdk.display.video.VideoView;
import com.dallero.sdk.hA.AdController;
import com.dallero.sdk.ha.hA.AdObject;
import com.dallero.sdk.ha.hA.AdUnit;

/**
 * The screen the SDK opens to show an ad: a web/image ad (type 0) in WebAdLoader's WebLayout.
 * A video ad plays in VideoView first, its end page waiting in the WebLayout behind it.
 */
public class ADView extends Activity {
    private static final String EXTRA_AD = "dallero_ad";
    private static final String EXTRA_UNIT = "dallero_unit";

    private AdObject ad;
    private AdUnit unit;
    private AdController adController;
    private FrameLayout root;
    private WebAdLoader webAdLoader;
    private VideoView videoView;

    public static Intent newIntent(Context context, AdObject ad, AdUnit unit) {
        Intent intent = new Intent(context, ADView.class);
        intent.putExtra(EXTRA_AD, ad);
        intent.putExtra(EXTRA_UNIT, unit);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ad = getIntent().getParcelableExtra(EXTRA_AD);
        unit = getIntent().getParcelableExtra(EXTRA_UNIT);
        adController = AdController.getInstance(this);
        root = new FrameLayout(this);
        setContentView(root);
        if (ad.getAdType() == 0) {
            initWebController();
        } else {
            // A video ad plays first; its VideoView calls initWebController once the video is ready
            videoView = new VideoView(this);
            root.addView(videoView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            videoView.setup(ad, true, adController);
        }
    }

    /** Puts the ad's web layout on screen, full screen when its unit asks for it. */
    public void initWebController() {
        webAdLoader = new WebAdLoader(this, 0, ad, adController);
        webAdLoader.setFullscreen(unit != null && unit.isFullScreen());
        if (videoView == null) webAdLoader.getWebLayout().setProgressVisible(unit == null || unit.isCloseTimerEnable());
        root.addView(webAdLoader.getWebLayout(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (videoView != null) webAdLoader.getWebLayout().setVisibility(View.GONE);
    }

    /** Shows the end page over the stopped video: after a skip, or (videoMode) after the full view. */
    public void initFullImagePanel(boolean skipped, boolean videoMode) {
        if (skipped) adController.getDatabase().getStatStore().setSkipClicked(adController.getRequestId());
        webAdLoader.setVideoMode(videoMode);
        webAdLoader.getWebLayout().setVisibility(View.VISIBLE);
    }

    // VideoView's resume() saves the position and stops; its pause() seeks back and plays again
    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) videoView.resume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) videoView.pause();
    }

    public AdObject getAd() {
        return ad;
    }

    @Override
    protected void onDestroy() {
        if (webAdLoader != null) webAdLoader.release();
        if (videoView != null) videoView.reset();
        super.onDestroy();
    }
}
