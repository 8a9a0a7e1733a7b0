/*
 * Close button that can be held back by a countdown: a close image sits under a progress view,
 * both centred. toggleProgress(true, mode) hides the image, disables the view, and starts a
 * Handler loop that adds 50 to the progress every 50 ms. When the progress equals its maximum, the
 * loop re-enables the view, fades the image in and fades the progress out. The maximum comes from
 * ConfigPrefs, as either the image or the video close timer.
 */
package com.dallero.sdk.display.image;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dallero.sdk.storage.files.FileHandler;
import com.dallero.sdk.ha.ha.hA.ConfigPrefs;
import com.dallero.sdk.display.anim.AnimEndListener;
import com.dallero.sdk.display.defined.ProgressView;
import com.dallero.sdk.display.common.DisplayConfig;
import com.dallero.sdk.Ha.SdkUtils;

public class CloseView extends RelativeLayout {
    private ProgressView progressView;
    private RelativeLayout.LayoutParams progressParams;
    private RelativeLayout.LayoutParams closeImageParams;
    private Handler handler;
    private int maxProgress;
    /**
     * Ticks taken so far; the progress shown is 50 times this value, and it restarts at 1 on each
     * show.
     */
    private int progressStep = 1;
    private Context context;
    ImageView closeImage;
    private static String logTag = "CloseView";

    public CloseView(Context context) {
        this(context, null);
    }

    public CloseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // A no-argument Handler binds to the Looper of the constructing thread, so the view has to
        // be built on a thread that has one.
        handler = new AdvanceHandler();
        initViews();
        initCloseImageParams();
        initProgressParams();
        // initViews has to run before addChildViews so the views exist; the params are built first
        // for the same reason.
        addChildViews();
    }

    private void initProgressParams() {
        // The progress view is 35dp, 5dp larger than the 30dp image, and both are centred on the
        // same point.
        int size = DisplayConfig.dpToPx(this.context,35);
        progressParams = new RelativeLayout.LayoutParams(size, size);
        progressParams.addRule(CENTER_VERTICAL, 1);
        progressParams.addRule(CENTER_HORIZONTAL, 1);
    }

    private void initCloseImageParams() {
        int size = DisplayConfig.dpToPx(this.context, 30);
        closeImageParams = new RelativeLayout.LayoutParams(size, size);
        closeImageParams.addRule(CENTER_VERTICAL, 1);
        closeImageParams.addRule(CENTER_HORIZONTAL, 1);
    }

    private void addChildViews() {
        addView(closeImage, closeImageParams);
        // Added after the image, so the progress view is drawn on top of it.
        addView(progressView, progressParams);
    }

    private void initViews() {
        closeImage = new ImageView(context);
        progressView = new ProgressView(context);
        try {
            // If loading the icon file fails, the error is logged and the image stays empty;
            // construction still completes.
            closeImage.setImageURI(Uri.fromFile(FileHandler.getFile(this.context, FileHandler.clearIcon)));
        } catch (Exception ex) {
            SdkUtils.logError(this.context, ex, logTag, "init");
        }
    }

    public void toggleProgress(boolean show, int mode) {
        ConfigPrefs config = new ConfigPrefs(getContext());
        // Mode 0 uses the image timer and any other mode uses the video timer; the value is in
        // progress units, not ticks.
        int max = mode == 0 ? config.getImageCloseTimer() : config.getVideoCloseTimer();

        if (show) {
            progressView.setMax(max);
            maxProgress = max;
            progressStep = 1;
            handler.sendEmptyMessage(100);
            // Image alpha 0 keeps the icon invisible during the countdown. The view-level alpha
            // animated later is a separate setting.
            closeImage.setImageAlpha(0);
            setEnabled(false);
            setFocusable(false);
        } else {
            progressView.setVisibility(INVISIBLE);
            setEnabled(true);
            setFocusable(true);
        }
    }

    private boolean advanceProgress() {
        // Each tick adds 50, so with a maximum of 3000 the loop ends at step 60, about 3 seconds
        // at 50 ms per tick.
        long parsedTick = 50 * progressStep;
        progressStep++;
        progressView.setProgress(parsedTick);

        if (progressView.getProgress() == progressView.getMax()) {
            setEnabled(true);
            setFocusable(true);
            handler.removeMessages(100);
            // The view alpha is animated to 1, and only when that ends is the image alpha raised
            // to 255, so the icon appears at the end of the fade.
            closeImage.animate().alpha(1).setListener(new AnimEndListener(new AnimEndListener.Callback() {
                @Override
                public void onFinished() {
                    closeImage.setImageAlpha(255);
                }
            }));
            progressView.animate().alpha(0).setListener(new AnimEndListener(new AnimEndListener.Callback() {
                @Override
                public void onFinished() {
                    progressView.setVisibility(INVISIBLE);
                }
            }));
            // Returning false stops AdvanceHandler from scheduling the next tick.
            return false;
        }
        return true;
    }

    /**
     * Drives the countdown with message 100, posting the next one 50 ms later while
     * advanceProgress returns true.
     */
    private class AdvanceHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                if (advanceProgress()) {
                    sendMessageDelayed(obtainMessage(100), 50);
                }
            }
        }
    }
}
