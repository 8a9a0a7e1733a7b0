/*
 * generate copies the bitmap's pixels on a background thread, drops those under half opacity,
 * clears the low three bits of each channel and counts the pixels sharing each resulting colour.
 * Each count becomes a Swatch, and the palette reaches the listener from onPostExecute. A Swatch
 * picks black or white text by its perceived brightness.
 */
package com.dallero.sdk.display.palette;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The colours of a bitmap, grouped into swatches of similar colour (5 bits a channel) with the
 * number of pixels in each, and text colours that read well on each swatch.
 */
public class ColorPalette {

    public interface OnPaletteReadyListener {
        void onPaletteReady(ColorPalette palette);
    }

    public static class Swatch {
        private final int rgb;
        private final int population;

        Swatch(int rgb, int population) {
            this.rgb = rgb;
            this.population = population;
        }

        public int getRgb() {
            return rgb;
        }

        public int getPopulation() {
            return population;
        }

        /**
         * Uses weighted luma with weights 0.299, 0.587 and 0.114. Example: pure red scores 0.299 *
         * 255 / 255 = 0.299, which is not above 0.5, so it counts as dark and gets white text.
         */
        private boolean isLight() {
            return (0.299 * Color.red(rgb) + 0.587 * Color.green(rgb) + 0.114 * Color.blue(rgb)) / 255 > 0.5;
        }

        public int getTitleTextColor() {
            // Alpha 222 gives about 87% opaque black on light swatches; dark swatches get fully
            // opaque white.
            return isLight() ? Color.argb(222, 0, 0, 0) : Color.argb(255, 255, 255, 255);
        }

        public int getBodyTextColor() {
            // Body text is fainter: about 54% black or 70% white.
            return isLight() ? Color.argb(138, 0, 0, 0) : Color.argb(179, 255, 255, 255);
        }
    }

    /**
     * Filled in HashMap order, so the swatches are not sorted by population.
     */
    private final List<Swatch> swatches = new ArrayList<>();

    public List<Swatch> getSwatches() {
        return swatches;
    }

    /**
     * Counts the bitmap's opaque pixels off the main thread and tells the listener on it.
     */
    public static void generate(final Bitmap bitmap, final OnPaletteReadyListener listener) {
        new AsyncTask<Void, Void, ColorPalette>() {
            @Override
            protected ColorPalette doInBackground(Void... params) {
                ColorPalette palette = new ColorPalette();
                // A null bitmap yields an empty palette rather than an error.
                if (bitmap == null) return palette;
                int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                Map<Integer, Integer> counts = new HashMap<>();
                for (int pixel : pixels) {
                    if (Color.alpha(pixel) < 128) continue;
                    // Masking with 0xF8 drops the low 3 bits, so a red of 127 becomes 120 and all
                    // values from 120 to 127 share one swatch.
                    int key = Color.rgb(Color.red(pixel) & 0xF8, Color.green(pixel) & 0xF8, Color.blue(pixel) & 0xF8);
                    Integer count = counts.get(key);
                    counts.put(key, count == null ? 1 : count + 1);
                }
                for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
                    palette.swatches.add(new Swatch(entry.getKey(), entry.getValue()));
                }
                return palette;
            }

            @Override
            protected void onPostExecute(ColorPalette palette) {
                listener.onPaletteReady(palette);
            }
        }.execute();
    }
}
