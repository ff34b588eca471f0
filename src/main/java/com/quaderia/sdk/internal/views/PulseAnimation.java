/*
 * Animates without a timer. Each draw derives its phase from the uptime clock and then calls
 * invalidateSelf, so the host redraws on the next frame for as long as the drawable is attached.
 */
package com.quaderia.sdk.internal.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * The trending marker: a white dot in the middle of its bounds with a ring that grows out of it and
 * fades, once a second. Nothing starts it, so each draw asks for the next one.
 */
public final class PulseAnimation extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int alpha = 255;

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        final float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        // The phase runs from 0 to just under 1 every second. At 250 ms, the ring has a quarter of
        // the radius and three quarters of the alpha.
        final float phase = (SystemClock.uptimeMillis() % 1000) / 1000f;
        paint.setColor(0xffffffff);
        paint.setAlpha((int) (alpha * (1f - phase)));
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius * phase, paint);
        // Restores the full alpha so the inner dot, a third of the radius, is not faded along with
        // the ring.
        paint.setAlpha(alpha);
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius / 3f, paint);
        invalidateSelf();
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
