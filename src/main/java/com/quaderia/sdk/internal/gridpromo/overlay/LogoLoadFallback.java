package com.quaderia.sdk.internal.gridpromo.overlay;

import com.quaderia.sdk.dependencies.a.b.c_2;

/**
 * Use the bundled default logo if the provided logo is unavailable
 */
final class LogoLoadFallback extends com.quaderia.sdk.dependencies.a.b.f.d {
    final c_2 displayOptions;
    final GridPromotionPresenter presenter;

    LogoLoadFallback(GridPromotionPresenter presenter, c_2 displayOptions) {
        this.presenter = presenter;
        this.displayOptions = displayOptions;
    }

    @Override
    public final void a() {
        // Loads the bundled asset logo into the same view, with the options the remote logo
        // request used.
        com.quaderia.sdk.dependencies.a.b.j.a().a("assets://xplode/img/quaderia_logo.png", presenter.views.iconImage, displayOptions);
    }
}
