/*
 * Draws a circular progress ring: a filled inner disc, a finished arc whose sweep is progress
 * divided by max times 360 degrees, and an unfinished arc covering the rest of the circle. Setters
 * store a value and call invalidate, which this class overrides to rebuild all three paints before
 * redrawing, so new colors and stroke widths take effect on the next draw. The size falls back to
 * 100 dp when the parent does not fix it, and save and restore round-trip every styling field
 * through a Bundle.
 */
package com.dallero.sdk.display.defined;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dallero.sdk.Ha.SdkUtils;

public class ProgressView extends View {
    private final float defaultFinishedStrokeWidth;
    private float finishedStrokeWidth;
    private int finishedStrokeColor;
    private Paint finishedPaint;
    private RectF finishedRect = new RectF();
    private int innerBackgroundColor;
    private Paint innerCirclePaint;
    private String innerBottomText;
    private float innerBottomTextSize;
    private int max;
    private float progress = 0;
    private String text = null;
    private int startingDegree;
    private int textColor;
    private float textSize;
    private float textYOffset;
    private final float defaultStrokeWidth;
    private float unfinishedStrokeWidth;
    private int unfinishedStrokeColor;
    private Paint unfinishedPaint;
    private RectF unfinishedRect = new RectF();

    private final int defaultFinishedColor = Color.parseColor("#ffffff");
    private final int defaultWhite = Color.rgb(255, 255, 255);
    private final int defaultInnerBackgroundColor = Color.argb(165, 120, 120, 120);
    /**
     * Field initializers run after View's constructor, so getResources() is available here; 100 dp
     * becomes 300 px at density 3.
     */
    private final int defaultCircleSize = (int) SdkUtils.dpToPx(
            getResources(), 100F);
    private final float defaultInnerBottomTextSize = SdkUtils.spToPx(
            getResources(), 18);
    private final int defaultUnfinishedColor = Color.parseColor("#00000000");
    private final int defaultTextColor = Color.rgb(66, 145, 241);
    private final int defaultMax = 100;
    private final int defaultStartingDegree = 0;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        defaultFinishedStrokeWidth = SdkUtils.spToPx(getResources(), 8F);
        defaultStrokeWidth = SdkUtils.spToPx(getResources(), 3F);
        // applyDefaults calls setMax and setProgress, whose invalidate builds paints before the
        // stroke widths are assigned; the initPaints call after it rebuilds them with the final
        // widths.
        applyDefaults();
        // Initialize the view
        initPaints();
    }

    private int measureDimension(int measureSpec) {
        int result;

        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        // EXACTLY uses the parent's size. AT_MOST takes the smaller of the parent's limit and the
        // default, so a 200 px limit against a 300 px default gives 200. UNSPECIFIED uses the
        // default.
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = defaultCircleSize;
            if (mode == MeasureSpec.AT_MOST) {
                // Take the min of our size & the given size
                result = Math.min(result, size);
            }
        }


        return result;
    }

    /**
     * Get progress as an angle in degrees
     *
     * @return progress as a degree angle (0 to 360)
     */
    private float getProgressAngle() {
        // For example, progress 25 of max 100 gives 90 degrees; setMax accepts only positive
        // values, so the division never has a zero max once defaults are applied.
        return getProgress() / (float) getMax() * 360f;
    }

    public int getFinishedStrokeColor() {
        return finishedStrokeColor;
    }

    public float getFinishedStrokeWidth() {
        return finishedStrokeWidth;
    }

    public int getInnerBackgroundColor() {
        return innerBackgroundColor;
    }

    public String getInnerBottomText() {
        return innerBottomText;
    }

    public float getInnerBottomTextSize() {
        return innerBottomTextSize;
    }

    public int getMax() {
        return max;
    }

    public float getProgress() {
        return progress;
    }

    public int getStartingDegree() {
        return startingDegree;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getUnfinishedStrokeColor() {
        return unfinishedStrokeColor;
    }

    public float getUnfinishedStrokeWidth() {
        return unfinishedStrokeWidth;
    }

    @Override
    public void invalidate() {
        // Rebuilding the paints here lets every setter's new color or width reach the paints
        // without a separate call, at the cost of three new Paint objects per invalidation.
        initPaints();
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both rectangles are inset by the wider stroke, so a stroke centered on the rectangle
        // edge stays inside the view.
        final float delta = Math.max(finishedStrokeWidth,
                unfinishedStrokeWidth);
        finishedRect.set(delta, delta, getWidth() - delta, getHeight()
                - delta);
        unfinishedRect.set(delta, delta, getWidth() - delta, getHeight()
                - delta);
        // For example, width 300 with strokes of 10 and 4 gives (300 - 4 + 6) / 2 = 151.
        final float innerCircleRadius = (getWidth() - Math.min(
                finishedStrokeWidth, unfinishedStrokeWidth) + Math.abs(
                finishedStrokeWidth - unfinishedStrokeWidth)) / 2f;
        canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f,
                innerCircleRadius, innerCirclePaint);

        // Angles follow Canvas conventions: 0 degrees is the 3 o'clock position, and positive
        // sweeps run clockwise.
        canvas.drawArc(finishedRect, getStartingDegree(), getProgressAngle(),
                false, finishedPaint);
        // The unfinished arc starts where the finished one ends and sweeps the remainder, so a
        // finished arc over 0 to 90 leaves 90 to 360 for this one.
        canvas.drawArc(unfinishedRect, getStartingDegree()
                        + getProgressAngle(), 360 - getProgressAngle(), false,
                unfinishedPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height are measured separately, so unequal limits give oval arcs inside a
        // non-square rectangle.
        final int measuredWidth = measureDimension(widthMeasureSpec);
        final int measuredHeight = measureDimension(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
        textYOffset = (getHeight() - ((getHeight() * 3) / 4));
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            textColor = bundle.getInt("text_color");
            textSize = bundle.getFloat("text_size");

            innerBottomTextSize = bundle.getFloat("inner_bottom_text_size");
            innerBottomText = bundle.getString("inner_bottom_text");
            finishedStrokeColor = bundle.getInt("finished_stroke_color");
            unfinishedStrokeColor = bundle.getInt("unfinished_stroke_color");
            finishedStrokeWidth = bundle.getFloat("finished_stroke_width");
            unfinishedStrokeWidth = bundle.getFloat("unfinished_stroke_width");
            innerBackgroundColor = bundle.getInt("inner_background_color");
            // Paints are rebuilt after the colors and widths are restored, and before setMax,
            // setStartingDegree and setProgress trigger redraws.
            initPaints();
            setMax(bundle.getInt("max"));
            setStartingDegree(bundle.getInt("starting_degree"));
            // This goes through setProgress, so a saved value above max is wrapped again; text is
            // assigned directly and is applied on the next invalidate.
            setProgress(bundle.getFloat("progress"));
            text = bundle.getString("text");
            super.onRestoreInstanceState(bundle
                    .getParcelable("saved_instance"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        // The parent state is nested under its own key, so restore can unwrap it and pass it to
        // super.
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());
        bundle.putInt("text_color", getTextColor());
        bundle.putFloat("text_size", getTextSize());

        bundle.putFloat("inner_bottom_text_size", getInnerBottomTextSize());
        bundle.putString("inner_bottom_text", getInnerBottomText());
        bundle.putInt("finished_stroke_color", getFinishedStrokeColor());
        bundle.putInt("unfinished_stroke_color", getUnfinishedStrokeColor());
        bundle.putInt("max", getMax());
        bundle.putInt("starting_degree", getStartingDegree());
        bundle.putFloat("progress", getProgress());
        bundle.putString("text", getText());
        bundle.putFloat("finished_stroke_width", getFinishedStrokeWidth());
        bundle.putFloat("unfinished_stroke_width", getUnfinishedStrokeWidth());
        bundle.putInt("inner_background_color", getInnerBackgroundColor());
        return bundle;
    }

    protected void applyDefaults() {
        finishedStrokeColor = defaultFinishedColor;
        unfinishedStrokeColor = defaultUnfinishedColor;
        setMax(defaultMax);
        setProgress(0f);
        finishedStrokeWidth = defaultStrokeWidth;
        unfinishedStrokeWidth = defaultStrokeWidth;
        innerBottomTextSize = defaultInnerBottomTextSize;
        startingDegree = defaultStartingDegree;
        innerBackgroundColor = defaultInnerBackgroundColor;
    }

    protected void initPaints() {
        finishedPaint = new Paint();
        finishedPaint.setColor(finishedStrokeColor);
        // STROKE draws only the arc outline at the configured width, which gives a ring rather
        // than a pie slice.
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setAntiAlias(true);
        finishedPaint.setStrokeWidth(finishedStrokeWidth);

        unfinishedPaint = new Paint();
        unfinishedPaint.setColor(unfinishedStrokeColor);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setAntiAlias(true);
        unfinishedPaint.setStrokeWidth(unfinishedStrokeWidth);

        // No style is set here, so the inner disc uses the default fill.
        innerCirclePaint = new Paint();
        innerCirclePaint.setColor(innerBackgroundColor);
        innerCirclePaint.setAntiAlias(true);
    }

    public void setDonut_progress(String donut_progress) {
        if (!TextUtils.isEmpty(donut_progress)) {
            // Integer.parseInt throws NumberFormatException for non-numeric text, while null or
            // empty strings are ignored and leave progress unchanged.
            setProgress(Integer.parseInt(donut_progress));
        }
    }

    public void setFinishedStrokeColor(int finishedStrokeColor) {
        this.finishedStrokeColor = finishedStrokeColor;
        invalidate();
    }

    public void setFinishedStrokeWidth(float finishedStrokeWidth) {
        this.finishedStrokeWidth = finishedStrokeWidth;
        invalidate();
    }

    public void setInnerBackgroundColor(int innerBackgroundColor) {
        this.innerBackgroundColor = innerBackgroundColor;
        invalidate();
    }

    public void setInnerBottomText(String text) {
        this.innerBottomText = text;
        invalidate();
    }

    public void setInnerBottomTextSize(float textSize) {
        this.innerBottomTextSize = textSize;
        invalidate();
    }

    public void setMax(int max) {
        // Zero or negative values are ignored and the previous max stays in place, which keeps
        // getProgressAngle from dividing by zero.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // Values above max wrap instead of being clamped: with max 100, 250 becomes 50 while
        // exactly 100 stays 100. Negative values are kept as given.
        if (this.progress > getMax()) {
            this.progress %= getMax();
        }
        invalidate();
    }

    public void setStartingDegree(int startingDegree) {
        this.startingDegree = startingDegree;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        invalidate();
    }

    public void setUnfinishedStrokeColor(int unfinishedStrokeColor) {
        this.unfinishedStrokeColor = unfinishedStrokeColor;
        invalidate();
    }

    public void setUnfinishedStrokeWidth(float unfinishedStrokeWidth) {
        this.unfinishedStrokeWidth = unfinishedStrokeWidth;
        invalidate();
    }

}
