/*
 * Builds one star path once in the constructor. On every draw it stamps that path five times side
 * by side: first in translucent grey, then in gold clipped to the rated width. setRating does not
 * clamp its value; a rating below 0 shows no gold, and one above 5 shows all five stars gold.
 */
package com.quaderia.sdk.internal.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Five 14 dp stars in a row under an app's title, gold up to the rating and grey after it; a
 * fractional rating fills part of a star. It only displays; touches do not change it.
 */
public final class StarRatingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final float size;
    private float rating;

    public StarRatingView(Context context) {
        super(context);
        this.size = 14 * context.getResources().getDisplayMetrics().density;
        // A five-pointed star of the given size, its outer points on a circle.
        for (int i = 0; i < 10; i++) {
            // Ten vertices 36 degrees apart, starting straight up at -90 degrees. Even vertices
            // are outer points at half the size; odd ones are inner points at 0.2 of it.
            final double angle = Math.PI * i / 5 - Math.PI / 2;
            final float radius = (i % 2 == 0 ? 0.5f : 0.2f) * size;
            final float x = size / 2 + radius * (float) Math.cos(angle);
            final float y = size / 2 + radius * (float) Math.sin(angle) + 0.05f * size;
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }

    public void setRating(float rating) {
        this.rating = rating;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (5 * size) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < 5; i++) {
            // save and restore undo both the translate and the clip before the next star, so the
            // clips never accumulate.
            canvas.save();
            canvas.translate(getPaddingLeft() + i * size, getPaddingTop());
            paint.setColor(0x80c0c0c0);
            canvas.drawPath(star, paint);
            // The part of this star the rating covers, from none to all of it.
            canvas.clipRect(0, 0, size * Math.max(0, Math.min(1, rating - i)), size);
            paint.setColor(0xffffc107);
            canvas.drawPath(star, paint);
            canvas.restore();
        }
    }
}
