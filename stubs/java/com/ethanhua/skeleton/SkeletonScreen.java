/*
 * Stand-in for SkeletonScreen (com.ethanhua.skeleton), a library not served here: show() puts "count"
 * rows of the placeholder layout in the list in place of its adapter, each with a light band sweeping
 * across it at "angle" degrees every "duration" ms when shimmer is on, and with touches blocked when
 * frozen; hide() puts the real adapter back.
 */
package com.ethanhua.skeleton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

public class SkeletonScreen {
    private static final RecyclerView.OnItemTouchListener FREEZER = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return true;
        }
    };

    private final Builder mBuilder;

    private SkeletonScreen(Builder builder) {
        mBuilder = builder;
    }

    public void hide() {
        mBuilder.mRecyclerView.removeOnItemTouchListener(FREEZER);
        mBuilder.mRecyclerView.setAdapter(mBuilder.mAdapter);
    }

    /**
     * Every setting starts at zero or false here, so one left unset gives no rows, no shimmer, a
     * 0-degree band and a list that still takes touches. The library instead defaults to 10 rows,
     * shimmer on, a 20-degree angle, 1000 ms and frozen on.
     */
    public static class Builder {
        private final RecyclerView mRecyclerView;
        private RecyclerView.Adapter mAdapter;
        private boolean mShimmer;
        private int mAngle;
        private boolean mFrozen;
        private int mDuration;
        private int mCount;
        private int mLayout;

        Builder(RecyclerView recyclerView) {
            mRecyclerView = recyclerView;
        }

        public Builder adapter(RecyclerView.Adapter adapter) {
            mAdapter = adapter;
            return this;
        }

        public Builder shimmer(boolean shimmer) {
            mShimmer = shimmer;
            return this;
        }

        public Builder angle(int angle) {
            mAngle = angle;
            return this;
        }

        public Builder frozen(boolean frozen) {
            mFrozen = frozen;
            return this;
        }

        public Builder duration(int duration) {
            mDuration = duration;
            return this;
        }

        public Builder count(int count) {
            mCount = count;
            return this;
        }

        public Builder load(@LayoutRes int layout) {
            mLayout = layout;
            return this;
        }

        public SkeletonScreen show() {
            mRecyclerView.setAdapter(new PlaceholderAdapter(this));
            if (mFrozen) {
                mRecyclerView.addOnItemTouchListener(FREEZER);
            }
            return new SkeletonScreen(this);
        }
    }

    private static class PlaceholderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Builder mBuilder;

        PlaceholderAdapter(Builder builder) {
            mBuilder = builder;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(mBuilder.mLayout, parent, false);
            if (mBuilder.mShimmer) {
                ShimmerLayout shimmer = new ShimmerLayout(parent.getContext(), mBuilder.mAngle, mBuilder.mDuration);
                shimmer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                shimmer.addView(row);
                row = shimmer;
            }
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return mBuilder.mCount;
        }
    }

    // draws a light band over its child, moving across it while attached
    private static class ShimmerLayout extends FrameLayout {
        private final int mAngle;
        private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f);
        private final Paint mPaint = new Paint();

        ShimmerLayout(Context context, int angle, int duration) {
            super(context);
            mAngle = angle;
            mAnimator.setDuration(duration);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    invalidate();
                }
            });
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            mAnimator.start();
        }

        @Override
        protected void onDetachedFromWindow() {
            mAnimator.cancel();
            super.onDetachedFromWindow();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            int width = getWidth();
            int height = getHeight();
            float band = width / 3f;
            float x = -band + (Float) mAnimator.getAnimatedValue() * (width + band);
            mPaint.setShader(new LinearGradient(x, 0, x + band, 0,
                    new int[]{Color.TRANSPARENT, Color.argb(120, 255, 255, 255), Color.TRANSPARENT},
                    null, Shader.TileMode.CLAMP));
            canvas.save();
            canvas.rotate(mAngle, width / 2f, height / 2f);
            canvas.drawRect(x, -height, x + band, 2 * height, mPaint);
            canvas.restore();
        }
    }
}
