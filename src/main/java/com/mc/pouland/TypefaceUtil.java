/*
 * Swaps a static Typeface field for an asset font using reflection. Any failure is only logged,
 * and the font stays as it was.
 */
package com.mc.pouland;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's default fields (e.g. "SERIF") with a font from the app's assets.
 */
public class TypefaceUtil {

    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        try {
            final Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);
            // The name must match a field declared on Typeface, such as "SERIF". Otherwise
            // NoSuchFieldException is thrown and caught below.
            final Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            // Reflection would otherwise refuse to write this field because of its access
            // modifiers.
            defaultFontTypefaceField.setAccessible(true);
            // null is the receiver because the field is static. Every later lookup of that default
            // then gets the custom font.
            defaultFontTypefaceField.set(null, customFontTypeface);
        } catch (Exception e) {
            // Catches a missing asset, a wrong field name and a denied write alike; each is logged
            // with both names.
            Log.e("TypefaceUtil", "Can not set custom font " + customFontFileNameInAssets + " instead of " + defaultFontNameToOverride, e);
        }
    }
}
