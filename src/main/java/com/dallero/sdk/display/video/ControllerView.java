/*
 * Builds the overlay drawn over a video ad. It places a close button and a mute icon in the top
 * corners, a loading spinner in the centre, and a bottom strip that stacks the force-link banner
 * above a thin progress bar. The constructor creates the child views, then their layout
 * parameters, then attaches them, and each step relies on fields set by the one before. Callers
 * reach the children through the getters to wire up behaviour. Which side the mute and close
 * buttons take is picked at random each time a view is built.
 */
package com.dallero.sdk.display.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dallero.sdk.Ha.SdkUtils;
import com.dallero.sdk.display.common.DisplayConfig;
import com.dallero.sdk.display.defined.AdTextView;
import com.dallero.sdk.display.defined.ProgressBarView;
import com.dallero.sdk.display.image.CloseView;
import com.dallero.sdk.storage.files.FileHandler;

import java.io.File;
import java.util.Random;

public class ControllerView extends RelativeLayout {

    /**
     * Child views are created once in initViews and handed out by the getters; nothing here
     * recreates them.
     */
    private ProgressBar loading;
    private CloseView close;
    private ImageView mute;
    private ForceLinkLayout forceLinkLayout;
    private AdTextView remainingTime;
    private ProgressBarView progress;
    private LinearLayout container;

    /**
     * Layout parameters are filled by initLayoutParams and must all be set before addViews reads
     * them.
     */
    private LinearLayout.LayoutParams remainingTimeParams;
    private RelativeLayout.LayoutParams muteParams;
    private RelativeLayout.LayoutParams closeParams;
    private RelativeLayout.LayoutParams forceLinkParams;
    private LinearLayout.LayoutParams progressParams;
    private RelativeLayout.LayoutParams containerParams;
    private RelativeLayout.LayoutParams loadingParams;

    private String logTag = "ControllerView";

    public ControllerView(Context context) {
        this(context, null);
    }

    public ControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters here: addViews reads both the views and their params, so it has to run after
     * initViews and initLayoutParams have filled those fields.
     */
    public ControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        initLayoutParams();
        addViews();
    }

    /**
     * The spinner is a fixed 50dp square, centred both ways; any non-zero value passed to addRule
     * turns a boolean rule on.
     */
    private void initLoadingParams(){
        int size = DisplayConfig.dpToPx(getContext(),50);
        loadingParams = new LayoutParams(size,size);
        loadingParams.addRule(RelativeLayout.CENTER_HORIZONTAL,1);
        loadingParams.addRule(RelativeLayout.CENTER_VERTICAL,1);
    }

    /**
     * The banner spans the full width at a fixed 58dp height.
     */
    private void initForceLinkParams() {
        int height = DisplayConfig.dpToPx(getContext(), 58);
        forceLinkParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        forceLinkParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
    }

    private void initRemainingTimeParams() {
        remainingTimeParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        remainingTimeParams.gravity = Gravity.CENTER;
        remainingTimeParams.weight = 1;
    }

    private void initProgressParams() {
        // The bar is 4dp tall and stretched to the container's width.
        int progressHeight = DisplayConfig.dpToPx(getContext(), 4);
        progressParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, progressHeight);
        DisplayConfig.dpToPx(getContext(), DisplayConfig.mediumPadding);
    }

    /**
     * The container hugs the bottom edge and takes its height from its two stacked children.
     */
    private void initContainerParams() {
        containerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
    }

    // Places mute and close buttons on random opposite sides
    private void randomizeSideViews(){
        // nextInt(2) yields 0 or 1, so each arrangement has an even chance, and a new Random per
        // call means no choice carries over between views.
        Random random = new Random();
        boolean muteOnRight = random.nextInt(2)==0;
        if (muteOnRight){
            muteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            // On API 17 and later, START/END rules are added next to LEFT/RIGHT; RelativeLayout
            // resolves these against the layout direction, so in a right-to-left layout the two
            // buttons swap sides.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                muteParams.addRule(RelativeLayout.ALIGN_PARENT_END, 1);
                closeParams.addRule(RelativeLayout.ALIGN_PARENT_START, 1);
            }
        } else {
            muteParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                muteParams.addRule(RelativeLayout.ALIGN_PARENT_START, 1);
                closeParams.addRule(RelativeLayout.ALIGN_PARENT_END, 1);
            }
        }
    }

    /**
     * The mute icon is a 30dp square at the top with mediumPadding on every side; its horizontal
     * edge is left for randomizeSideViews to add.
     */
    private void initMuteParams() {
        int size = DisplayConfig.dpToPx(getContext(), 30);
        int margin = DisplayConfig.dpToPx(getContext(), DisplayConfig.mediumPadding);
        muteParams = new LayoutParams(size, size);
        muteParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        muteParams.setMargins(margin, margin, margin, margin);
    }

    /**
     * The close button has the same size, top rule and margins as the mute icon, so the pair
     * mirror each other.
     */
    private void initCloseParams() {
        int size = DisplayConfig.dpToPx(getContext(), 30);
        int margin = DisplayConfig.dpToPx(getContext(), DisplayConfig.mediumPadding);
        closeParams = new LayoutParams(size, size);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        closeParams.setMargins(margin, margin, margin, margin);
    }

    private void initProgressDrawable() {
        ShapeDrawable backgroundDrawable = new ShapeDrawable();
        backgroundDrawable.getPaint().setStyle(Paint.Style.FILL);
        backgroundDrawable.getPaint().setColor(Color.parseColor("#00000000"));
        ShapeDrawable progressDrawable = new ShapeDrawable();
        progressDrawable.getPaint().setStyle(Paint.Style.FILL);
        progressDrawable.getPaint().setColor(Color.parseColor("#2b6e3f"));
        ClipDrawable progress = new ClipDrawable(progressDrawable, Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{backgroundDrawable, progress});
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
    }

    /**
     * Creates every child and styles the remaining-time label. The mute icon image comes from a
     * file located by FileHandler; if that lookup throws, the error is logged and the icon stays
     * blank instead of failing construction.
     */
    private void initViews() {
        close = new CloseView(getContext());
        mute = new ImageView(getContext());
        progress = new ProgressBarView(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        // A plain ProgressBar uses the platform's default indeterminate spinner.
        loading = new ProgressBar(getContext());
        forceLinkLayout = new ForceLinkLayout(getContext());
        remainingTime = new AdTextView(getContext());
        remainingTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        remainingTime.setTextColor(Color.parseColor("#eeeeee"));
        remainingTime.setGravity(Gravity.CENTER);
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        try {
            File file = FileHandler.findFile(getContext(), FileHandler.volumeEnableIcon);
            mute.setImageURI(Uri.fromFile(file));
        } catch (Exception e) {
            SdkUtils.logError(getContext(), e, logTag, "init");
        }
        initProgressDrawable();

    }

    /**
     * Attach order sets the drawing order, since later children draw on top, so the spinner covers
     * the bottom strip and corner buttons wherever they overlap.
     */
    private void addViews() {
        addView(close, closeParams);
        addView(mute, muteParams);
        // The container is vertical, so adding the banner first puts it above the progress bar.
        container.addView(forceLinkLayout, forceLinkParams);
        container.addView(progress, progressParams);
        addView(container, containerParams);
        addView(loading, loadingParams);

    }

    /**
     * randomizeSideViews only adds rules to muteParams and closeParams, so it must follow the two
     * calls that create them; running it earlier would hit null fields.
     */
    private void initLayoutParams() {
        initRemainingTimeParams();
        initProgressParams();
        initContainerParams();
        initCloseParams();
        initMuteParams();
        randomizeSideViews();
        initLoadingParams();
        initForceLinkParams();
    }

    /**
     * The getters return the live child views, which the constructor has always set, so callers
     * can bind data and listeners directly.
     */
    public ProgressBar getLoading() {
        return loading;
    }

    public CloseView getClose() {
        return close;
    }

    public ForceLinkLayout getForceLinkLayout() {
        return forceLinkLayout;
    }

    public ImageView getMute() {
        return mute;
    }

    public ProgressBarView getProgress() {
        return progress;
    }

    public AdTextView getRemainingTime() {
        return remainingTime;
    }
}
