/*
 * Lays out one ad banner row: an action button, a column holding the app title with a small market
 * icon beneath it, and the app icon. Sizes are converted from dp to pixels first; then the views
 * are created, sized, styled and attached, in that order, each step using fields set by the one
 * before. The row is forced left-to-right with its content pushed right. The button's colour can
 * be changed later through setActionBackground, which also picks a readable text colour.
 */
package com.dallero.sdk.display.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.dallero.sdk.Ha.SdkUtils;
import com.dallero.sdk.util.Logger;
import com.dallero.sdk.display.common.DisplayConfig;
import com.dallero.sdk.storage.files.FileHandler;

import java.io.File;

public class ForceLinkView extends LinearLayout {

    private Context context;
    private Button action;
    private ImageView icon;
    private ImageView marketIcon;

    private com.dallero.sdk.display.defined.AdTextView title;
    private LinearLayout textContainer;

    private LinearLayout.LayoutParams iconParams;
    private LinearLayout.LayoutParams textContainerParams;
    private LinearLayout.LayoutParams titleParams;
    private LinearLayout.LayoutParams buttonParams;
    private LinearLayout.LayoutParams marketIconParams;

    /**
     * These pixel sizes come from loadDimensions and must be set before buildLayoutParams and
     * applyActionBackground read them.
     */
    private int textWidth;
    private int iconSize;
    private int marketIconSize;
    private int margin;
    private int smallMargin;
    private int padding;
    private int buttonHeight;
    private int buttonMaxWidth;

    public ForceLinkView(Context context) {
        this(context, null);
    }

    public ForceLinkView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForceLinkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        // Forcing LTR on API 17+ keeps the child order fixed whatever the device language, so the
        // app icon ends up rightmost.
        setGravity(Gravity.RIGHT);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        }

        setOrientation(LinearLayout.HORIZONTAL);

        // Dimensions and views must exist before buildLayoutParams, which sizes the views and
        // calls setMaxWidth on them; applyStyles needs margin because applyActionBackground uses
        // it for corner radii.
        loadDimensions();
        createViews();
        buildLayoutParams();
        applyStyles();
        addChildViews();
    }

    /**
     * Any exception while finding or reading the font file is logged and Typeface.DEFAULT is
     * returned, so a missing font does not stop the banner from being built.
     */
    private Typeface loadTypeface() {
        try {
            File file = FileHandler.findFile(context, FileHandler.fontFile);
            return Typeface.createFromFile(file.getPath());
        } catch (Exception e) {
            SdkUtils.logError(context, e, "ForceLinkView", "makeTypeface");
            return Typeface.DEFAULT;
        }
    }

    /**
     * Under LTR, children appear in the order added: button on the left, text column in the
     * middle, app icon on the right.
     */
    private void addChildViews() {
        addView(action, buttonParams);
        textContainer.addView(title, titleParams);
        textContainer.addView(marketIcon, marketIconParams);
        addView(textContainer, textContainerParams);
        addView(icon, iconParams);
    }

    /**
     * Light text is set before applyActionBackground runs so that it can override the text with a
     * dark colour when the background is very light.
     */
    private void applyStyles() {
        action.setTextColor(Color.parseColor("#FFFBFF"));
        applyActionBackground(Color.parseColor("#2b6e3f"));
        action.setTypeface(loadTypeface());
        action.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // Elevation values are in pixels; the button sits higher than the icon.
        ViewCompat.setElevation(icon, 3);
        ViewCompat.setElevation(action, 5);

        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        title.setTextColor(Color.parseColor("#dd2C261E"));
        // The title is cut to one line ending in an ellipsis, so a long name cannot make the row
        // taller.
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setMaxLines(1);

        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setAdjustViewBounds(true);

        marketIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        marketIcon.setAdjustViewBounds(true);
    }

    private void buildLayoutParams() {
        iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        // The icon's right margin is doubled, spacing it further from the row's right edge.
        iconParams.setMargins(margin, margin, margin * 2, margin);

        // The text column has a fixed 205dp width, the same value used as the title's max width
        // below.
        textContainerParams = new LinearLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        textContainerParams.setMargins(margin, margin, margin, margin);
        textContainerParams.gravity = Gravity.RIGHT;

        titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0, margin, 0, 0);

        marketIconParams = new LinearLayout.LayoutParams(marketIconSize, marketIconSize);
        marketIconParams.setMargins(0, margin, 0, 0);

        buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight);
        // The button has a fixed 36dp height with 11dp top and bottom margins, and its width is
        // capped at 82dp below.
        buttonParams.setMargins(margin, smallMargin, margin, smallMargin);

        action.setMaxWidth(buttonMaxWidth);
        title.setMaxWidth(textWidth);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);

        textContainer.setOrientation(LinearLayout.VERTICAL);
        textContainer.setGravity(Gravity.RIGHT);

        action.setPadding(padding, 0, padding, 0);
    }

    private void createViews() {
        action = new Button(context);
        title = new com.dallero.sdk.display.defined.AdTextView(context);
        marketIcon = new ImageView(context);
        icon = new ImageView(context);
        textContainer = new LinearLayout(context);
    }

    private void loadDimensions() {
        margin = DisplayConfig.dpToPx(context, DisplayConfig.mediumPadding);
        padding = DisplayConfig.dpToPx(context, 8);
        buttonHeight = DisplayConfig.dpToPx(context, 36);
        smallMargin = DisplayConfig.dpToPx(context, 11);
        buttonMaxWidth = DisplayConfig.dpToPx(context, 82);
        textWidth = DisplayConfig.dpToPx(context, 205);
        iconSize = DisplayConfig.dpToPx(context, 48);
        marketIconSize = DisplayConfig.dpToPx(context, 16);
    }

    /**
     * Example: white 0xFFFFFFFF has 255 in every channel, all above 200, so the text turns
     * #333333; if any channel is 200 or less, the text colour is left as it was.
     */
    private void applyActionBackground(int color) {

        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        Logger.debug("ActionBack: red[" + red + "],green[" + green + "],blue[" + blue + "]");
        // Use dark text on very light backgrounds
        if((red > 200) && (blue > 200) && (green > 200)){
            action.setTextColor(Color.parseColor("#333333"));
        }

        // Eight radii, an x and y pair for each of the four corners, all equal to margin, give
        // evenly rounded corners; the null arguments mean there is no inner cutout.
        RoundRectShape shape = new RoundRectShape(
                new float[]{
                        margin, margin,
                        margin, margin,
                        margin, margin,
                        margin, margin
                },
                null,
                null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
        shapeDrawable.getPaint().setColor(color);
        action.setBackground(shapeDrawable);
    }

    public ImageView getMarketIcon() {
        return marketIcon;
    }

    public Button getAction() {
        return action;
    }

    public ImageView getIcon() {
        return icon;
    }

    public com.dallero.sdk.display.defined.AdTextView getTitle() {
        return title;
    }

    /**
     * ForceLinkLayout calls this to recolour the button from its icon palette.
     */
    public void setActionBackground(int color) {
        applyActionBackground(color);
    }

    /**
     * The listener is registered on the button and on the whole row, so a tap on either one
     * reaches it.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        action.setOnClickListener(l);
        super.setOnClickListener(l);
    }
}
