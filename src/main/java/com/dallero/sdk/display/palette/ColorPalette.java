package com.dallero.sdk.display.palette;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The main colours of a picture: its pixels grouped into coarse colour boxes (4 bits a channel),
 * one swatch per box with the box's mean colour and pixel count, and text colours readable on it.
 */
public class ColorPalette {
    private final List<Swatch> swatches;

    private ColorPalette(List<Swatch> swatches) {
        this.swatches = swatches;
    }

    public static void generate(Bitmap bitmap, OnPaletteReadyListener listener) {
        Map<Integer, long[]> boxes = new LinkedHashMap<>();
        if (bitmap != null) {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            for (int c : pixels) {
                if (Color.alpha(c) < 128) continue;
                int key = (Color.red(c) >> 4) << 8 | (Color.green(c) >> 4) << 4 | (Color.blue(c) >> 4);
                long[] box = boxes.get(key);
                if (box == null) boxes.put(key, box = new long[4]);
                box[0] += Color.red(c);
                box[1] += Color.green(c);
                box[2] += Color.blue(c);
                box[3]++;
            }
        }
        List<Swatch> swatches = new ArrayList<>();
        for (long[] box : boxes.values())
            swatches.add(new Swatch(Color.rgb((int) (box[0] / box[3]), (int) (box[1] / box[3]), (int) (box[2] / box[3])), (int) box[3]));
        listener.onPaletteReady(new ColorPalette(swatches));
    }

    public List<Swatch> getSwatches() {
        return swatches;
    }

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

        /** White on dark colours, black on light ones. */
        public int getTitleTextColor() {
            double luminance = (0.299 * Color.red(rgb) + 0.587 * Color.green(rgb) + 0.114 * Color.blue(rgb)) / 255;
            return luminance > 0.5 ? Color.BLACK : Color.WHITE;
        }

        public int getBodyTextColor() {
            return getTitleTextColor() == Color.WHITE ? Color.argb(230, 255, 255, 255) : Color.argb(222, 0, 0, 0);
        }
    }
}
