/*
 * Animator listener that makes the closeImage of its CloseView visible once an animation ends; the
 * closeView field has to be assigned before then, and other events are ignored.
 */
package com.dallero.sdk.display.image;

import android.animation.Animator;
import android.view.View;

import com.dallero.sdk.util.Logger;

class CloseImageShowListener implements Animator.AnimatorListener {
    CloseView closeView;

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        Logger.debug("AAAAAAAALLLLLLPPPHAAAA");
        closeView.closeImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
