package com.manuelpeinado.fadingactionbar.extras.actionbarcompat;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.manuelpeinado.fadingactionbar.FadingActionBarHelperBase;

/**
 * An ActionBarActivity helper class that you can use if you want to have a fading action bar.
 * <p/>
 * Call {@link #initActionBar(Activity)} with the activity whose action bar should fade.
 * <p/>
 * Your Activity must derive from ActionBarActivity or implement a method named getSupportActionBar
 * which returns the ActionBar.
 */
public final class FadingActionBarHelper extends FadingActionBarHelperBase {
    private ActionBar mActionBar;

    /**
     * Returns the action bar instance.
     * <p/>
     * It supports activities deriving from ActionBarActivity or activities implementing
     * a getSupportActionBar() method.
     *
     * @param activity The activity
     */
    private ActionBar getActionBar(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            return ((AppCompatActivity) activity).getSupportActionBar();
        } else {
            // look the method up on the activity by name
            ActionBar actionBar = (ActionBar) getActionBarWithReflection(activity, "getSupportActionBar");
            if (actionBar == null) {
                throw new RuntimeException("Activity should derive from ActionBarActivity or implement a method called getSupportActionBar");
            }
            return actionBar;
        }
    }

    // height of the action bar
    @Override
    protected int getActionBarHeight() {
        return mActionBar.getHeight();
    }

    // background of the action bar
    @Override
    protected void setActionBarBackgroundDrawable(Drawable drawable) {
        mActionBar.setBackgroundDrawable(drawable);
    }

    // whether no action bar is available
    @Override
    protected boolean isActionBarNull() {
        return mActionBar == null;
    }

    @Override
    public void initActionBar(Activity activity) {
        mActionBar = getActionBar(activity);
        super.initActionBar(activity);
    }
}
