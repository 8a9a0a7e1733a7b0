/*
 * Hosts a single ForceLinkView banner and keeps it hidden until the ad's images and icon colours
 * are ready, then fades it in. bind starts the image loads. Each finished load, and the palette
 * computed from the main icon, calls showWhenReady, which counts arrivals against a threshold that
 * starts at two and rises to three when a market logo is present. The palette's most common colour
 * tints this layout's background and the banner's title and button. The banner's width is fixed at
 * construction from the screen width, capped at maxWidth.
 */
package com.dallero.sdk.display.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;

import com.dallero.sdk.Ha.ErrorReporter;
import com.dallero.sdk.Ha.SdkUtils;
import com.dallero.sdk.util.Logger;
import com.dallero.sdk.display.util.AppUtils;
import com.dallero.sdk.display.common.DisplayConfig;
import com.dallero.sdk.display.palette.ColorPalette;
import com.dallero.sdk.ha.request.ImageLoader2;
import com.dallero.sdk.ha.hA.AdObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

            public class ForceLinkLayout extends RelativeLayout implements ColorPalette.OnPaletteReadyListener {

    private ForceLinkView forceLinkView;
                /**
                 * This is the banner width cap in dp; updateWidth compares it against the screen
                 * width, which is also in dp.
                 */
                private int maxWidth = 360 ;

    private RelativeLayout.LayoutParams layoutParams;
    /**
     * This is the number of showWhenReady calls needed before the banner appears: one for the icon
     * load and one for the palette, plus one more when bind sees a market logo.
     */
    private int showThreshold = 2;
                /**
                 * This counts showWhenReady calls and is never reset, so only the call that makes
                 * it equal to the threshold shows the layout.
                 */
                private int shownCount=0;

    public ForceLinkLayout(Context context) {
        this(context, null);
    }

    public ForceLinkLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout starts GONE so nothing shows until showWhenReady reaches its threshold;
     * updateWidth sets params on forceLinkView, so the view must exist first.
     */
    public ForceLinkLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        forceLinkView = new ForceLinkView(context);
        setVisibility(GONE);
        updateWidth();
        addView(forceLinkView);
    }

                // Shows the layout once all pending images and colors are ready
                private void showWhenReady(){
                    // Example with a market logo: the threshold is 3, so the first two of the icon
                    // load, market icon load and palette callbacks return early, and whichever
                    // arrives third shows the layout; any later call sees 4 != 3 and returns.
                    shownCount++;
                    if(shownCount != showThreshold){
                        return;
                    }
                    setVisibility(VISIBLE);

                    // Animates alpha toward 1 on an ease-in-out curve; the end callback does
                    // nothing.
                    animate().alpha(1)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .setListener(new com.dallero.sdk.display.anim.AnimEndListener(new com.dallero.sdk.display.anim.AnimEndListener.Callback() {
                                @Override
                                public void onFinished() {

                                }
                            }));
                }

    /**
     * Keeps the RGB channels and scales only the existing alpha: 0xFF336699 with 0.85 gives
     * round(255 * 0.85) = 217, which produces 0xD9336699.
     */
    @ColorInt
    public static int withAlpha(@ColorInt int color, float alpha) {
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

                private ColorPalette.Swatch pickLargestItem(ColorPalette palette){
                    List<ColorPalette.Swatch> swatchList= palette.getSwatches();
                    // Returns the swatch with the highest population, or null when the icon gives
                    // none (blank or transparent), as Collections.max throws on an empty list.
                    if(swatchList.isEmpty()){
                        return null;
                    }
                    return Collections.max(swatchList, new Comparator<ColorPalette.Swatch>() {
                        @Override
                        public int compare(ColorPalette.Swatch swatch, ColorPalette.Swatch other) {
                            // Both branches order swatches by population the same way;
                            // Integer.compare is used from API 19, while older devices box the
                            // values and use compareTo.
                            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                                return Integer.compare(swatch.getPopulation(), other.getPopulation());
                            }else{
                                return compareByValue(swatch, other);
                            }
                        }
                        public int compareByValue(ColorPalette.Swatch swatch, ColorPalette.Swatch other) {
                            return Integer.valueOf(swatch.getPopulation()).compareTo(
                                    Integer.valueOf(other.getPopulation()));
                        }
                    });
                }

    /**
     * Example: on a 411dp-wide screen, 411 > 360, so the banner gets scaleByDensityDpi(360)
     * pixels; on a 320dp screen it takes the full screen width in pixels. Either way it matches
     * the parent's height and is centred.
     */
    private void updateWidth() {
        int currentWidth= AppUtils.getScreenWidthDp(getContext());
        Logger.debug("MaxWidth:" + maxWidth + ", CurrentWidth:" + currentWidth);
        int finalWidth = currentWidth > maxWidth ? DisplayConfig.scaleByDensityDpi(maxWidth) : AppUtils.getScreenWidthPx(getContext());
        layoutParams= new RelativeLayout.LayoutParams(finalWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,1);
        forceLinkView.setLayoutParams(layoutParams);
        forceLinkView.requestLayout();
    }

    public void logSizes(){
        Logger.debug("LayoutWidth:" + forceLinkView.getWidth() +
                "TextWidth:" + forceLinkView.getTitle().getWidth() +
                "ImageWidth:" + forceLinkView.getIcon().getWidth() +
                ",ButtonWidth:" + forceLinkView.getAction().getWidth());
    }
    
    /**
     * The listener reaches both the banner row and its action button, because ForceLinkView
     * forwards it to both.
     */
    public void setActionClickListener(View.OnClickListener clickListener){
        if (forceLinkView!= null){
            forceLinkView.setOnClickListener(clickListener);
        }

    }

    /**
     * Nothing is bound when enabled is false or the ad has no logo: the layout stays GONE and the
     * title and button text are left untouched. Otherwise the logo load leads to palette
     * generation and one showWhenReady call, while the title and button text are set immediately.
     */
    public void bind(ErrorReporter errorReporter, AdObject item, boolean enabled){
        if(forceLinkView != null){
            if(!enabled){
                return;
            }
                if((item.getLogo()==null) || "".equals(item.getLogo())){
                    return;
                }

                // Palette generation waits for the load callback because drawableToBitmap needs
                // the icon to already hold the decoded logo.
                ImageLoader2.loadImage(errorReporter, item.getLogo(), forceLinkView.getIcon(), new com.dallero.sdk.controller.ImageCallback() {
                    @Override
                    public void onLoaded() {
                        ColorPalette.generate(SdkUtils.drawableToBitmap(forceLinkView.getIcon().getDrawable()),ForceLinkLayout.this);
                        showWhenReady();
                    }
                });
                
                if(item.getMarketLogo()!=null){
                    // The threshold is raised before the market logo load starts, so its callback
                    // counts toward a threshold of three.
                    showThreshold++;
                    ImageLoader2.loadImage(errorReporter, item.getMarketLogo(), forceLinkView.getMarketIcon(), new com.dallero.sdk.controller.ImageCallback() {
                        @Override
                        public void onLoaded() {
                            showWhenReady();
                        }
                    });
                }
                
                forceLinkView.getTitle().setText(item.getName());
                // A null or empty forceLinkText falls back to a fixed default label.
                if((item.getForceLinkText()!=null) && (!"".equals(item.getForceLinkText()))){
                    forceLinkView.getAction().setText(item.getForceLinkText());
                }else {
                    forceLinkView.getAction().setText("\u062f\u0631\u06cc\u0627\u0641\u062a \u0628\u0631\u0646\u0627\u0645\u0647");
                }
            
        }
    }

     @Override
    public void onPaletteReady(ColorPalette palette) {
                        ColorPalette.Swatch largestSwatch= pickLargestItem(palette);
                        if(largestSwatch!=null){
                                setBackColor(largestSwatch.getRgb());
                                forceLinkView.getTitle().setTextColor(largestSwatch.getTitleTextColor());
                                forceLinkView.setActionBackground(largestSwatch.getBodyTextColor());
                        }
            showWhenReady();
     }

    /**
     * The background is drawn at 85% of the colour's alpha, which lets the video show through.
     */
    public void setBackColor(int color){
        setBackgroundColor(withAlpha(color, .85f));
    }

            }
