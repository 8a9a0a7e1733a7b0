/*
 * Stand-in for CountAnimationTextView (com.daasuu.cat), a library not served here: a TextView whose number
 * counts from one value to another, shown in the DecimalFormat set before.
 */
package com.daasuu.cat;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

public class CountAnimationTextView extends TextView {
    private static final long DURATION = 1000;

    private DecimalFormat mDecimalFormat;
    private ValueAnimator mAnimator;

    public CountAnimationTextView(Context context) {
        super(context);
    }

    public CountAnimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountAnimationTextView setDecimalFormat(DecimalFormat decimalFormat) {
        mDecimalFormat = decimalFormat;
        return this;
    }

    // counts the shown number from "from" to "to"; a new count replaces a running one
    public void countAnimation(int from, int to) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(from, to);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(mDecimalFormat.format(animation.getAnimatedValue()));
            }
        });
        mAnimator.start();
    }
}
