/*
 * Converts fixed dp sizes to px through ViewUtils.scale and divides the available px by the cell
 * size, rounding down.
 */
package com.quaderia.sdk.internal.views.layout;

import android.content.Context;

import com.quaderia.sdk.internal.utils.ViewUtils;

/**
 * Sizes of the grid: an app icon is 64 dp, and a grid cell (icon and two lines of text) is 96 dp
 * wide and 112 dp high. Column and row counts are at least 1.
 */
public final class ViewSizes {

    public static int getSize(Context context) {
        return ViewUtils.scale(64, context.getResources().getDisplayMetrics().density);
    }

    public static int getColumns(Context context, int width) {
        // Taking the maximum with 1 keeps the count positive, so callers can divide by it; a width
        // smaller than one cell still gets one column.
        return Math.max(1, width / ViewUtils.scale(96, context.getResources().getDisplayMetrics().density));
    }

    public static int getRows(Context context, int height) {
        return Math.max(1, height / ViewUtils.scale(112, context.getResources().getDisplayMetrics().density));
    }
}
