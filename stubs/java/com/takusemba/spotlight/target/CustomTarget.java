/*
 * Stand-in for Spotlight 1.x (com.takusemba.spotlight), a library not served here: one place the
 * spotlight shows, its point and shape, with a view of its own shown over the overlay.
 */
package com.takusemba.spotlight.target;

import android.app.Activity;
import android.graphics.PointF;
import android.view.View;

import com.takusemba.spotlight.shape.RoundedRectangle;

public class CustomTarget {
    private final PointF mPoint;
    private final RoundedRectangle mShape;
    private final View mOverlay;

    private CustomTarget(PointF point, RoundedRectangle shape, View overlay) {
        mPoint = point;
        mShape = shape;
        mOverlay = overlay;
    }

    public PointF getPoint() {
        return mPoint;
    }

    public RoundedRectangle getShape() {
        return mShape;
    }

    public View getOverlay() {
        return mOverlay;
    }

    public static class Builder {
        private final PointF mPoint = new PointF();
        private RoundedRectangle mShape;
        private View mOverlay;

        // the activity the target is shown in
        public Builder(Activity activity) {
        }

        public Builder setPoint(float x, float y) {
            mPoint.set(x, y);
            return this;
        }

        public Builder setShape(RoundedRectangle shape) {
            mShape = shape;
            return this;
        }

        public Builder setOverlay(View overlay) {
            mOverlay = overlay;
            return this;
        }

        public CustomTarget build() {
            return new CustomTarget(mPoint, mShape, mOverlay);
        }
    }
}
