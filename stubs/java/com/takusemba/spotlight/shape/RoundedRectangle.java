/*
 * Stand-in for Spotlight 1.x (com.takusemba.spotlight), a library not served here: the rounded
 * rectangle of a target, centred on the target's point.
 */
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class RoundedRectangle {
    private final float mHeight;
    private final float mWidth;
    private final float mRadius;

    public RoundedRectangle(float height, float width, float radius) {
        mHeight = height;
        mWidth = width;
        mRadius = radius;
    }

    // draws the shape at "scale" of its size (0 to 1, as it opens)
    public void draw(Canvas canvas, PointF point, float scale, Paint paint) {
        float halfWidth = mWidth / 2 * scale;
        float halfHeight = mHeight / 2 * scale;
        canvas.drawRoundRect(point.x - halfWidth, point.y - halfHeight, point.x + halfWidth,
                point.y + halfHeight, mRadius, mRadius, paint);
    }

    public boolean contains(PointF point, float x, float y) {
        return Math.abs(x - point.x) <= mWidth / 2 && Math.abs(y - point.y) <= mHeight / 2;
    }
}
