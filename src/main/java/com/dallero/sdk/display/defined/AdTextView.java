/*
 * Text view that replaces its typeface at construction with a font loaded from a file resolved
 * through FileHandler, and falls back to the platform default when loading fails.
 */
package com.dallero.sdk.display.defined;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dallero.sdk.storage.files.FileHandler;
import com.dallero.sdk.Ha.SdkUtils;

public class AdTextView extends TextView {
    private Context context;
    private String logTag = "ADTextView";

    public AdTextView(Context context) {
        this(context, null);
    }

    public AdTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setTypeface(createTypeface());
    }

    private Typeface createTypeface() {
        // Any exception, such as a missing or unreadable font file, is logged and yields
        // Typeface.DEFAULT, so the view is still built with a usable font.
        try {
            return Typeface.createFromFile(FileHandler.getFile(this.context, FileHandler.fontFile)
                    .getPath());
        } catch (Exception e) {
            SdkUtils.logError(this.context, e, this.logTag, "makeTypeface");
            return Typeface.DEFAULT;
        }
    }

    public void setTextStyle(int style) {
        // Keeps the current typeface and applies the given style constant, such as bold or italic,
        // on top of it.
        setTypeface(getTypeface(), style);
    }
}
