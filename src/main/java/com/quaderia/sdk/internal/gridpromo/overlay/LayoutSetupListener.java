/*
 * Runs the one-time setup of the promotion sheet on the first global layout, once the pager has
 * measured sizes. It starts the async loads for the icon, background, logo, title icons and grid
 * images, then builds PromoItems and the pager adapter. On a fresh show it records impression ids
 * in the presenter's trackedPromotionIds, which the presenter's onPause dispatches and then
 * resets. Storing the adapter on the presenter is what lets a later onStart attach the page
 * listener directly.
 */
package com.quaderia.sdk.internal.gridpromo.overlay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewTreeObserver;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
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
    /**
     * True when the activity came back with a saved Bundle. This skips impression recording and
     * snaps the bottom bar into place instead of animating it.
     */
    final boolean restored;

    LayoutSetupListener(GridPromotionPresenter presenter, boolean restored) {
        this.presenter = presenter;
        this.restored = restored;
    }

    @Override
    public final void onGlobalLayout() {
        // Unregisters itself first through ViewUtils, so later layout passes do not repeat the
        // loads or add duplicate grid items.
        ViewUtils.removeLayoutListener(presenter.views.container, this);
        // Stores the current configuration orientation on the promotion model as its variant.
        presenter.promotion.variant = presenter.activity.getResources().getConfiguration().orientation;

        /* Setup ImageView to load icon image */
        int iconSize = ViewSizes.getSize(presenter.activity);
        // A placeholder is shown at once. The icon request below uses NonViewAware, so the loader
        // binds to no view, and LogoBitmapCallback later pushes the bitmap into this same
        // drawable.
        PlaceholderDrawable placeholder = new PlaceholderDrawable(presenter.activity.getResources(), iconSize);
        presenter.views.iconView.setImageDrawable(placeholder);
        DisplayImageOptions.Builder iconBuilder = new DisplayImageOptions.Builder();
        iconBuilder.cacheInMemory(true);
        iconBuilder.cacheOnDisk(true);
        DisplayImageOptions displayOptions = iconBuilder.build();
        ImageLoader.getInstance().displayImage(
                presenter.promotion.getProperties().featuredAppIcon, new NonViewAware(new ImageSize(iconSize, iconSize),
                ViewScaleType.FIT_INSIDE), displayOptions, new LogoBitmapCallback(presenter, placeholder));

        /* Load the background */
        if(presenter.promotion.getProperties().featuredAppBgImage != null) {
            // Opaque grey fill stays in the thumbnail until the background image request, which
            // targets the thumbnail view itself, completes.
            presenter.views.thumbnail.setImageDrawable(new ColorDrawable(Color.argb(255, 79, 79, 79)));
            DisplayImageOptions.Builder thumbBuilder = new DisplayImageOptions.Builder();
            thumbBuilder.cacheInMemory(true);
            thumbBuilder.cacheOnDisk(true);
            thumbBuilder.displayer(new SimpleBitmapDisplayer());
            DisplayImageOptions thumbOptions = thumbBuilder.build();
            ImageLoader.getInstance().displayImage(
                    presenter.promotion.getProperties().featuredAppBgImage, presenter.views.thumbnail, thumbOptions, new BlurLoadListener(presenter));
        } else {
            // With no background URL, only the view's background colour is set, and no image
            // request is made.
            presenter.views.thumbnail.setBackgroundColor(Color.rgb(156, 154, 150));
        }


        /* Load the logo */
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = true;
        // Logo bitmaps are decoded as if they were 320 dpi and scaled to the device. For example,
        // a 480 dpi screen scales them by 1.5 and a 160 dpi screen by 0.5. These options are
        // reused for the title bar icons.
        options.inDensity = 320;
        options.inTargetDensity = presenter.activity.getResources().getDisplayMetrics().densityDpi;
        DisplayImageOptions.Builder logoBuilder = new DisplayImageOptions.Builder();
        logoBuilder.cacheInMemory(true);
        logoBuilder.cacheOnDisk(true);
        logoBuilder.decodingOptions(options);
        DisplayImageOptions logoOptions = logoBuilder.build();
        // With no logo URL the bundled asset loads directly. If a remote logo is given and fails,
        // LogoLoadFallback loads the same asset.
        if(presenter.promotion.getProperties().footerImage == null) {
            ImageLoader.getInstance().displayImage("assets://xplode/img/quaderia_logo.png", presenter.views.iconImage, logoOptions);
        }
        else {
            // LogoLoadFallback reuses logoOptions, so the fallback asset decodes with the same
            // density scaling.
            ImageLoader.getInstance().displayImage(
                    presenter.promotion.getProperties().footerImage, presenter.views.iconImage, logoOptions, new LogoLoadFallback(presenter, logoOptions));
        }

        /* Load the icons */
        if(presenter.promotion.getProperties().titleBarIcon != null) {
            ImageLoader.getInstance().displayImage(
                    presenter.promotion.getProperties().titleBarIcon, presenter.views.primaryStyle.icon, logoOptions);
            // The secondary style is optional; when it exists, its icon gets the same title bar
            // image.
            if(presenter.views.secondaryStyle != null) {
                ImageLoader.getInstance().displayImage(
                        presenter.promotion.getProperties().titleBarIcon, presenter.views.secondaryStyle.icon, logoOptions);
            }
        }

        /* Set up collage placeholders and adapter */
        int cellSize = ViewSizes.getSize(presenter.activity);
        // Column and row counts come from the pager's measured size, which is why this runs after
        // layout rather than in onCreateDelayed.
        int cols = ViewSizes.getColumns(presenter.activity, presenter.views.pager.getMeasuredWidth());
        int rows = ViewSizes.getRows(presenter.activity, presenter.views.pager.getMeasuredHeight());
        // For example, 3 columns by 2 rows gives 6 items per page. This value sizes both the
        // adapter pages and the first-page impression set.
        int perPage = cols * rows;

        /* Create a placeholder for each app */
        Bitmap placeholderBitmap = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
        // A single grey cellSize square bitmap is drawn once and shared. Each app gets its own
        // PlaceholderDrawable wrapping it.
        Paint basePaint = new Paint();
        basePaint.setColor(Color.argb(255, 79, 79, 79));
        basePaint.setStyle(Paint.Style.FILL);
        Canvas c = new Canvas(placeholderBitmap);
        c.drawRect(0, 0, c.getWidth(), c.getHeight(), basePaint);
        for(GridPromotion.GridApp app : (List<GridPromotion.GridApp>) presenter.promotion.getProperties().gridApps) {
            PlaceholderDrawable drawable = new PlaceholderDrawable(presenter.activity.getResources(), placeholderBitmap, cellSize);
            // gridItems order follows gridApps order. The impression loop and the pager rely on
            // this order.
            presenter.gridItems.add(new PromoItem(app.appId, app.appNativeId, app.text, drawable, app.imageUrl, app.link, app.tracking));
        }

        /* Send off adapter */
        presenter.adapter = new PromoPagerAdapter(presenter.activity, presenter.promotion, presenter.sessionTime, presenter.gridItems, perPage);
        // Once this is non-null, the presenter's onStart calls setPageListener straight away
        // instead of waiting for another layout.
        presenter.views.pager.setAdapter(presenter.adapter);
        presenter.views.pagerIndicator.setViewPager(presenter.views.pager);

        /* Fill in starting page */
        presenter.views.pager.setCurrentItem(presenter.initialPage);

        /* Register initial impressions */
        if(!restored) {
            // Fresh show only: the promotion's own tracking id plus each first-page app's tracking
            // id. The set drops duplicates.
            String id = presenter.promotion.getProperties().targetTracking;
            presenter.trackedPromotionIds.add(id);
            // Bounded by both limits. For example, 6 per page with 4 apps records 4 ids, and 6 per
            // page with 10 apps records 6.
            for(int i = 0; i < Math.min(perPage, presenter.promotion.getProperties().gridApps.size()); i++) {
                GridPromotion.GridApp app = (GridPromotion.GridApp) presenter.promotion.getProperties().gridApps.get(i);
                presenter.trackedPromotionIds.add(app.tracking);
            }
        }

        /* Set up image loading */
        int bitmapSize = ViewSizes.getSize(presenter.activity);
        // Grid images are requested at the same cell size used for the placeholders.
        DisplayImageOptions.Builder itemBuilder = new DisplayImageOptions.Builder();
        itemBuilder.cacheInMemory(true);
        itemBuilder.cacheOnDisk(true);
        displayOptions = itemBuilder.build();
        for(PromoItem item : (List<PromoItem>) presenter.gridItems) {
            // Each request binds to no view; CollageLoadListener receives the result for its own
            // item.
            ImageLoader.getInstance().displayImage(
                    item.subtitle, new NonViewAware(new ImageSize(bitmapSize, bitmapSize), ViewScaleType.FIT_INSIDE), displayOptions, new CollageLoadListener(presenter, item));
        }

        /* On a restore with a bottom bar, move it into place immediately */
        if(restored && presenter.showBottomBar)
            presenter.buildSlideAnimator(presenter.views.primaryStyle, true, 0).start();
    }
}
