/*
 * Measures its children into an exact grid whose column and row counts come from ViewSizes for the
 * size offered. It then places child i at column i % columns and row i / columns. Children beyond
 * columns * rows are still laid out, below the visible height. items is separate from the child
 * views, and nothing in this class keeps the two in step.
 */
package com.quaderia.sdk.internal.views.apps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quaderia.sdk.internal.views.layout.ViewSizes;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the grid: its item views laid out row by row in as many columns and rows as
 * ViewSizes fits into the page, each in an equal cell. items holds the apps shown, in order.
 */
public final class ApplicationsPage extends ViewGroup {

    public final List items = new ArrayList();
    private int columns = 1;
    private int rows = 1;

    public ApplicationsPage(Context context) {
        super(context);
    }

    public List getApplications() {
        return items;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        columns = ViewSizes.getColumns(getContext(), width);
        rows = ViewSizes.getRows(getContext(), height);
        for (int i = 0; i < getChildCount(); i++) {
            // If ViewSizes gives 2 columns and 1 row for 400 x 300 px, each child is measured at
            // exactly 200 x 300.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width / columns, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height / rows, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the counts from the last onMeasure. Integer division can leave a few pixels unused:
        // 401 px over 2 columns gives 200 px cells and 1 spare pixel.
        final int cellWidth = (r - l) / columns;
        final int cellHeight = (b - t) / rows;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final int left = (i % columns) * cellWidth;
            final int top = (i / columns) * cellHeight;
            child.layout(left, top, left + cellWidth, top + cellHeight);
        }
    }
}
