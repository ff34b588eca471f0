package com.quaderia.sdk.internal.gridpromo.overlay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewTreeObserver;

import com.quaderia.sdk.dependencies.a.b.c_2;
import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.utils.ViewUtils;
import com.quaderia.sdk.internal.views.PlaceholderDrawable;
import com.quaderia.sdk.internal.views.layout.ViewSizes;

import java.util.List;

/**
 * Handle one-time layout setup once all containing views have their
 * final size.
 */
final class LayoutSetupListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final GridPromotionPresenter presenter;
    final boolean restored;

    LayoutSetupListener(GridPromotionPresenter presenter, boolean restored) {
        this.presenter = presenter;
        this.restored = restored;
    }

    @Override
    public final void onGlobalLayout() {
        // Removed first so this setup runs once, even though later layouts fire again.
        ViewUtils.removeLayoutListener(presenter.views.container, this);
        presenter.promotion.variant = presenter.activity.getResources().getConfiguration().orientation;

        /* Fill in starting page */
        presenter.views.pager.setCurrentItem(presenter.initialPage);

        /* Setup ImageView to load icon image */
        int iconSize = ViewSizes.getSize(presenter.activity);
        // The icon view shows this placeholder until LogoBitmapCallback puts the loaded bitmap
        // into it.
        PlaceholderDrawable placeholder = new PlaceholderDrawable(presenter.activity.getResources(), iconSize);
        presenter.views.iconView.setImageDrawable(placeholder);
        c_2.a iconBuilder = new c_2.a();
        iconBuilder.h = true;
        iconBuilder.i = true;
        c_2 displayOptions = iconBuilder.a();
        com.quaderia.sdk.dependencies.a.b.a.f iconReq = new com.quaderia.sdk.dependencies.a.b.a.i(
                presenter.promotion.getProperties().thumbnailUrl, iconSize, iconSize,
                com.quaderia.sdk.dependencies.a.b.a.l.a);
        iconReq.c = displayOptions;
        iconReq.d = new LogoBitmapCallback(presenter, placeholder);
        iconReq.e = true;
        // Requests are only collected here; they are all submitted after the grid images are
        // queued.
        presenter.imageRequests.add(iconReq);

        /* Load the background */
        if(presenter.promotion.getProperties().backgroundUrl != null) {
            // Solid grey fills the thumbnail until the background loads; BlurLoadListener receives
            // the result.
            presenter.views.thumbnail.setImageDrawable(new ColorDrawable(Color.argb(255, 79, 79, 79)));
            c_2.a thumbBuilder = new c_2.a();
            thumbBuilder.h = true;
            thumbBuilder.i = true;
            thumbBuilder.q = new com.quaderia.sdk.dependencies.a.b.c.b();
            c_2 thumbOptions = thumbBuilder.a();
            com.quaderia.sdk.dependencies.a.b.a.f req = new com.quaderia.sdk.dependencies.a.b.a.b(
                    presenter.promotion.getProperties().backgroundUrl, presenter.views.thumbnail);
            req.c = thumbOptions;
            req.d = new BlurLoadListener(presenter);
            presenter.imageRequests.add(req);
        } else {
            // Without a background URL nothing is requested and a flat color is shown.
            presenter.views.thumbnail.setBackgroundColor(Color.rgb(156, 154, 150));
        }


        /* Load the logo */
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Logo bitmaps are treated as 320 dpi sources and scaled to the screen; a 200 px logo on a
        // 480 dpi screen decodes at 300 px.
        options.inScaled = true;
        options.inDensity = 320;
        options.inTargetDensity = presenter.activity.getResources().getDisplayMetrics().densityDpi;
        c_2.a logoBuilder = new c_2.a();
        logoBuilder.h = true;
        logoBuilder.i = true;
        logoBuilder.k = options;
        c_2 logoOptions = logoBuilder.a();
        // With no logo URL the bundled asset loads directly, outside the batch. If a remote logo
        // is given, LogoLoadFallback loads the same asset.
        if(presenter.promotion.getProperties().logoUrl == null) {
            com.quaderia.sdk.dependencies.a.b.j.a().a("assets://xplode/img/quaderia_logo.png", presenter.views.iconImage, logoOptions);
        }
        else {
            com.quaderia.sdk.dependencies.a.b.a.f req = new com.quaderia.sdk.dependencies.a.b.a.b(
                    presenter.promotion.getProperties().logoUrl, presenter.views.iconImage);
            req.c = logoOptions;
            req.d = new LogoLoadFallback(presenter, logoOptions);
            req.e = true;
            presenter.imageRequests.add(req);
        }

        /* Load the icons */
        if(presenter.promotion.getProperties().iconUrl != null) {
            // Icons reuse the logo options, so they are scaled by density the same way. The
            // secondary style gets its own request only when it exists.
            com.quaderia.sdk.dependencies.a.b.a.f req = new com.quaderia.sdk.dependencies.a.b.a.b(
                    presenter.promotion.getProperties().iconUrl, presenter.views.primaryStyle.icon);
            req.c = logoOptions;
            req.e = true;
            presenter.imageRequests.add(req);
            if(presenter.views.secondaryStyle != null) {
                req = new com.quaderia.sdk.dependencies.a.b.a.b(
                        presenter.promotion.getProperties().iconUrl, presenter.views.secondaryStyle.icon);
                req.c = logoOptions;
                req.e = true;
                presenter.imageRequests.add(req);
            }
        }

        /* Set up collage placeholders and adapter */
        int cellSize = ViewSizes.getSize(presenter.activity);
        // Apps per page; 3 columns by 4 rows gives 12.
        int cols = ViewSizes.getColumns(presenter.activity, presenter.views.pager.getMeasuredWidth());
        int rows = ViewSizes.getRows(presenter.activity, presenter.views.pager.getMeasuredHeight());
        int perPage = cols * rows;

        /* Create a placeholder for each app */
        Bitmap placeholderBitmap = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
        // One grey bitmap of cell size is drawn once and shared by every app's placeholder
        // drawable.
        Paint basePaint = new Paint();
        basePaint.setColor(Color.argb(255, 79, 79, 79));
        basePaint.setStyle(Paint.Style.FILL);
        Canvas c = new Canvas(placeholderBitmap);
        c.drawRect(0, 0, c.getWidth(), c.getHeight(), basePaint);
        // An empty app list gives an adapter with no items.
        for(GridPromotion.GridApp app : (List<GridPromotion.GridApp>) presenter.promotion.getProperties().apps) {
            PlaceholderDrawable drawable = new PlaceholderDrawable(presenter.activity.getResources(), placeholderBitmap, cellSize);
            presenter.gridItems.add(new PromoItem(app.appId, app.appNativeId, app.text, drawable, app.imageUrl, app.link, app.tracking));
        }

        /* Send off adapter */
        presenter.adapter = new PromoPagerAdapter(presenter.activity, presenter.promotion, presenter.sessionTime, presenter.gridItems, perPage);
        presenter.views.pager.setAdapter(presenter.adapter);
        presenter.views.pagerIndicator.setViewPager(presenter.views.pager);

        /* Register initial impressions */
        if(!restored) {
            // Only a fresh start records impressions: the primary id plus the first page's apps,
            // min(perPage, app count), e.g. 12 of 30 or all 5 of 5.
            String id = presenter.promotion.getProperties().primaryId;
            presenter.trackedPromotionIds.add(id);
            for(int i = 0; i < Math.min(perPage, presenter.promotion.getProperties().apps.size()); i++) {
                GridPromotion.GridApp app = (GridPromotion.GridApp) presenter.promotion.getProperties().apps.get(i);
                presenter.trackedPromotionIds.add(app.tracking);
            }
        }

        /* Set up image loading */
        int bitmapSize = ViewSizes.getSize(presenter.activity);
        c_2.a itemBuilder = new c_2.a();
        itemBuilder.h = true;
        itemBuilder.i = true;
        displayOptions = itemBuilder.a();
        // Each grid image is requested at cell size; CollageLoadListener receives the result for
        // its item.
        for(PromoItem item : (List<PromoItem>) presenter.gridItems) {
            com.quaderia.sdk.dependencies.a.b.a.f iconRequest = new com.quaderia.sdk.dependencies.a.b.a.i(
                    item.subtitle, bitmapSize, bitmapSize, com.quaderia.sdk.dependencies.a.b.a.l.a);
            iconRequest.c = displayOptions;
            iconRequest.g = 50;
            iconRequest.d = new CollageLoadListener(presenter, item);
            iconRequest.e = true;
            presenter.imageRequests.add(iconRequest);
        }
        // One submission covers the icon, background, remote logo, style icons and grid images.
        com.quaderia.sdk.dependencies.a.b.j.a().a(presenter.imageRequests);

        /* On a restore with a bottom bar, move it into place immediately */
        if(restored && presenter.showBottomBar)
            presenter.buildSlideAnimator(presenter.views.primaryStyle, true, 0).start();
    }
}
