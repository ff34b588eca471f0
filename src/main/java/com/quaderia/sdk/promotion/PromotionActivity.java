/*
 * Shows one promotion taken from the launching intent as a full-screen activity, building its
 * whole view tree in code for one of three kinds: grid, interstitial or recommended apps. Each
 * branch fills a view-holder object, gives that holder and the promotion to a presenter kept in
 * lifecycleHandler, then sets the holder's root as the content view. The activity's lifecycle
 * callbacks are forwarded to that presenter. A presented timestamp is carried across recreation
 * through the saved-state bundle. Finishing posts a new promotion request for the same key and a
 * closed notice on the shared event bus.
 */
package com.quaderia.sdk.promotion;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.SdkManager;
import com.quaderia.sdk.internal.analytics.Analytics;
import com.quaderia.sdk.internal.messages.PromotionEvents;
import com.quaderia.sdk.internal.messages.promotion.PromotionClosedEvent;
import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.promo.model.InterstitialPromotion;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.ui.BannerFactory;
import com.quaderia.sdk.internal.ui.LifecycleListener;
import com.quaderia.sdk.internal.gridpromo.overlay.GridPromotionPresenter;
import com.quaderia.sdk.internal.gridpromo.overlay.PromoViewFactory;
import com.quaderia.sdk.internal.gridpromo.overlay.PromoViews;
import com.quaderia.sdk.internal.interstitial.ui.ButtonFactory;
import com.quaderia.sdk.internal.interstitial.ui.InterstitialPresenter;
import com.quaderia.sdk.internal.interstitial.ui.InterstitialViews;
import com.quaderia.sdk.internal.recommendedapps.RecommendedAppsConfig;
import com.quaderia.sdk.internal.recommendedapps.RecommendedAppsScreen;
import com.quaderia.sdk.internal.recommendedapps.RecommendedAppsViewHolder;
import com.quaderia.sdk.internal.utils.ViewUtils;
import com.quaderia.sdk.internal.views.CirclePageIndicator;
import com.quaderia.sdk.internal.views.StarRatingView;
import com.quaderia.sdk.internal.views.XplodeViewPager;
import com.quaderia.sdk.internal.views.recommended_apps.RecommendedAppsViewPager;

import java.util.Locale;

/**
 * onCreate either assigns lifecycleHandler or throws, so the lifecycle methods below use it
 * without a null check.
 */
public class PromotionActivity extends Activity {
    /**
     * Keys of the launching intent's extras read in onCreate: the dock flag and dock position are
     * booleans defaulting to false, the calling activity is a String, the promotion a Parcelable
     * and the present time a long.
     */
    public static final String PARAM_HAS_PROMOTION_DOCK = "has_p";
    public static final String PARAM_PROMOTION_DOCK_TOP = "p_top";
    public static final String PARAM_CALLING_ACTIVITY = "c_activity";
    public static final String PARAM_PROMOTION = "p";
    public static final String PARAM_PROMOTION_DOCK_PRESENT_TIME = "p_present";

    /**
     * Bundle key under which onSaveInstanceState stores presentedTime and onCreate reads it back.
     */
    private static final String STATE_PRESENTED = "presented";

    /**
     * Presenter built by whichever onCreate branch matches the promotion type; every lifecycle
     * callback below is forwarded to it.
     */
    private LifecycleListener lifecycleHandler;
    /**
     * Timestamp handed to the presenter in onCreateDelayed; when it falls back to a default it is
     * System.currentTimeMillis() at creation.
     */
    protected long presentedTime;

    /**
     * Key of the shown promotion, set in onCreate and sent by finish(); it is still null if finish
     * runs before onCreate reads the promotion.
     */
    private String promotionBreakpoint;

    /**
     * Calls super.finish() first, then posts PromotionRequested carrying this promotion's key,
     * followed by PromotionClosedEvent, both through the bus returned by EventBusHolder.
     */
    @Override
    public void finish() {
        super.finish();
        EventBusHolder.getBus().post(new PromotionEvents.PromotionRequested(promotionBreakpoint));
        EventBusHolder.getBus().post(new PromotionClosedEvent());
    }

    /**
     * Leaves out super.onBackPressed(), so the back key does not finish the activity by the
     * default path; the only action is the presenter's isActive() call.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    @Override
    public void onBackPressed() {
        lifecycleHandler.isActive();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The counter value picks a forced orientation: 0 leaves it alone, 2 locks landscape, and
        // any other value locks portrait.
        final int orientationMode = SdkManager.getInstance().counter;
        if (orientationMode != 0)
            setRequestedOrientation(orientationMode == 2 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);

        // One of the Configuration ORIENTATION_ constants; the grid branch uses it for child order
        // and the interstitial branch for button placement.
        final int orientation = getResources().getConfiguration().orientation;

        assert getIntent().getExtras() != null;

        // Both flags default to false when absent, and cActivityName is null when its extra is
        // missing.
        final boolean hasDock = getIntent().getBooleanExtra(PARAM_HAS_PROMOTION_DOCK, false);
        final boolean top = getIntent().getBooleanExtra(PARAM_PROMOTION_DOCK_TOP, false);
        final String cActivityName = getIntent().getStringExtra(PARAM_CALLING_ACTIVITY);
        // The runtime subtype of this object selects which of the three branches below builds the
        // screen.
        final Promotion promotion = getIntent().getExtras().getParcelable(PARAM_PROMOTION);
        assert promotion != null;

        // Kept for finish(), which posts it in PromotionRequested.
        promotionBreakpoint = promotion.getKey();

        // Grid layout: a full-screen transparent FrameLayout holds a RelativeLayout content area
        // plus one or two title banners; on tablets the content is a fixed-size centered box, on
        // phones it fills the screen.
        if (promotion instanceof GridPromotion) {
            final PromoViewFactory promoViewFactory = new PromoViewFactory(this);
            promoViewFactory.promotion = (GridPromotion) promotion;
            promoViewFactory.layoutVariant = orientation;
            if (promoViewFactory.promotion == null) {
                throw new IllegalArgumentException("You must call with(promotion) before building the interface.");
            }

            final PromoViews viewsHolder = new PromoViews();
            final FrameLayout transparentContainer = new FrameLayout(promoViewFactory.context);
            transparentContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            viewsHolder.container = transparentContainer;
            final RelativeLayout contentContainer = new RelativeLayout(promoViewFactory.context);
            contentContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            viewsHolder.contentContainer = contentContainer;

            // Banner row height given to BannerFactory: 50 when the caller has a dock, 35
            // otherwise.
            final int lineHeight = hasDock ? 50 : 35;
            final BannerFactory.RowViews primaryStyle = BannerFactory.buildBannerStyle(promoViewFactory.context,
                    promoViewFactory.promotion.getProperties().titleBarText,
                    promoViewFactory.promotion.getProperties().titleBarColor,
                    promoViewFactory.promotion.getProperties().titleBarBgColor,
                    lineHeight, top);

            // On tablets the primary banner gets a createRoundedDrawable background with radii
            // {12,12,12,12,0,0,0,0} and is placed inside contentContainer; on phones it is added
            // to transparentContainer further down instead. Each case adds it once, because a View
            // can have only one parent and a second addView would throw IllegalStateException.
            if (ViewUtils.isTablet(promoViewFactory.context)) {
                final GradientDrawable roundedDrawable = ViewUtils.createRoundedDrawable(promoViewFactory.promotion.getProperties().titleBarBgColor, new float[]{12, 12, 12, 12, 0, 0, 0, 0});
                ViewUtils.setBackground(primaryStyle.root, roundedDrawable);
                contentContainer.addView(primaryStyle.root);
            }

            viewsHolder.primaryStyle = primaryStyle;

            // A second banner, always 50 high and with the opposite radii {0,0,0,0,12,12,12,12},
            // is built only when top is true on a tablet; secondaryStyle stays unset otherwise,
            // and the later top-and-tablet checks rely on that.
            if (top && ViewUtils.isTablet(promoViewFactory.context)) {
                final BannerFactory.RowViews secRowViews = BannerFactory.buildBannerStyle(promoViewFactory.context,
                        promoViewFactory.promotion.getProperties().titleBarText,
                        promoViewFactory.promotion.getProperties().titleBarColor,
                        promoViewFactory.promotion.getProperties().titleBarBgColor,
                        50, true);
                final GradientDrawable roundedDrawable = ViewUtils.createRoundedDrawable(promoViewFactory.promotion.getProperties().titleBarBgColor, new float[]{0, 0, 0, 0, 12, 12, 12, 12});
                ViewUtils.setBackground(secRowViews.root, roundedDrawable);
                viewsHolder.secondaryStyle = secRowViews;
            }

            // Child order sets drawing order in the RelativeLayout, with later children drawn over
            // earlier ones. Tablets and portrait phones add the item view first and the pager over
            // it; phones in any other orientation add the pager first and the item view over it.
            if (ViewUtils.isTablet(promoViewFactory.context) || promoViewFactory.layoutVariant == Configuration.ORIENTATION_PORTRAIT) {
                contentContainer.addView(promoViewFactory.buildItemView(viewsHolder,
                        promoViewFactory.promotion.getProperties().featuredAppName,
                        promoViewFactory.promotion.getProperties().featuredAppRating,
                        promoViewFactory.promotion.getProperties().actionButtonVisible,
                        promoViewFactory.promotion.getProperties().actionButtonText,
                        promoViewFactory.promotion.getProperties().actionButtonColor,
                        promoViewFactory.promotion.getProperties().actionButtonBgColor,
                        hasDock));
                contentContainer.addView(promoViewFactory.buildPagerLayout(viewsHolder));
            } else {
                contentContainer.addView(promoViewFactory.buildPagerLayout(viewsHolder));
                contentContainer.addView(promoViewFactory.buildItemView(viewsHolder,
                        promoViewFactory.promotion.getProperties().featuredAppName,
                        promoViewFactory.promotion.getProperties().featuredAppRating,
                        promoViewFactory.promotion.getProperties().actionButtonVisible,
                        promoViewFactory.promotion.getProperties().actionButtonText,
                        promoViewFactory.promotion.getProperties().actionButtonColor,
                        promoViewFactory.promotion.getProperties().actionButtonBgColor,
                        hasDock));
            }

            // Replaces the MATCH_PARENT params set earlier with a 575 by 500 box, scaled by
            // density and centered with Gravity.CENTER inside transparentContainer.
            if (ViewUtils.isTablet(promoViewFactory.context)) {
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(ViewUtils.scale(575, promoViewFactory.density), ViewUtils.scale(500, promoViewFactory.density));
                layoutParams.gravity = Gravity.CENTER;
                contentContainer.setLayoutParams(layoutParams);

                // Inside the tablet block, top means secondaryStyle was built above, so its root
                // is non-null here; it takes the box's width, a scaled height of 50 and horizontal
                // centering.
                if (top) {
                    layoutParams = new FrameLayout.LayoutParams(ViewUtils.scale(575, promoViewFactory.density), ViewUtils.scale(50, promoViewFactory.density), Gravity.CENTER_HORIZONTAL);

                    viewsHolder.secondaryStyle.root.setLayoutParams(layoutParams);
                }
            }

            // contentContainer is added first, so the primary banner on phones, or the secondary
            // banner on tablets, added next is drawn over it.
            transparentContainer.addView(contentContainer);

            if (!ViewUtils.isTablet(promoViewFactory.context)) {
                transparentContainer.addView(primaryStyle.root);
            }

            if (top && ViewUtils.isTablet(promoViewFactory.context)) {
                transparentContainer.addView(viewsHolder.secondaryStyle.root);
            }

            // The presenter receives the finished holder before setContentView; cActivityName may
            // be null here.
            lifecycleHandler = new GridPromotionPresenter(this,
                    viewsHolder,
                    (GridPromotion) promotion,
                    hasDock,
                    top,
                    cActivityName);

            setContentView(viewsHolder.container);

        } else if (promotion instanceof InterstitialPromotion) {
            // Interstitial layout: a pager filling contentLayout, with a translucent top band,
            // header texts, close icon, page indicator, optional action button and a footer label
            // drawn over it.
            final ButtonFactory func = new ButtonFactory(this);
            func.promotion = (InterstitialPromotion) promotion;
            func.mode = orientation;
            if (func.promotion == null) {
                throw new IllegalArgumentException("You must call with(promotion) before building the interface.");
            }

            final InterstitialViews views = new InterstitialViews();
            final RelativeLayout contentLayout = new RelativeLayout(func.context);
            if (ViewUtils.isTablet(func.context)) {
                // Tablets show the interstitial as a centered box inside a transparent container
                final FrameLayout transparentContainer = new FrameLayout(func.context);
                transparentContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                final FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(ViewUtils.scale(575, func.density), ViewUtils.scale(500, func.density));
                layoutParams.gravity = Gravity.CENTER;
                contentLayout.setLayoutParams(layoutParams);
                transparentContainer.addView(contentLayout);
                views.container = transparentContainer;
            } else {
                // On phones contentLayout is itself the container later passed to setContentView,
                // so it takes the whole window.
                contentLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                views.container = contentLayout;
            }

            final XplodeViewPager pager = new XplodeViewPager(func.context);
            pager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            pager.setOffscreenPageLimit(2);
            // The pager is added first, so every later child of contentLayout draws over it.
            contentLayout.addView(pager);
            views.pager = pager;

            // A 90-high band pinned to the top of contentLayout and filled with white at alpha 210
            // of 255; the header added later has the same height and top alignment, so the band
            // sits between the pager and the header.
            final FrameLayout overlayLayout = new FrameLayout(func.context);
            final RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.scale(90, func.density));
            overlayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            overlayLayout.setLayoutParams(overlayParams);
            contentLayout.addView(overlayLayout);
            final View overlay = new View(func.context);
            overlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            overlay.setBackgroundColor(Color.argb(210, 255, 255, 255));
            overlayLayout.addView(overlay);
            views.overlay = overlay;

            final TextView closeIcon = new TextView(func.context);
            // Fixed ids here and on later views (700 to 703, 710) let RelativeLayout rules such as
            // RIGHT_OF, BELOW, LEFT_OF and ABOVE find siblings within the same RelativeLayout.
            closeIcon.setId(100);
            final int closeIconMinWidth = ViewUtils.scale(35, func.density);
            // Kept in a local because the action-button branches below add one more rule after
            // these params are set on the view; it is the same object, so that rule applies at the
            // next layout.
            final RelativeLayout.LayoutParams closeIconParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtils.scale(35, func.density));
            closeIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeIcon.setMinWidth(closeIconMinWidth);
            closeIcon.setLayoutParams(closeIconParams);
            closeIcon.setTextColor(Color.argb(60, 0, 0, 0));
            closeIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26.0F);
            closeIcon.setGravity(Gravity.CENTER);
            closeIcon.setIncludeFontPadding(false);
            closeIcon.setTypeface(null, Typeface.BOLD);
            // The text is the multiplication sign, used as the close glyph.
            closeIcon.setText("\u00d7");
            views.closeIcon = closeIcon;

            final String subtitle = func.promotion.getProperties().titleBarText;
            final String title = func.promotion.getProperties().promotedAppName;
            // A boxed Float that may be null; the star row is built only when a rating is present.
            final Float rating = func.promotion.getProperties().promotedAppRating;

            final RelativeLayout header = new RelativeLayout(func.context);
            header.setId(700);
            final RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.scale(90, func.density));
            headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            header.setLayoutParams(headerParams);

            final ImageView iconView = new ImageView(func.context);
            iconView.setId(701);
            final RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(ViewUtils.scale(60, func.density), ViewUtils.scale(60, func.density));
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            iconParams.setMargins(ViewUtils.scale(16, func.density), 0, 0, 0);
            iconView.setLayoutParams(iconParams);
            header.addView(iconView);
            views.iconView = iconView;

            final TextView subtitleView = new TextView(func.context);
            subtitleView.setId(702);
            final RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The subtitle sits right of the icon with its top aligned to the icon's top; the
            // title goes below it, also right of the icon, and both are single-line with an end
            // ellipsis.
            subtitleParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
            subtitleParams.addRule(RelativeLayout.ALIGN_TOP, iconView.getId());
            subtitleParams.setMargins(ViewUtils.scale(12, func.density), 0, ViewUtils.scale(16, func.density), 0);
            subtitleView.setLayoutParams(subtitleParams);
            subtitleView.setTypeface(null, Typeface.BOLD);
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
            subtitleView.setSingleLine();
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            subtitleView.setIncludeFontPadding(false);
            subtitleView.setTextColor(func.promotion.getProperties().titleBarColor);
            subtitleView.setText(subtitle);
            header.addView(subtitleView);
            views.subtitleView = subtitleView;

            final TextView titleView = new TextView(func.context);
            titleView.setId(703);
            final RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
            titleParams.addRule(RelativeLayout.BELOW, subtitleView.getId());
            titleParams.setMargins(ViewUtils.scale(12, func.density), 0, ViewUtils.scale(8, func.density), 0);
            titleView.setLayoutParams(titleParams);
            titleView.setTypeface(null, Typeface.BOLD);
            titleView.setTextColor(Color.BLACK);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
            titleView.setText(title);
            header.addView(titleView);
            views.titleView = titleView;

            // With a null rating no star row is added and views.ratingView is not assigned.
            if (rating != null) {
                final StarRatingView ratingView = new StarRatingView(func.context);
                final RelativeLayout.LayoutParams ratingParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ratingParams.addRule(RelativeLayout.BELOW, titleView.getId());
                ratingParams.addRule(RelativeLayout.ALIGN_LEFT, titleView.getId());
                ratingParams.setMargins(0, ViewUtils.scale(2, func.density), 0, 0);
                ratingView.setLayoutParams(ratingParams);
                ratingView.setRating(rating);
                header.addView(ratingView);
                views.ratingView = ratingView;
            }

            views.header = header;
            // header is added after the overlay band, so it draws over the white band.
            contentLayout.addView(header);
            // The close icon is added to header last, so it draws over the texts; being a header
            // child is what lets the landscape button's LEFT_OF rule reference it.
            header.addView(closeIcon);

            // Bottom-aligned indicator with a 12 margin: white for the current page, white at
            // alpha 128 for the others, centered and without stroke.
            final CirclePageIndicator indicator = new CirclePageIndicator(func.context);
            indicator.setId(710);
            final RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            indicatorParams.setMargins(0, 0, 0, ViewUtils.scale(12, func.density));
            indicator.setLayoutParams(indicatorParams);
            indicator.setPadding(0, ViewUtils.scale(2, func.density), 0, ViewUtils.scale(2, func.density));
            indicator.setStrokeWidth(0.0F);
            indicator.setFillColor(Color.WHITE);
            indicator.setPageColor(Color.argb(128, 255, 255, 255));
            indicator.setCentered(true);
            contentLayout.addView(indicator);
            views.pageIndicator = indicator;

            if (func.promotion.getProperties().actionButtonVisible) {
                final Button closeButton;
                // The header placement applies only on a phone whose orientation is neither
                // portrait nor undefined, such as ORIENTATION_LANDSCAPE; tablets and phones in
                // portrait or undefined orientation get the bottom placement.
                if (!ViewUtils.isTablet(func.context) && func.mode != Configuration.ORIENTATION_PORTRAIT && func.mode != Configuration.ORIENTATION_UNDEFINED) {
                    // Landscape layout: the button sits in the header, left of the close icon
                    closeButton = func.buildCloseButton();
                    // 220 by 48 with 8 margins on all sides, centered vertically and placed left
                    // of the close icon.
                    final RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewUtils.scale(220, func.density), ViewUtils.scale(48, func.density));
                    final int margin = ViewUtils.scale(8, func.density);
                    buttonParams.setMargins(margin, margin, margin, margin);
                    buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    buttonParams.addRule(RelativeLayout.LEFT_OF, views.closeIcon.getId());
                    closeButton.setLayoutParams(buttonParams);
                    header.addView(closeButton);
                    // Title and subtitle gain a LEFT_OF rule against the button, so their width
                    // ends at the button and the end ellipsis cuts them there instead of under it.
                    final RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) views.titleView.getLayoutParams();
                    titleLayoutParams.addRule(RelativeLayout.LEFT_OF, closeButton.getId());
                    views.titleView.setLayoutParams(titleLayoutParams);
                    final RelativeLayout.LayoutParams subtitleLayoutParams = (RelativeLayout.LayoutParams) views.subtitleView.getLayoutParams();
                    subtitleLayoutParams.addRule(RelativeLayout.LEFT_OF, closeButton.getId());
                    views.subtitleView.setLayoutParams(subtitleLayoutParams);
                    // In this placement the close icon is centered vertically in the header, level
                    // with the button.
                    closeIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
                } else {
                    // Tablet, portrait or undefined orientation: the button sits above the page indicator
                    closeButton = func.buildCloseButton();
                    // 300 by 48 with 8 margins, centered horizontally just above the page
                    // indicator.
                    final RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewUtils.scale(300, func.density), ViewUtils.scale(48, func.density));
                    final int margin = ViewUtils.scale(8, func.density);
                    buttonParams.setMargins(margin, margin, margin, margin);
                    buttonParams.addRule(RelativeLayout.ABOVE, views.pageIndicator.getId());
                    buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    closeButton.setLayoutParams(buttonParams);
                    // ViewHelper from nineoldandroids sets the alpha on API levels with or without
                    // View.setAlpha.
                    ViewHelper.setAlpha(closeButton, 0.97F);
                    contentLayout.addView(closeButton);
                }
                // closeButton is assigned only when the action button is visible.
                views.closeButton = closeButton;
            } else {
                // Without the button the close icon is pinned to the header's top edge instead of
                // centered.
                closeIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }

            // Small label pinned to the bottom-right of contentLayout with 4 margins, 8sp bold
            // sans-serif, white at alpha 128.
            final TextView poweredBy = new TextView(func.context);
            final RelativeLayout.LayoutParams poweredByParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            poweredByParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            poweredByParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            poweredByParams.setMargins(0, 0, ViewUtils.scale(4, func.density), ViewUtils.scale(4, func.density));
            poweredBy.setLayoutParams(poweredByParams);
            poweredBy.setText("POWERED BY PROMOKIT");
            poweredBy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0F);
            poweredBy.setTextColor(Color.argb(128, 255, 255, 255));
            poweredBy.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            poweredBy.setGravity(Gravity.RIGHT);
            contentLayout.addView(poweredBy);

            // The presenter is created once the whole tree exists; the container is the
            // transparent frame on tablets and contentLayout on phones.
            lifecycleHandler = new InterstitialPresenter(this, views, (InterstitialPromotion) promotion);

            setContentView(views.container);

        } else if (promotion instanceof RecommendedAppsPromotion) {
            // Recommended-apps layout: a vertical LinearLayout splits the screen between a black
            // frame and a white panel 260 high that holds the banner, a pager and a footer.
            final RecommendedAppsConfig config = new RecommendedAppsConfig(this);
            config.promotion = (RecommendedAppsPromotion) promotion;
            if (config.promotion == null) {
                throw new IllegalArgumentException("You must call with(promotion) before building the interface.");
            }

            final RecommendedAppsViewHolder viewsHolder = new RecommendedAppsViewHolder();
            final LinearLayout container = new LinearLayout(config.context);
            container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.setOrientation(LinearLayout.VERTICAL);
            viewsHolder.container = container;
            final FrameLayout frame = new FrameLayout(config.context);
            // Height 0 with weight 1 makes the frame take whatever height the panel leaves.
            frame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
            frame.setBackgroundColor(Color.BLACK);
            viewsHolder.frame = frame;
            final RelativeLayout layout = new RelativeLayout(config.context);
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.scale(260, config.density)));
            viewsHolder.layout = layout;

            // top decides the stacking: when true the panel is added before the frame and sits
            // above it, otherwise after it and below; either way the panel is added exactly once.
            if (top)
                viewsHolder.container.addView(viewsHolder.layout);

            viewsHolder.container.addView(viewsHolder.frame);

            if (!top) {
                viewsHolder.container.addView(viewsHolder.layout);
            }

            final int lineHeight = hasDock ? 50 : 35;

            // Passes the promotion title, 0x7F000000 (black at alpha 127) and Color.WHITE as
            // colors, and the same 50 or 35 row height as the grid case.
            final BannerFactory.RowViews adHolder = BannerFactory.buildBanner(config.context,
                    config.promotion.title, 0x7F000000, Color.WHITE, lineHeight, top, true, false, top);

            viewsHolder.layout.addView(adHolder.root);
            // The banner root's background is then set to white, and id 750 is assigned to it.
            adHolder.root.setBackgroundColor(Color.WHITE);
            adHolder.root.setId(750);

            viewsHolder.adHolder = adHolder;

            final RecommendedAppsViewPager pager = new RecommendedAppsViewPager(config.context);
            final RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.scale(210, config.density));
            // Top margin is 35 times density truncated to int: density 1.5 gives 52 pixels,
            // density 2.0 gives 70.
            pagerParams.setMargins(0, (int) (35.0F * config.density), 0, 0);
            pager.setLayoutParams(pagerParams);
            // Id 751 lets the footer's BELOW rule find the pager.
            pager.setId(751);
            pager.setBackgroundColor(Color.WHITE);
            viewsHolder.pager = pager;
            layout.addView(pager);

            final TextView footer = new TextView(config.context);
            final RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            footerParams.addRule(RelativeLayout.BELOW, pager.getId());
            footer.setLayoutParams(footerParams);
            // Upper-casing with Locale.US makes the result independent of the device locale; a
            // Turkish default locale, for example, would otherwise turn i into a dotted capital I.
            footer.setText("Powered by Promokit".toUpperCase(Locale.US));
            footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0F);
            footer.setPadding(ViewUtils.scale(10, config.density), 0, 0, ViewUtils.scale(5, config.density));
            footer.setTypeface(Typeface.DEFAULT_BOLD);
            // 0x3F000000 is black at alpha 63 of 255.
            footer.setTextColor(0x3F000000);
            footer.setBackgroundColor(Color.WHITE);
            viewsHolder.footer = footer;
            layout.addView(footer);

            // As in the grid case, the presenter receives hasDock, top and the calling-activity
            // name, which may be null.
            lifecycleHandler = new RecommendedAppsScreen(this, viewsHolder, (RecommendedAppsPromotion) promotion, hasDock, top, cActivityName);
            setContentView(viewsHolder.container);
        } else {
            // Any Promotion subtype other than the three handled above ends creation here.
            throw new IllegalArgumentException("Promotion type is not implemented yet!");
        }

        // Restore presented time
        if (savedInstanceState != null) {
            // On recreation the saved value is used; if the key is missing the current field value
            // is the default, which on a new instance is 0.
            presentedTime = savedInstanceState.getLong(STATE_PRESENTED, presentedTime);
        } else {
            // On first creation the caller's present time is used if given; otherwise the clock at
            // this moment.
            presentedTime = getIntent().getExtras().getLong(PARAM_PROMOTION_DOCK_PRESENT_TIME, System.currentTimeMillis());
        }

        // Only on recreation, on a tablet with a dock. After 150 ms on the main thread, the
        // calling activity's dock is hidden (animation 0). cActivityName is null if the extra was absent.
        if (savedInstanceState != null && ViewUtils.isTablet(getApplicationContext()) && hasDock) {
            // Hide the calling activity's dock shortly after being recreated
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    SdkManager.getInstance().getActivityStates().hideDock(cActivityName, 0);
                }
            }, 150L);
        }

        // Called last, after the content view is set and presentedTime is settled;
        // savedInstanceState is null on first creation.
        lifecycleHandler.onCreateDelayed(savedInstanceState, presentedTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter's onStop is driven from onDestroy, after super.onDestroy(), not from the
        // activity's onStop.
        lifecycleHandler.onStop();
    }

    /**
     * Mirrors onResume: the presenter's onPause runs and then the Analytics session begun in the
     * last resume is ended.
     */
    @Override
    protected void onPause() {
        super.onPause();
        lifecycleHandler.onPause();
        Analytics.endSession(this);
    }

    /**
     * The presenter's onStart runs, then an Analytics session starts that the next onPause ends.
     */
    @Override
    protected void onResume() {
        super.onResume();
        lifecycleHandler.onStart();
        Analytics.startSession(this);
    }

    /**
     * Writes presentedTime under STATE_PRESENTED, then hands the same bundle to the presenter's
     * onCreate; on recreation that bundle comes back as savedInstanceState and reaches
     * onCreateDelayed.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_PRESENTED, presentedTime);

        lifecycleHandler.onCreate(outState);
    }
}
