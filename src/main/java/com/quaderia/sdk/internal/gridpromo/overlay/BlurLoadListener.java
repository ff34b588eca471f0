/*
 * When an image finishes loading for the grid promotion, passes the bitmap to a new
 * BlurBackgroundTask built from the host presenter's activity and pager container, and runs that
 * task off the main thread.
 */
package com.quaderia.sdk.internal.gridpromo.overlay;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

final class BlurLoadListener extends SimpleImageLoadingListener {
    final GridPromotionPresenter host;

    BlurLoadListener(GridPromotionPresenter gridPromotionPresenter) {
        this.host = gridPromotionPresenter;
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        super.onLoadingComplete(imageUri, view, bitmap);
        // A new task is built for each completed load because an AsyncTask instance can only be
        // executed once.
        BlurBackgroundTask blurBackgroundTask = new BlurBackgroundTask(this.host.activity, this.host.views.pagerContainer);
        // Run on the shared pool where available so the blur does not queue behind other tasks
        if (Build.VERSION.SDK_INT >= 11) {
            blurBackgroundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
        } else {
            blurBackgroundTask.execute(bitmap);
        }
    }
}
