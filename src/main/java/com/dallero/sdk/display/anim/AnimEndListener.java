/*
 * Forwards only the end of an animation: onAnimationEnd calls the supplied Callback, while start,
 * repeat and cancel events do nothing here.
 */
package com.dallero.sdk.display.anim;

import android.animation.Animator;

public class AnimEndListener implements Animator.AnimatorListener {
    private Callback callback;

    public AnimEndListener(Callback c) {
        this.callback = c;
    }

    @Override public void onAnimationStart(Animator animation) {
    }

    @Override public void onAnimationRepeat(Animator animation) {
    }

    @Override public void onAnimationCancel(Animator animation) {
    }

    @Override public void onAnimationEnd(Animator animation) {
        callback.onFinished();
    }

    public interface Callback {
        void onFinished();
    }
}
