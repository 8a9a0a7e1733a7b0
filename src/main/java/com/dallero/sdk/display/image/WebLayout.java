/*
 * Hosts an ad web page: a RoundedWebView centred and sized by mode, a CloseView in a random top
 * corner, and an ErrorView that can replace the page. The constructor only creates the views.
 * setup then computes sizes, builds layout params, configures the WebView and adds the children,
 * in that order. setupError reuses params that only setup builds, and relayout recomputes the web
 * view size alone.
 */
package com.dallero.sdk.display.image;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dallero.sdk.display.defined.ErrorView;
import com.dallero.sdk.display.defined.RoundedWebView;
import com.dallero.sdk.display.util.AppUtils;
import com.dallero.sdk.display.common.DisplayConfig;

import java.util.Random;

public class WebLayout extends RelativeLayout {
    private CloseView closeIcon;
    private RelativeLayout.LayoutParams webParams;
    private RelativeLayout.LayoutParams closeIconParams;
    private RelativeLayout.LayoutParams errorParams;
    private RoundedWebView webView;
    private ErrorView errorView;
    /**
     * Mode 0 gives the windowed 16:9 size; any other mode fills the screen, as fullscreen does.
     */
    private int mode;
    private boolean fullscreen;
    private Context context;
    private String logTag = "WebLayout";
    /**
     * Last computed size, shared by layoutWebView and layoutErrorView; each recomputes it before
     * use.
     */
    private int width = 0;
    private int height = 0;

    public WebLayout(Context context) {
        this(context, null);
    }

    public WebLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        createViews();
    }

    private void configureWebView() {
        WebSettings sets = webView.getSettings();
        sets.setJavaScriptEnabled(true);
        // Above KitKat the WebView uses a hardware layer, otherwise a software layer; render
        // priority is set only below API 18.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                sets.setRenderPriority(WebSettings.RenderPriority.HIGH);
            }
        }
        sets.setLightTouchEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves cached content even when it has expired and goes to the
        // network only on a cache miss.
        sets.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        sets.setDomStorageEnabled(true);
        sets.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setSafeBrowsingEnabled exists only from Oreo, hence the version check.
            sets.setSafeBrowsingEnabled(true);
        }
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }

    private void addChildViews() {
        // webParams and closeIconParams have to be built by the layout methods before this runs.
        addView(webView, webParams);
        addView(closeIcon, closeIconParams);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus(View.FOCUS_DOWN);
        // Taking focus back on press and release keeps keyboard input going to the page; returning
        // false lets the WebView still handle the touch.
        webView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
    }

    private void computeSize() {
        // The width is kept as a float so the ratio below uses floating-point division.
        float dimWidth = AppUtils.getScreenWidth(this.context);
        int dimHeight = AppUtils.getScreenHeight(this.context);
        if (mode != 0 || fullscreen) {
            width = (int) dimWidth;
            height = dimHeight;
        } else {

            // In landscape the height is 80% of the screen and the width is 16/9 of that, so
            // 1920x1080 gives 1536x864. In portrait the width is 80% and the height is 16/9 of it,
            // so 1080x1920 gives 864x1536. A square screen takes the portrait branch.
            if (dimWidth / dimHeight > 1) {
                height = (int) (dimHeight * 0.8f);
                width = height * 16 / 9;
            } else {
                width = (int) (dimWidth * 0.8f);
                height = width * 16 / 9;
            }

        }
    }

    private void layoutErrorView() {
        computeSize();
        // Existing params are reused so that rules already on them are kept; either way the view
        // ends up centred.
        errorParams = (RelativeLayout.LayoutParams) errorView.getLayoutParams();
        if (errorParams == null) {
            errorParams = new RelativeLayout.LayoutParams(width, height);
        } else {
            errorParams.width = width;
            errorParams.height = height;
        }
        errorParams.addRule(CENTER_HORIZONTAL, 1);
        errorParams.addRule(CENTER_VERTICAL, 1);
        errorView.setLayoutParams(errorParams);
        errorView.requestLayout();
    }

    private void layoutWebView() {
        computeSize();
        webParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        if (webParams == null) {
            webParams = new RelativeLayout.LayoutParams(width, height);
        } else {
            webParams.width = width;
            webParams.height = height;
        }
        webParams.addRule(CENTER_HORIZONTAL, 1);
        webParams.addRule(CENTER_VERTICAL, 1);
        webView.setLayoutParams(webParams);
        webView.requestLayout();

    }

    private void layoutCloseIcon() {
        // the close icon is placed in a randomly chosen top corner
        int position = new Random().nextInt(2);
        int imageSize = DisplayConfig.dpToPx(this.context ,50);
        closeIconParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
        closeIconParams.addRule(ALIGN_PARENT_TOP, 1);
        if (position == 0) {
            closeIconParams.addRule(ALIGN_PARENT_LEFT, 1);
            // Below API 17 only the left or right rule is set; from 17 the matching START or END
            // rule is added as well.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                return;
            closeIconParams.addRule(ALIGN_PARENT_START, 1);
        } else {
            closeIconParams.addRule(ALIGN_PARENT_RIGHT, 1);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                return;
            closeIconParams.addRule(ALIGN_PARENT_END, 1);
        }
    }

    private void createViews() {
        // Created in the constructor so the getters return non-null views before setup.
        webView = new RoundedWebView(context);
        closeIcon = new CloseView(context);
        errorView = new ErrorView(context);
    }

    private void setErrorView(String error) {
        errorView.setErrorMessage(error);
        // Removes the web view and shows the error with the close icon, using the params built by
        // setup.
        removeAllViews();
        addView(errorView, errorParams);
        addView(closeIcon, closeIconParams);
    }

    public CloseView getCloseIcon() {
        return closeIcon;
    }

    public WebView getWebView() {
        return webView;
    }

    public void relayout() {
        layoutWebView();
    }

    public void setup(int mode, boolean fullscreen) {
        this.mode = mode;
        this.fullscreen = fullscreen;
        WebLayout.this.setBackgroundColor(0xFFFFFFFF);
        layoutWebView();
        layoutCloseIcon();
        layoutErrorView();
        configureWebView();
        addChildViews();
    }

    public void setProgressVisible(boolean visible) {
        // Always passes mode 0, so the image close timer applies whatever this layout's mode is.
        closeIcon.toggleProgress(visible, 0);
    }

    public void setURL(String url) {
        // An empty URL is skipped so no blank load is started.
        if (!"".equals(url))
            webView.loadUrl(url);
    }

    public void setWebClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public void setupError(String error) {
        setErrorView(error);
    }
}
