/*
 * Composes a blurred strip of page screenshots that serves as the interstitial header's
 * background. The canvas bitmap is allocated once; each compose redraws every slot (a scaled
 * screenshot under a translucent white overlay, or a grey placeholder), blurs the whole strip
 * twice and passes the same bitmap to readyListener. The constructor composes once with no images,
 * before any listener can be set, so the first report comes from addBitmap, which recomposes only
 * the first time a slot is filled.
 */
package com.quaderia.sdk.internal.interstitial.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.quaderia.sdk.internal.utils.NativeUtilities;
import com.quaderia.sdk.internal.utils.ViewUtils;

public final class CollageBitmap {
    private final Bitmap[] images;
    private final Paint placeholderPaint;
    private final Context context;
    private final Bitmap canvasBitmap;
    private final int count;
    private final int width;
    private final int height;
    /**
     * Assigned after construction; while it is null, compose still draws but reports nothing.
     */
    OnReadyListener readyListener;
    private final Paint overlayPaint;

    public interface OnReadyListener {
        void onReady(Bitmap bitmap);
    }

    public CollageBitmap(Context context, int count, int width, int height) {
        this.context = context;
        this.count = count;
        this.width = width;
        this.height = height;
        this.overlayPaint = new Paint();
        this.overlayPaint.setColor(Color.argb(170, 255, 255, 255));
        this.overlayPaint.setStyle(Paint.Style.FILL);
        this.placeholderPaint = new Paint();
        this.placeholderPaint.setColor(Color.argb(255, 220, 220, 220));
        this.placeholderPaint.setStyle(Paint.Style.FILL);
        // The collage is drawn at a quarter of the pages' size
        this.canvasBitmap = Bitmap.createBitmap((count * width) / 4, height / 4, Bitmap.Config.ARGB_8888);
        this.images = new Bitmap[count];
        compose();
    }

    private void compose() {
        long startTime = System.currentTimeMillis();
        Canvas canvas = new Canvas(this.canvasBitmap);
        // The source rectangle is the page size, not the bitmap's own size, so only that region of
        // each screenshot is mapped into its slot.
        Rect source = new Rect(0, 0, this.width, this.height);
        for (int i = 0; i < this.count; i++) {
            // Slot i spans x from width*i/4 to width*(i+1)/4; with width 1080, slot 1 runs from
            // 270 to 540, and adjacent slots share an edge because both ends round the same way.
            Rect target = new Rect((this.width * i) / 4, 0, ((i + 1) * this.width) / 4, this.height / 4);
            if (this.images[i] != null) {
                canvas.drawBitmap(this.images[i], source, target, null);
                canvas.drawRect(target, this.overlayPaint);
            } else {
                canvas.drawRect(target, this.placeholderPaint);
            }
        }
        // The radius is 8 scaled by screen density through ViewUtils.scale; the blur is applied
        // twice to canvasBitmap before that bitmap is reported.
        NativeUtilities.blur(this.context, this.canvasBitmap, ViewUtils.scale(8, this.context.getResources().getDisplayMetrics().density));
        NativeUtilities.blur(this.context, this.canvasBitmap, ViewUtils.scale(8, this.context.getResources().getDisplayMetrics().density));
        new StringBuilder("Done in ").append(System.currentTimeMillis() - startTime).append(" ms.");
        if (this.readyListener != null) {
            this.readyListener.onReady(this.canvasBitmap);
        }
    }

    public final void addBitmap(int position, Bitmap bitmap) {
        // Only the first bitmap for a position is kept, and a later one for the same slot causes
        // no redraw; position must be in the range 0 to count minus 1.
        if (this.images[position] == null) {
            this.images[position] = bitmap;
            compose();
        }
    }
}
