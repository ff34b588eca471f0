/*
 * Draws one dot per adapter page of an attached ViewPager, plus a filled dot whose x is
 * interpolated from the scroll offset, so it slides between pages. setViewPager makes this view
 * the pager's single OnPageChangeListener and replaces any listener set there before. Other code
 * that needs page events must therefore register through this view instead of on the pager. The
 * page count is read from the adapter on every measure and draw, and it is zero until a pager with
 * an adapter is set.
 */
package com.quaderia.sdk.internal.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * One dot per page of a pager, the current page's dot filled with the fill colour and moving with
 * the scroll. It listens to the pager itself and hands every page change on to its own listener.
 */
public final class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private boolean centered;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Together with pageOffset, this places the fill dot: currentPage is the left page of a
     * scroll, and the offset is the fraction of the way toward the next one.
     */
    private int currentPage;
    private float pageOffset;

    public CirclePageIndicator(Context context) {
        super(context);
        // Dots of 3 dp radius, their centres 3 radii apart.
        this.radius = 3 * context.getResources().getDisplayMetrics().density;
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setStrokeWidth(float strokeWidth) {
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setPageColor(int color) {
        pagePaint.setColor(color);
        invalidate();
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.setOnPageChangeListener(this);
        // Starts from the pager's current item, so the fill dot is correct before any scroll event
        // arrives.
        this.currentPage = pager.getCurrentItem();
        invalidate();
    }

    /** The listener receives every page change the pager reports; null removes it. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // Clears the offset so the dot snaps onto the selected page even if no later
        // onPageScrolled arrives.
        pageOffset = 0;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getCount();
        // With 5 pages and a 6 px radius, the dots need 5 * 18 = 90 px, plus padding and 1 px.
        // resolveSize then applies the parent's limits.
        final int width = (int) (getPaddingLeft() + getPaddingRight() + count * 3 * radius + 1);
        final int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int count = getCount();
        if (count == 0) {
            return;
        }
        final float spacing = 3 * radius;
        final float y = getPaddingTop() + radius;
        float left = getPaddingLeft() + radius;
        if (centered) {
            // Shifts the row into the padded width. For a 200 px width with no padding and 5 dots
            // 18 px apart, left becomes 6 + 100 - 45 = 61.
            left += (getWidth() - getPaddingLeft() - getPaddingRight()) / 2.0f - (count * spacing) / 2.0f;
        }
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * spacing, y, radius, pagePaint);
            // A Paint's default stroke width of 0 would draw a one-pixel hairline outline, so the
            // outline is drawn only after a positive width is set.
            if (strokePaint.getStrokeWidth() > 0) {
                canvas.drawCircle(left + i * spacing, y, radius, strokePaint);
            }
        }
        // The fill dot is drawn last so it covers a page dot. With currentPage 1 and offset 0.5,
        // it sits at left + 1.5 * spacing, halfway between dots 1 and 2.
        canvas.drawCircle(left + (currentPage + pageOffset) * spacing, y, radius, fillPaint);
    }

    private int getCount() {
        // Zero when the pager or its adapter is missing. onDraw then returns early, and onMeasure
        // gives only the padding plus 1 px of width.
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }
}
