package com.quaderia.sdk.internal.gridpromo.overlay;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Use the bundled default logo if the provided logo is unavailable
 */
final class LogoLoadFallback extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
    final DisplayImageOptions displayOptions;
    final GridPromotionPresenter presenter;

    LogoLoadFallback(GridPromotionPresenter presenter, DisplayImageOptions displayOptions) {
        this.presenter = presenter;
        this.displayOptions = displayOptions;
    }

    @Override
    public final void onLoadingFailed(String imageUri, android.view.View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        // Loads the bundled asset logo into the same view, with the options the remote logo
        // request used.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("assets://xplode/img/quaderia_logo.png", presenter.views.iconImage, displayOptions);
    }
}
