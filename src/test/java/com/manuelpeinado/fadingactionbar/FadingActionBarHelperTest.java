/*
 * Checks that the action bar fades in as the content scrolls. ScrollingActivity puts a 5000 px
 * tall view inside a ScrollView and then lets FadingActionBarHelper set up the bar. The test
 * scrolls to set positions and reads the bar background's alpha from its Outline. Expected: 0 at
 * the top, about 0.5 at half the bar height, 1 at three bar heights and 0 again back at the top.
 */
package com.manuelpeinado.fadingactionbar;

import static org.junit.Assert.assertEquals;

import android.graphics.Outline;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.manuelpeinado.fadingactionbar.extras.actionbarcompat.FadingActionBarHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FadingActionBarHelperTest {

    public static class ScrollingActivity extends AppCompatActivity {
        ScrollView scroll;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            scroll = new ScrollView(this);
            View tall = new View(this);
            // Tall enough to scroll three bar heights down.
            tall.setMinimumHeight(5000);
            scroll.addView(tall);
            setContentView(scroll);
            // Called after setContentView, so the helper sets up the bar for an activity whose
            // content view is already in place.
            new FadingActionBarHelper().initActionBar(this);
        }
    }

    // the bar's background alpha (0 to 1), as the bar's outline reports it
    private static float barAlpha(ScrollingActivity activity) {
        Outline outline = new Outline();
        // Reads the outline of the bar container's background drawable.
        activity.findViewById(androidx.appcompat.R.id.action_bar_container).getBackground().getOutline(outline);
        return outline.getAlpha();
    }

    @Test
    public void barFadesInAsContentScrolls() {
        ScrollingActivity activity = Robolectric.buildActivity(ScrollingActivity.class).setup().get();
        // Scroll positions below are measured in bar heights.
        int barHeight = activity.getSupportActionBar().getHeight();
        assertEquals(0f, barAlpha(activity), 0.01f);

        // Half the bar height (integer division) should give about half opacity; the 0.01
        // tolerance covers the rounding.
        activity.scroll.scrollTo(0, barHeight / 2);
        assertEquals(0.5f, barAlpha(activity), 0.01f);

        // Three bar heights is past the full fade, so alpha stays at 1.
        activity.scroll.scrollTo(0, barHeight * 3);
        assertEquals(1f, barAlpha(activity), 0.01f);

        // Scrolling back to the top must fade the bar out again.
        activity.scroll.scrollTo(0, 0);
        assertEquals(0f, barAlpha(activity), 0.01f);
    }
}
