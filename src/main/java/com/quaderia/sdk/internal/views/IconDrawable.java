/*
 * Paints a white 2 x 2 grid of rounded squares with a single anti-aliased paint. The intrinsic
 * size equals the current bounds, so the drawable reports 0 x 0 until setBounds gives it a size.
 */
package com.quaderia.sdk.internal.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The default banner and dock icon: four white rounded squares in a 2 x 2 grid, sized by the
 * bounds it is given.
 */
public final class IconDrawable extends Drawable {

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IconDrawable(Context context) {
        this.density = context.getResources().getDisplayMetrics().density;
        paint.setColor(0xffffffff);
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        // The grid fills the middle half of the bounds, with a 2 dp gap between the squares.
        final float cell = (bounds.width() / 2.0f - 2 * density) / 2;
        final float left = bounds.left + bounds.width() / 4.0f;
        final float top = bounds.top + bounds.height() / 4.0f;
        for (int i = 0; i < 4; i++) {
            // i % 2 picks the column and i / 2 the row, so the squares go top-left, top-right,
            // bottom-left, bottom-right.
            final float x = left + (i % 2) * (cell + 2 * density);
            final float y = top + (i / 2) * (cell + 2 * density);
            // Each square's corners use a 2 dp radius in both directions.
            canvas.drawRoundRect(new RectF(x, y, x + cell, y + cell), 2 * density, 2 * density, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return getBounds().width();
    }

    @Override
    public int getIntrinsicHeight() {
        return getBounds().height();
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
