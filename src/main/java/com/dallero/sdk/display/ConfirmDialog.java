/*
 * Builds a modal confirm dialog in code, with a title, a message and a row of two text buttons,
 * from values gathered by a Builder. The constructor copies the Builder's values, then builds the
 * whole view tree, window size and animators at once, so later Builder changes do not reach a
 * dialog already built. Button taps go to an optional OnDialogClickListener, which gets the dialog
 * itself so it can close it. Showing runs a scale-and-fade-in animation on the content container.
 */
package com.dallero.sdk.display;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.dallero.sdk.display.util.AppUtils;
import com.dallero.sdk.display.common.DisplayConfig;

public class ConfirmDialog extends Dialog {

    private String positiveText;
    private String negativeText;
    private String message;
    private String title;
    private Context context;
    private OnDialogClickListener listener;
    private LinearLayout container;

    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;

    private com.dallero.sdk.display.defined.AdTextView positiveButton;
    private com.dallero.sdk.display.defined.AdTextView negativeButton;
    private com.dallero.sdk.display.defined.AdTextView titleView;
    private com.dallero.sdk.display.defined.AdTextView messageView;
    private LinearLayout buttonRow;

    /**
     * Private so instances come only from Builder.build(); every field must be set before
     * buildView() runs, because it reads them directly.
     */
    private ConfirmDialog(Builder builder) {
        super(builder.context);
        this.context = builder.context;
        this.title = builder.title;
        this.message = builder.message;
        this.negativeText = builder.negativeText;
        this.positiveText = builder.positiveText;
        this.listener = builder.listener;
        buildView();
    }

    /**
     * Grows the container from zero to full size while fading it in, over 250 ms. It needs the
     * container to exist, so buildView() calls it last.
     */
    private void createShowAnimation() {
        this.showAnimator = new AnimatorSet();
        this.showAnimator.playTogether(
                ObjectAnimator.ofFloat(container, "scaleX", 0f, 1f),
                ObjectAnimator.ofFloat(container, "scaleY", 0f, 1f),
                ObjectAnimator.ofFloat(container, "alpha", 0f, 1f)
        );
        // A factor above 1 makes the slowdown stronger than the default decelerate curve.
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(1.5f);
        showAnimator.setInterpolator(decelerateInterpolator);
        showAnimator.setDuration(250);
    }

    /**
     * The reverse of the show animation: full size and opaque down to zero size and fully clear,
     * with the same timing.
     */
    private void createHideAnimation() {
        this.hideAnimator = new AnimatorSet();
        this.hideAnimator.playTogether(
                ObjectAnimator.ofFloat(container, "scaleX", 1f, 0f),
                ObjectAnimator.ofFloat(container, "scaleY", 1f, 0f),
                ObjectAnimator.ofFloat(container, "alpha", 1f, 0f)
        );
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(1.5f);
        hideAnimator.setInterpolator(decelerateInterpolator);
        hideAnimator.setDuration(250);
    }

    /**
     * Gives the container an 8 dp rounded, light gray card shape; the window's own background is
     * made transparent in buildView() so the rounded corners show.
     */
    private void applyBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DisplayConfig.dpToPx(context, 8));
        drawable.setColor(Color.parseColor("#dddddd"));
        // setBackground exists only from API 16, so older devices use the older
        // setBackgroundDrawable call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.container.setBackground(drawable);
        } else {
            this.container.setBackgroundDrawable(drawable);
        }
    }

    private void buildView() {
        // Android only accepts window feature requests before content is set, so this must stay
        // ahead of setContentView().
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        applyBackground();
        // dp values are converted to pixels once and reused as paddings, so spacing follows the
        // screen density.
        int spaceSmall = DisplayConfig.dpToPx(context, 5);
        int spaceMedium = DisplayConfig.dpToPx(context, 8);
        int spaceRegular = DisplayConfig.dpToPx(context, 12);
        int spaceLarge = DisplayConfig.dpToPx(context, 16);

        titleView = new com.dallero.sdk.display.defined.AdTextView(context);
        titleView.setText(title);
        titleView.setTextStyle(Typeface.BOLD);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setPadding(0, spaceLarge, spaceLarge, spaceMedium);

        messageView = new com.dallero.sdk.display.defined.AdTextView(context);
        messageView.setText(message);
        // The message is pushed to the right edge, while the title keeps the default gravity.
        messageView.setGravity(Gravity.RIGHT);
        messageView.setTextColor(Color.parseColor("#333333"));
        messageView.setPadding(spaceMedium, spaceSmall, spaceLarge, spaceMedium);

        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setPadding(spaceLarge, spaceMedium, spaceLarge, spaceMedium);

        negativeButton = new com.dallero.sdk.display.defined.AdTextView(context);
        negativeButton.setText(negativeText);
        negativeButton.setTextColor(Color.parseColor("#333333"));
        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        negativeButton.setPadding(spaceMedium, spaceMedium, spaceMedium, spaceMedium);

        positiveButton = new com.dallero.sdk.display.defined.AdTextView(context);
        positiveButton.setText(positiveText);
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        positiveButton.setTextStyle(Typeface.BOLD);
        positiveButton.setTextColor(Color.parseColor("#333333"));
        positiveButton.setPadding(spaceRegular, spaceMedium, spaceMedium, spaceMedium);

        // Order of adding sets left-to-right order: the negative button comes first and the
        // positive button after it.
        buttonRow.addView(negativeButton);
        buttonRow.addView(positiveButton);

        container.addView(titleView);
        container.addView(messageView);
        container.addView(buttonRow);
        // With no listener, no click handler is attached, so both buttons do nothing when tapped
        // and the dialog stays open.
        if (listener != null) {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onNegativeClick(ConfirmDialog.this);
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPositiveClick(ConfirmDialog.this);
                }
            });
        }
        setContentView(container);

        // The window is 85% of the screen width, for example 1080 px wide gives (int)(1080 × 0.85)
        // = 918 px, and its height wraps the content.
        int popupSize = (int) (AppUtils.getScreenWidth(context) * .85f);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starting from the current window attributes keeps every other setting and changes only
        // width and height.
        lp.copyFrom(getWindow().getAttributes());
        lp.width = popupSize;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        createShowAnimation();
        createHideAnimation();

    }

    /**
     * The show animation starts before the window appears, so the content opens at zero scale and
     * grows in.
     */
    @Override
    public void show() {
        showAnimator.start();
        super.show();
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Collects the dialog's texts, context and listener; any setter left uncalled leaves its value
     * null in the built dialog.
     */
    public static class Builder {

        private String positiveText;
        private String negativeText;
        private String message;
        private Context context;
        private String title;
        private OnDialogClickListener listener;

        /**
         * The context is taken here because the dialog and all its views are created with it.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setListener(OnDialogClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Each call builds a new, fully laid-out dialog from the values set so far.
         */
        public ConfirmDialog build() {
            return new ConfirmDialog(this);
        }


    }

    /**
     * Both callbacks receive the dialog that was tapped, so the caller decides whether to dismiss
     * it.
     */
    public interface OnDialogClickListener {
        void onPositiveClick(ConfirmDialog dialog);

        void onNegativeClick(ConfirmDialog dialog);
    }
}
