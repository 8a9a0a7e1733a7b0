/*
 * Hands out drawable and string resource ids for boom menu buttons in a fixed order. Five static
 * cursors walk five arrays, and each cursor wraps to the start on its own once it passes the end.
 * createHamButtonBuilder takes one image, one text and one subtext per call, so drawer entries
 * stay paired only while the three nav cursors advance together; createCircleButtonBuilder does
 * the same for the seven circle entries. The cursors are static and never reset, so every caller
 * in the process shares them, and a menu built a second time carries on from where the first
 * stopped.
 */
package com.mc.pouland;

import android.graphics.Color;

import com.nightonke.boommenu.BoomButtons.HamButton;
import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton;

public class BuilderManager {
    // images for drawer menu
    private static int[] NavMenuImageResources = new int[]{
            R.drawable.profile,
            R.drawable.settings,
            R.drawable.rules,
            R.drawable.faq,
            R.drawable.share
    };

    // texts for drawer menu
    private static int[] NavMenuTextResources = new int[]{
            R.string.profile,
            R.string.setting,
            R.string.Rules,
            R.string.Quest,
            R.string.share
    };

    // subTexts for drawer menu
    private static int[] NavMenuSubTextResources = new int[]{
            R.string.sub_profile,
            R.string.sub_setting,
            R.string.sub_Rules,
            R.string.sub_Quest,
            R.string.sub_share
    };

    // images for circle buttons
    private static int[] CircleImageResources = new int[]{
            R.drawable.startup,
            R.drawable.wallet,
            R.drawable.lottery,
            R.drawable.messages,
            R.drawable.support,
            R.drawable.learning,
            R.drawable.about
    };

    // texts for circle buttons
    private static int[] CircleTextResources = new int[]{
            R.string.label_increase,
            R.string.label_bag,
            R.string.label_lottery,
            R.string.label_m_box,
            R.string.label_support,
            R.string.label_learn,
            R.string.label_pouland
    };

    /**
     * Each cursor holds the next slot to return; a value equal to its array length means the array
     * is used up and will wrap on the next call.
     */
    private static int imageResourceIndex = 0;
    private static int NavMenuTextResourceIndex = 0;
    private static int NavMenuSubTextResourceIndex = 0;
    private static int CircleImageResourcesIndex = 0;
    private static int CircleTextResourceIndex = 0;

    // Get nav images
    static int nextNavImage() {
        // The wrap check runs before the read: after five calls the index is 5, so the sixth call
        // resets it to 0 and returns the first image again.
        if (imageResourceIndex >= NavMenuImageResources.length) {
            imageResourceIndex = 0;
        }
        return NavMenuImageResources[imageResourceIndex++];
    }

    // Get nav text
    static int nextNavText() {
        if (NavMenuTextResourceIndex >= NavMenuTextResources.length) {
            NavMenuTextResourceIndex = 0;
        }
        return NavMenuTextResources[NavMenuTextResourceIndex++];
    }

    // Get nav subtext
    static int nextNavSubText() {
        if (NavMenuSubTextResourceIndex >= NavMenuSubTextResources.length) {
            NavMenuSubTextResourceIndex = 0;
        }
        return NavMenuSubTextResources[NavMenuSubTextResourceIndex++];
    }

    // Get Circle images
    static int nextCircleImage() {
        if (CircleImageResourcesIndex >= CircleImageResources.length) {
            CircleImageResourcesIndex = 0;
        }
        return CircleImageResources[CircleImageResourcesIndex++];
    }

    // Get Circle text
    static int nextCircleText() {
        if (CircleTextResourceIndex >= CircleTextResources.length) {
            CircleTextResourceIndex = 0;
        }
        return CircleTextResources[CircleTextResourceIndex++];
    }

    // Create Circle builder
    static TextOutsideCircleButton.Builder createCircleButtonBuilder() {
        // Image and text come from the same position in their arrays, so the i-th circle button
        // gets the i-th entry of each, as long as both arrays keep the same length.
        return new TextOutsideCircleButton.Builder()
                .normalImageRes(nextCircleImage())
                .normalTextRes(nextCircleText());
    }

    // Create Ham builder
    static HamButton.Builder createHamButtonBuilder() {
        // Takes one entry from each of the three nav arrays; adding an item to one array without
        // its partners would shift every later pairing.
        return new HamButton.Builder()
                .normalImageRes(nextNavImage())
                .normalTextRes(nextNavText())
                .subNormalTextRes(nextNavSubText())
                .pieceColor(Color.WHITE);
    }

    /**
     * Created when the class loads; the builder methods are static and work without it.
     */
    private static BuilderManager ourInstance = new BuilderManager();

    public static BuilderManager getInstance() {
        return ourInstance;
    }

    private BuilderManager() {
    }
}
