/*
 * Wraps an inner drawable that starts as the placeholder and is replaced by a BitmapDrawable in
 * setBitmap. Alpha and colour filter are stored here and applied to whichever inner drawable is
 * current on every draw, so they survive the swap. The intrinsic size is the fixed size, not the
 * bitmap's, so a view lays it out the same before and after the image loads.
 */
package com.quaderia.sdk.internal.views;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * An image of a fixed size that shows a placeholder (the given bitmap, or flat grey) until
 * setBitmap hands it the loaded image, then draws that image stretched to its bounds.
 */
public final class PlaceholderDrawable extends Drawable {

    private final Resources resources;
    private final int size;
    private Drawable image;
    private int alpha = 255;
    private ColorFilter colorFilter;

    public PlaceholderDrawable(Resources resources, int size) {
        this(resources, null, size);
    }

    public PlaceholderDrawable(Resources resources, Bitmap placeholder, int size) {
        this.resources = resources;
        this.size = size;
        // Opaque dark grey when no placeholder bitmap is given.
        this.image = placeholder != null ? new BitmapDrawable(resources, placeholder) : new ColorDrawable(Color.argb(255, 79, 79, 79));
    }

    public void setBitmap(Bitmap bitmap) {
        // Replaces the placeholder for good; later calls replace the previous image again.
        this.image = new BitmapDrawable(resources, bitmap);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Bounds are set on every draw because the inner drawable may have been replaced since the
        // last one.
        image.setBounds(getBounds());
        image.setAlpha(alpha);
        image.setColorFilter(colorFilter);
        image.draw(canvas);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
