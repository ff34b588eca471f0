/*
 * Image loading listener for a remote footer logo. If that request fails, it loads the bundled
 * logo asset into the same image view instead.
 */
package com.quaderia.sdk.internal.gridpromo.overlay;

import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Use the bundled default logo if the provided logo is unavailable
 */
final class LogoLoadFallback extends SimpleImageLoadingListener {
    final DisplayImageOptions displayOptions;
    final GridPromotionPresenter presenter;

    LogoLoadFallback(GridPromotionPresenter presenter, DisplayImageOptions displayOptions) {
        this.presenter = presenter;
        this.displayOptions = displayOptions;
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Uses the same options as the failed request, so the asset gets the same 320 dpi density
        // scaling. No listener is passed, so this second load has no further fallback.
        ImageLoader.getInstance().displayImage("assets://xplode/img/quaderia_logo.png", presenter.views.iconImage, displayOptions);
    }
}
