/*
 * Draws a two-segment chevron with a stroked, round-capped paint whose width and size scale with
 * screen density. pointingDown and arrowColor are public fields that are read on every draw. A
 * caller that changes them must therefore call invalidateSelf for the change to appear. setAlpha
 * scales the colour's own alpha instead of replacing it.
 */
package com.quaderia.sdk.internal.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A chevron in arrowColor centred in its bounds: it points down when pointingDown is set and up
 * otherwise. The constructor's flag is true for a banner at the top, whose arrow points up.
 */
public final class ArrowDrawable extends Drawable {

    public boolean pointingDown;
    public int arrowColor;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int alpha = 255;

    public ArrowDrawable(Context context, boolean up, int color) {
        this.pointingDown = !up;
        this.arrowColor = color;
        this.density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        final float x = bounds.exactCenterX();
        final float y = bounds.exactCenterY();
        // 12 dp wide and 6 dp high; the tip is on the side the arrow points to.
        final float halfWidth = 6 * density;
        // tip is signed. With pointingDown on a density-2 screen, tip is 6: the two ends sit at y
        // - 6 and the point at y + 6, below the centre.
        final float tip = (pointingDown ? 3 : -3) * density;
        paint.setColor(arrowColor);
        // setColor above also sets the alpha from the colour, so this line must follow it. The two
        // alphas are combined: a colour alpha of 128 and a drawable alpha of 128 give 128 * 128 /
        // 255 = 64.
        paint.setAlpha(Color.alpha(arrowColor) * alpha / 255);
        final Path path = new Path();
        path.moveTo(x - halfWidth, y - tip);
        path.lineTo(x, y + tip);
        path.lineTo(x + halfWidth, y - tip);
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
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
