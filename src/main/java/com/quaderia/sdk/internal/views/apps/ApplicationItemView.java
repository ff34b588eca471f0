/*
 * Stacks a fixed-size icon over a centred label of up to two lines in a vertical LinearLayout. The
 * optional check mark is drawn in dispatchDraw after the children, so it lands on top of the icon.
 * Its position comes from the icon's layout bounds, so it follows the icon wherever the layout
 * places it.
 */
package com.quaderia.sdk.internal.views.apps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderia.sdk.internal.views.PlaceholderDrawable;
import com.quaderia.sdk.internal.views.layout.ViewSizes;

/**
 * One grid tile: the app's icon with its text below. setTick(true) draws a green check mark on
 * the icon's top-right corner.
 */
public final class ApplicationItemView extends LinearLayout {

    private final ImageView icon;
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private boolean tick;

    public ApplicationItemView(Context context, String label, PlaceholderDrawable image) {
        super(context);
        this.density = context.getResources().getDisplayMetrics().density;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        // The icon size comes from the same ViewSizes source that ApplicationsPage uses for its
        // cell counts.
        final int size = ViewSizes.getSize(context);
        icon = new ImageView(context);
        icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        icon.setImageDrawable(image);
        addView(icon);

        final TextView text = new TextView(context);
        // The MATCH_PARENT width lets the label centre and wrap across the whole tile, inside 4 dp
        // margins on the sides and top.
        final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textParams.setMargins((int) (4 * density), (int) (4 * density), (int) (4 * density), 0);
        text.setLayoutParams(textParams);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setTextColor(Color.argb(255, 73, 70, 65));
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setMaxLines(2);
        // Text longer than two lines ends in an ellipsis.
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setText(label);
        addView(text);
    }

    public void setTick(boolean tick) {
        this.tick = tick;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (tick) {
            // A 9 dp green circle centred on the icon's top-right corner, with a white check.
            final float r = 9 * density;
            // The centre sits r / 2 inside the icon's right and top edges. With r = 18 px at
            // density 2, the circle reaches 9 px outside each edge and 27 px inside it.
            final float x = icon.getRight() - r / 2;
            final float y = icon.getTop() + r / 2;
            tickPaint.setStyle(Paint.Style.FILL);
            tickPaint.setColor(Color.rgb(76, 175, 80));
            canvas.drawCircle(x, y, r, tickPaint);
            final Path check = new Path();
            // The check is a short stroke down to a low point just left of centre, then a longer
            // stroke up to the right, each measured in fractions of r.
            check.moveTo(x - r / 2, y);
            check.lineTo(x - r / 8, y + r / 3);
            check.lineTo(x + r / 2, y - r / 3);
            tickPaint.setStyle(Paint.Style.STROKE);
            tickPaint.setStrokeWidth(2 * density);
            tickPaint.setColor(Color.WHITE);
            canvas.drawPath(check, tickPaint);
        }
    }
}
