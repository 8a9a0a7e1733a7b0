/*
 * Draws a horizontal bar whose width animates to a percentage of the view width. setProgress
 * clamps the value, reposts itself until the view has a size, and passes the pixel change to
 * animateTo. Each ProgressAnimation frame writes barWidth and invalidates, and onDraw fills a
 * rectangle of that width. When an animation ends at 100 percent the view fades out, and a later
 * setProgress fades it back in.
 */
package com.dallero.sdk.display.defined;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import androidx.core.view.ViewCompat;

import java.util.ArrayDeque;
import java.util.Queue;

public class ProgressBarView extends View {
    /**
     * Length of each bar animation in milliseconds; init sets 150, and setDuration changes it for
     * animations created afterwards.
     */
    private int animDuration;
    private final Rect bounds;
    /**
     * When false, a drop in progress restarts the bar from zero width instead of shrinking it.
     */
    private boolean canReset;
    private final Interpolator fadeInterpolator;
    private final Interpolator progressInterpolator;
    private final Paint progressPaint;
    private int progressColor;
    /**
     * Animations waiting to run; one is polled and started each time a running animation reaches
     * its last frame.
     */
    private final Queue<Animation> pendingAnimations;

    private class ProgressAnimation extends Animation {
        private int deltaX;
        private int endX;
        private int startX;

        ProgressAnimation(int startX, int deltaX, int endX) {
            this.startX = startX;
            this.deltaX = deltaX;
            this.endX = endX;
        }

        public boolean willChangeBounds() {
            return false;
        }

        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // The width grows linearly from startX; for example, startX 100, deltaX 100 and time
            // 0.5 give 150. Values past endX are skipped, so the bar never exceeds the view width.
            int temp = this.startX + ((int) (((float) this.deltaX) * interpolatedTime));
            if (temp <= this.endX) {
                ProgressBarView.this.barWidth = temp;
                ProgressBarView.this.invalidate();
            }
            // The float end time may not be exactly 1, so a small tolerance detects the final
            // frame.
            if (((double) Math.abs(1.0f - interpolatedTime)) < 1.0E-5d) {
                if (ProgressBarView.this.progress >= 100) {
                    ProgressBarView.this.fadeOut();
                }
                if (!ProgressBarView.this.pendingAnimations.isEmpty()) {
                    ProgressBarView.this.startAnimation((Animation) ProgressBarView.this.pendingAnimations.poll());
                }
            }
        }

        public boolean willChangeTransformationMatrix() {
            return false;
        }
    }


    private int progress;
    /**
     * Current drawn width in pixels, written by the animation and read by onDraw.
     */
    private int barWidth;

    public ProgressBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.progress = 0;
        this.barWidth = 0;
        this.canReset = true;
        this.fadeInterpolator = new LinearInterpolator();
        this.progressInterpolator = new LinearInterpolator();
        this.progressPaint = new Paint();
        this.bounds = new Rect();
        this.pendingAnimations = new ArrayDeque<>();
        init();
    }

    private void fadeOut() {
        animate().alpha(0.0f).setDuration(200).setInterpolator(this.fadeInterpolator).start();
    }

    private void fadeIn() {
        animate().alpha(1.0f).setDuration(200).setInterpolator(this.fadeInterpolator).start();
    }

    private void init() {
        this.progressColor = Color.parseColor("#2b6e3f");
        // This replaces the true set just before in the constructor, so a lower progress always
        // resets the bar.
        this.canReset = false;
        this.animDuration = 150;
    }

    private void animateTo(int previous, int delta, int end) {
        Animation animation = new ProgressAnimation(previous, delta, end);
        animation.setDuration((long) this.animDuration);
        animation.setInterpolator(this.progressInterpolator);
        // An animation starts at once only when nothing is queued; otherwise it waits behind the
        // queued ones, so the steps run in order.
        if (this.pendingAnimations.isEmpty()) {
            startAnimation(animation);
        } else {
            this.pendingAnimations.add(animation);
        }
    }

    public int getProgress() {
        return this.progress;
    }

    protected void onDraw(Canvas canvas) {
        this.progressPaint.setColor(this.progressColor);
        this.progressPaint.setStrokeWidth(10.0f);
        // Only the right edge changes per frame; left, top and bottom were set by setProgress.
        this.bounds.right = this.bounds.left + this.barWidth;
        canvas.drawRect(this.bounds, this.progressPaint);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        invalidate();
    }

    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Only the percentage is restored; barWidth stays at zero until the next setProgress.
            this.progress = bundle.getInt("progressState");
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putInt("progressState", this.progress);
        return bundle;
    }

    public void setDuration(int duration) {
        this.animDuration = duration;
    }

    public void setProgress(final int progress) {
        // Clamps the value to 0..100, so 150 becomes 100 and -5 becomes 0.
        int newProgress = progress > 100 ? 100 : progress < 0 ? 0 : progress;
        final int width = getMeasuredWidth();
        // The target is scaled by the width, so a measured width or a finished layout is required;
        // otherwise the call is posted below.
        if (width != 0 || ViewCompat.isLaidOut(this)) {
            if (getAlpha() < 1.0f) {
                fadeIn();
            }
            this.bounds.left = 0;
            this.bounds.top = 0;
            this.bounds.bottom = getBottom() - getTop();
            // A lower target with canReset false drops the bar to zero width, so it animates up
            // from the left edge to the new width.
            if (newProgress < this.progress && !this.canReset) {
                this.barWidth = 0;
            } else if (newProgress == this.progress && newProgress == 100) {
                fadeOut();
            }
            this.progress = newProgress;
            // Target width minus current width; for example, width 400, progress 50 and barWidth
            // 100 give 200 - 100 = 100 pixels to grow.
            int delta = ((this.progress * width) / 100) - this.barWidth;
            if (delta != 0) {
                animateTo(this.barWidth, delta, width);
                return;
            }
            return;
        }
        // Not laid out yet: retry once the view has been measured
        final int p = newProgress;
        // Runs setProgress again later on the UI thread with the clamped value, and repeats this
        // until the view has a size.
        post(new Runnable() {
            public void run() {
                ProgressBarView.this.setProgress(p);
            }
        });
    }
}
