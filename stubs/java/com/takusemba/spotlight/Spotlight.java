/*
 * Stand-in for Spotlight 1.x (com.takusemba.spotlight), a library not served here: covers the activity
 * with an overlay of the given colour, with a hole opening in the shape of each target in turn and the
 * target's own view over it. A touch outside the target (when set) goes on to the next target; after the
 * last one the overlay is removed. The listener hears the start and the end.
 */
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.takusemba.spotlight.target.CustomTarget;

public class Spotlight {
    private final Activity mActivity;
    private int mOverlayColor;
    private long mDuration;
    private TimeInterpolator mAnimation;
    private CustomTarget[] mTargets;
    private boolean mClosedOnTouchedOutside;
    private OnSpotlightStateChangedListener mListener;

    private Spotlight(Activity activity) {
        mActivity = activity;
    }

    public static Spotlight with(Activity activity) {
        return new Spotlight(activity);
    }

    public Spotlight setOverlayColor(@ColorRes int overlayColor) {
        mOverlayColor = ContextCompat.getColor(mActivity, overlayColor);
        return this;
    }

    public Spotlight setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    public Spotlight setAnimation(TimeInterpolator animation) {
        mAnimation = animation;
        return this;
    }

    public Spotlight setTargets(CustomTarget... targets) {
        mTargets = targets;
        return this;
    }

    public Spotlight setClosedOnTouchedOutside(boolean closedOnTouchedOutside) {
        mClosedOnTouchedOutside = closedOnTouchedOutside;
        return this;
    }

    public Spotlight setOnSpotlightStateListener(OnSpotlightStateChangedListener listener) {
        mListener = listener;
        return this;
    }

    public void start() {
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(new SpotlightView(),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mListener != null) {
            mListener.onStarted();
        }
    }

    private class SpotlightView extends FrameLayout {
        private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final ValueAnimator mOpening = ValueAnimator.ofFloat(0f, 1f);
        private int mTarget;

        SpotlightView() {
            super(mActivity);
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_HARDWARE, null);
            mHolePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            mOpening.setDuration(mDuration);
            if (mAnimation != null) {
                mOpening.setInterpolator(mAnimation);
            }
            mOpening.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    invalidate();
                }
            });
            showTarget(0);
        }

        private void showTarget(int target) {
            mTarget = target;
            removeAllViews();
            if (mTargets[target].getOverlay() != null) {
                addView(mTargets[target].getOverlay());
            }
            mOpening.start();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(mOverlayColor);
            CustomTarget target = mTargets[mTarget];
            target.getShape().draw(canvas, target.getPoint(), (Float) mOpening.getAnimatedValue(), mHolePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            CustomTarget target = mTargets[mTarget];
            if (event.getAction() == MotionEvent.ACTION_DOWN && mClosedOnTouchedOutside
                    && !target.getShape().contains(target.getPoint(), event.getX(), event.getY())) {
                // Here the next target opens at once, and after the last one the overlay is
                // removed at once; Spotlight itself animates the current hole closed before
                // opening the next and fades the overlay out before removing it.
                if (mTarget + 1 < mTargets.length) {
                    showTarget(mTarget + 1);
                } else {
                    mOpening.cancel();
                    ((ViewGroup) getParent()).removeView(this);
                    if (mListener != null) {
                        mListener.onEnded();
                    }
                }
            }
            return true;
        }
    }
}
