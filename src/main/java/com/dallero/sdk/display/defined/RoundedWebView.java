/*
 * WebView that erases its four corners after each draw, so the content appears inside a rounded
 * rectangle, and that turns the back key into page-history navigation. The view size and a 5 dp
 * radius are captured in onSizeChanged and used by onDraw.
 */
package com.dallero.sdk.display.defined;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dallero.sdk.util.Logger;

public class RoundedWebView extends WebView {
    private Context context;
    private int cornerRadius;
    private int viewHeight;
    private int viewWidth;

    public RoundedWebView(Context context) {
        this(context, null);
    }

    public RoundedWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private Paint createClearPaint() {
        Paint clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setAntiAlias(true);
        // CLEAR makes the covered pixels fully transparent whatever the paint color, so drawing
        // with it erases rather than paints.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        return clearPaint;
    }

    private void initialize(Context context) {
        this.context = context;
        Logger.debug("[RoundedWebView] initialize");
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path roundRectPath = new Path();
        // Inverse fill makes the path cover everything outside the rounded rectangle, so only the
        // corner areas are cleared.
        roundRectPath.setFillType(Path.FillType.INVERSE_WINDING);
        // The canvas scrolls with the page content, so the rectangle is shifted by scrollY to stay
        // on the visible viewport.
        float y = getScrollY();
        float width = this.viewWidth;
        roundRectPath.addRoundRect(new RectF(0.0f, y, width, y + this.viewHeight), this.cornerRadius, this.cornerRadius, Path.Direction.CW);
        canvas.drawPath(roundRectPath, createClearPaint());
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed because true is returned, so it never reaches the
        // host even when there is no history; other keys go to the page.
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);
        if (canGoBack()) {
            goBack();
        }
        return true;
    }

    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        this.viewWidth = w;
        this.viewHeight = h;
        // At density 3 this gives 15 px, and the cast truncates any fraction.
        this.cornerRadius = (int) (5.0f * getResources().getDisplayMetrics().density);
    }
}
