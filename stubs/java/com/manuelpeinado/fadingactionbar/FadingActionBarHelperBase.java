/*
 * Stand-in for FadingActionBarHelperBase (com.manuelpeinado.fadingactionbar), whose library is not
 * served here: the base of FadingActionBarHelper. The action bar's background, the theme's primary
 * colour, starts clear and turns opaque as the activity's content view scrolls down by the bar's height.
 */
package com.manuelpeinado.fadingactionbar;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public abstract class FadingActionBarHelperBase {
    private Drawable mBackground;

    // height of the action bar
    protected abstract int getActionBarHeight();

    // sets the background of the action bar
    protected abstract void setActionBarBackgroundDrawable(Drawable drawable);

    // whether no action bar is available
    protected abstract boolean isActionBarNull();

    // the result of the activity's public method of that name (no arguments), or null if it has none
    protected Object getActionBarWithReflection(Activity activity, String methodName) {
        try {
            return activity.getClass().getMethod(methodName).invoke(activity);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    // call after setContentView: the content view's scroll fades the bar in
    public void initActionBar(Activity activity) {
        if (isActionBarNull()) {
            return;
        }
        TypedValue color = new TypedValue();
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, color, true);
        mBackground = new ColorDrawable(color.data);
        mBackground.setAlpha(0);
        setActionBarBackgroundDrawable(mBackground);
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        content.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                mBackground.setAlpha((int) (255 * Math.min(1f, (float) scrollY / getActionBarHeight())));
            }
        });
    }
}
