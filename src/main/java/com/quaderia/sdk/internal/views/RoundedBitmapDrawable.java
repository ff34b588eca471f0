/*
 * Builds a rounded-rectangle path from the current bounds on every draw and clips the canvas to it
 * before drawing the bitmap, so the corners follow any change of bounds. The radii array is kept
 * by reference, so changing it later changes the corners on the next draw.
 */
package com.quaderia.sdk.internal.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A bitmap stretched to the bounds and clipped to a rounded rectangle. The eight radii are in px,
 * x/y pairs from the top-left corner clockwise, as in GradientDrawable.setCornerRadii.
 */
public final class RoundedBitmapDrawable extends Drawable {

    private final Bitmap bitmap;
    private final float[] radii;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public RoundedBitmapDrawable(Bitmap bitmap, float[] radii) {
        this.bitmap = bitmap;
        this.radii = radii;
    }

    @Override
    public void draw(Canvas canvas) {
        final Path path = new Path();
        path.addRoundRect(new RectF(getBounds()), radii, Path.Direction.CW);
        // save and restore keep the clip to this drawable, so anything drawn later on the same
        // canvas is not clipped.
        canvas.save();
        canvas.clipPath(path);
        // A null source rectangle draws the whole bitmap scaled to the bounds; FILTER_BITMAP_FLAG
        // smooths that scaling.
        canvas.drawBitmap(bitmap, null, getBounds(), paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
