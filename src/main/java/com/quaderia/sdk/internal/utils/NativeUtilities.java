/*
 * Separable box blur: the first blurRows pass blurs rows into a transposed buffer, and the second
 * pass, with width and height swapped, blurs those rows, which are the original columns, and
 * transposes them back. It needs two int buffers of width × height, about 1.5 MB each for 480 ×
 * 800. The bitmap must be mutable, since setPixels writes the result back.
 */
package com.quaderia.sdk.internal.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * In-place blur of a mutable bitmap: a box blur across rows, then across columns.
 */
public final class NativeUtilities {
    public static void blur(final Context context, final Bitmap bitmap, final int radius) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int[] pixels = new int[width * height];
        final int[] transposed = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        blurRows(pixels, transposed, width, height, radius);
        blurRows(transposed, pixels, height, width, radius);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Averages each row of in over 2 * radius + 1 pixels, edges repeated, and writes the row as a
     * column of out, so a second call with width and height swapped blurs the columns.
     */
    private static void blurRows(final int[] in, final int[] out, final int width, final int height, final int radius) {
        // Radius 0 gives a window of one pixel, so the bitmap comes back unchanged.
        final int size = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            final int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                // Seeds the window for x = 0 with pixels -radius to radius, with indices clamped
                // to the row so edge pixels repeat.
                final int p = in[row + Math.min(Math.max(i, 0), width - 1)];
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
                // Slides the window by adding the pixel entering at x + radius + 1 and dropping
                // the one leaving at x - radius. The row 0, 30, 60 with radius 1 gives 10, 30, 50.
                final int next = in[row + Math.min(x + radius + 1, width - 1)];
                final int prev = in[row + Math.max(x - radius, 0)];
                a += (next >>> 24) - (prev >>> 24);
                r += ((next >> 16) & 0xFF) - ((prev >> 16) & 0xFF);
                g += ((next >> 8) & 0xFF) - ((prev >> 8) & 0xFF);
                b += (next & 0xFF) - (prev & 0xFF);
            }
        }
    }
}
