/*
 * Builds a dimmed, blurred copy of a bitmap off the UI thread and sets it as a view's background.
 * doInBackground halves the bitmap and covers it with a mostly opaque white wash. It then blurs it
 * once, twice or three times, depending on how fast the passes run. onPostExecute installs the
 * result, with rounded corners on tablets. The view is held weakly, so either step gives up once
 * it has been collected.
 */
package com.quaderia.sdk.internal.gridpromo.overlay;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import com.quaderia.sdk.internal.utils.NativeUtilities;
import com.quaderia.sdk.internal.utils.ViewUtils;
import com.quaderia.sdk.internal.views.RoundedBitmapDrawable;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.DONUT)
public final class BlurBackgroundTask extends AsyncTask<Bitmap, Void, Bitmap> {
    private Context context;
    /**
     * Weak so a pending task does not keep the view alive; each step re-reads it and stops on
     * null.
     */
    private WeakReference<View> viewRef;

    public BlurBackgroundTask ( final Context context, final View view ) {
        this.context = context;
        this.viewRef = new WeakReference<View>(view);
    }

    @Override
    protected final Bitmap doInBackground ( final Bitmap ... params ) {
        Bitmap result = null;
        // Returns null on API level 11 and below, so onPostExecute leaves the background as it
        // was.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            return result;
        }
        final View view = this.viewRef.get();
        if (view == null) {
            return result;
        }
        if (params[0] == null) {
            return result;
        }
    
        final Bitmap in = params[0];
        // Integer halving, e.g. 1081 x 721 becomes 540 x 360, which quarters the pixels every blur
        // pass must touch.
        result = Bitmap.createScaledBitmap(in, in.getWidth() / 2, in.getHeight() / 2, false);
    
        final Canvas canvas = new Canvas(result);
        final Paint paint = new Paint();
        // Alpha 200 of 255 covers the copy with about 78 percent white before any blurring.
        paint.setColor(Color.argb(200, 255, 255, 255));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0f, 0f, canvas.getWidth(), canvas.getHeight(), paint);
    
        final long start = System.currentTimeMillis();
        // The dp radius becomes pixels: 4 dp is 8 px at density 2, and the later 6 dp passes are
        // 12 px.
        NativeUtilities.blur(view.getContext(), result, (int)TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 4, view.getResources().getDisplayMetrics()));
    
        // Extra blur passes run only while the first pass finished quickly enough.
        if (System.currentTimeMillis() - start < 50) {
            NativeUtilities.blur(view.getContext(), result, (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 6, view.getResources().getDisplayMetrics()));
        }
        // Elapsed time still counts from start, so it includes a second pass: a 30 ms first pass
        // plus a 40 ms second gives 70 ms and a third pass runs, while a 60 ms first pass skips
        // the second but still gets the third.
        if (System.currentTimeMillis() - start < 100) {
            NativeUtilities.blur(view.getContext(), result, (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 6, view.getResources().getDisplayMetrics()));
        }

        return result;
    }

    @Override
    protected final void onPostExecute(final Bitmap result) {
        if (result != null) {
            final View view = this.viewRef.get();
            if (view == null) {
                return;
            }
            // Same eight radii values as the tablet pager background in PromoViewFactory: 0 for
            // the first four and 12 for the last four.
            if (ViewUtils.isTablet(context)) {
                ViewUtils.setBackground(view, new RoundedBitmapDrawable(result, new float[] {
                    0, 0, 0, 0, 12, 12, 12, 12
                }));
            } else {
                ViewUtils.setBackground(view, new BitmapDrawable(context.getResources(), result));
            }
        }
    }
}
