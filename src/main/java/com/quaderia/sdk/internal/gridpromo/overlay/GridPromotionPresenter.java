package com.quaderia.sdk.internal.gridpromo.overlay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.SdkManager;
import com.quaderia.sdk.internal.ui.BannerFactory;
import com.quaderia.sdk.internal.ui.LifecycleListener;
import com.quaderia.sdk.internal.ui.dock.PromotionDockManager;
import com.quaderia.sdk.internal.messages.PromotionEvents;
import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Sets up and animates the grid promotion views of an activity. */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public final class GridPromotionPresenter extends LifecycleListener {
    final Activity activity;
    final PromoViews views;
    final GridPromotion promotion;
    boolean showBottomBar;
    boolean slideFromTop;
    String promotionKey;
    int initialPage;
    Handler handler; // used for callbacks
    long sessionTime;
    PromotionDockManager impressionTracker;

    /**
     * Ids whose impressions have not been reported yet. Being a set, an id seen twice is reported
     * once; onPause sends them and replaces the set with an empty one.
     */
    Set trackedPromotionIds;

    /**
     * Converts the fixed 15 and 50 dp offsets to pixels; at density 2.0, 15 dp is 30 px.
     */
    float density;

    /** To avoid queueing multiple slide-off animations as a result of
     * multiple isActive() calls, keep track of whether a slide-off
     * has been queued */
    private boolean dismissStarted;

    /** To avoid clearing observable state because the activity is going
     *  into the background but is still going to keep observable state,
     *  only call cleanup callbacks if savingState is false */
    private boolean savingState;

    /**
     * Stays null until layout setup has run; onStart uses that to decide whether the page listener
     * must wait for a layout.
     */
    PromoPagerAdapter adapter = null;
    /**
     * One PromoItem per app of the promotion, in the promotion's order.
     */
    List gridItems;


    /**
     * Only stores state here; listeners, the handler and image loading are set up later in
     * onCreateDelayed and the tree observer callbacks.
     */
    public GridPromotionPresenter(Activity activity, PromoViews views, GridPromotion promotion,
                                  boolean showBottomBar, boolean slideFromTop, String promotionKey) {
        this.activity = activity;
        this.views = views;
        this.promotion = promotion;
        this.showBottomBar = showBottomBar;
        this.slideFromTop = slideFromTop;
        this.promotionKey = promotionKey;
        this.gridItems = new ArrayList();
        SdkManager.getInstance();
        this.impressionTracker = SdkManager.getActivityStates();
        this.trackedPromotionIds = new HashSet();
        this.density = activity.getResources().getDisplayMetrics().density;
        this.dismissStarted = false;
    }

    /**
     * Fades the window background between transparent and translucent black over 300 ms. The decor
     * view holds a hardware layer only while this runs; BackgroundResetListener removes it at the
     * end.
     */
    final void fadeBackground(boolean show) {
        Integer transparent = activity.getResources().getColor(android.R.color.transparent);
        final Integer TRANSLUCENT_BLACK = Color.parseColor("#77000000");
        activity.getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ValueAnimator anim;
        if(show)
            anim = ValueAnimator.ofObject(new ArgbEvaluator(), transparent, TRANSLUCENT_BLACK);
        else
            anim = ValueAnimator.ofObject(new ArgbEvaluator(), TRANSLUCENT_BLACK, transparent);
        anim.addUpdateListener(new BackgroundColorUpdater(this));
        anim.addListener(new BackgroundResetListener(this));
        anim.setDuration(300L);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    /**
     * Build a slide out/slide in animator for a bottom bar.
     *
     * To compensate for the down/up movement that makes the bottom bar move
     * off/onto screen, a layout parameter is animated to roughly stand in.
     * @param rowViews The views belonging to the bottom bar to slide in/out
     * @param slideOut If true, slides out; if false, slides in.
     * @param duration The duration of the animation
     * @return The animator for the bottom bar
     */
    final AnimatorSet buildSlideAnimator(BannerFactory.RowViews rowViews, boolean slideOut, int duration) {
        AnimatorSet anim = new AnimatorSet();

        /* Animate top margin (so that the bottom bar moves up vertically) */
        ValueAnimator yMargin;
        // Both offsets are 15 dp cast to int, so fractions are dropped; at density 1.5 that is 22
        // px, not 22.5.
        int translation = (int)(15 * density);
        if(slideOut)
            yMargin = ValueAnimator.ofInt(new int[]{0, translation});
        else
            yMargin = ValueAnimator.ofInt(new int[]{translation, 0});
        yMargin.setDuration(duration);
        yMargin.setInterpolator(new DecelerateInterpolator());
        yMargin.addUpdateListener(new TopMarginUpdater(this, rowViews));

        /* Slide bottom bar vertically */
        ObjectAnimator bottomBarAnim;
        int bottomBarTranslation = (int)(15 * density);
        // LayerResetListener removes this layer when the translation ends.
        rowViews.root.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Tablets move the bar down by the offset, other devices move it up; TopMarginUpdater
        // moves the margin the opposite way in each case.
        if(ViewUtils.isTablet(activity)) {
            if(slideOut)
                bottomBarAnim = ObjectAnimator.ofFloat(rowViews.root, "translationY", 0, bottomBarTranslation);
            else
                bottomBarAnim = ObjectAnimator.ofFloat(rowViews.root, "translationY", bottomBarTranslation, 0);
        } else {
            if(slideOut)
                bottomBarAnim = ObjectAnimator.ofFloat(rowViews.root, "translationY", 0, -bottomBarTranslation);
            else
                bottomBarAnim = ObjectAnimator.ofFloat(rowViews.root, "translationY", -bottomBarTranslation, 0);
        }
        bottomBarAnim.setDuration(duration);
        bottomBarAnim.setInterpolator(new DecelerateInterpolator());
        bottomBarAnim.addListener(new LayerResetListener(this, rowViews));

        // Margin and translation run in parallel. With a duration of 0 the set lands on its end
        // state at once, as the restore path uses.
        anim.playTogether(yMargin, bottomBarAnim);
        return anim;
    }

    /**
     * Stores the current page under "selectedPage", the key onCreateDelayed reads back. While
     * savingState is true, onStop records no shown time.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        savingState = true;
        savedInstanceState.putInt("selectedPage", views.pager.getCurrentItem());
    }

    /**
     * Before layout setup has made the adapter, the page listener is attached on the next global
     * layout; after that it can be attached at once.
     */
    @Override
    public final void onStart() {
        if(adapter == null) {
            views.container.getViewTreeObserver().addOnGlobalLayoutListener(new InitialLayoutListener(this));
        }
        else {
            setPageListener();
        }
    }

    /**
     * Set up the activity UI and start any remaining background tasks
     */
    @Override
    public final void onCreateDelayed(Bundle savedInstanceState, long sessionTime) {
        this.sessionTime = sessionTime;
        savingState = false;
        boolean restored = (savedInstanceState != null); // true if this is a restore

        // Setup and the entrance slide both need measured sizes, so they run from tree observer
        // callbacks rather than here.
        views.container.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutSetupListener(this, restored));
        views.container.getViewTreeObserver().addOnPreDrawListener(new PreDrawShowListener(this, restored));

        if(views.actionButton != null) {
            views.actionButton.setOnClickListener(new PromoClickListener(this));
        }
        views.primaryStyle.button.setOnClickListener(new PromoDismissListener(this));

        // Main-looper handler; the slide-out end listeners post the delayed finish through it.
        handler = new Handler(activity.getMainLooper());

        // On a restore no entrance fade runs, so this color stays; on a fresh start the fade
        // replaces it, beginning from transparent.
        activity.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#77000000"));

        // Page 0 on a fresh start, otherwise the page stored in onCreate.
        initialPage = savedInstanceState != null ? savedInstanceState.getInt("selectedPage") : 0;

        if(views.secondaryStyle != null)
            views.secondaryStyle.root.setVisibility(View.INVISIBLE); // loaded in later
    }

    /**
     * Sends all pending impression ids in one call, or nothing when none are pending. The fresh
     * set means an id seen again after resuming is reported again.
     */
    @Override
    public final void onPause() {
        if(trackedPromotionIds.size() != 0) {
            SdkManager.getInstance();
            SdkManager.getPromoManager().dispatchPromotion(activity, promotion, sessionTime, showBottomBar, trackedPromotionIds);
        }
        trackedPromotionIds = new HashSet();
    }

    /**
     * Records when this promotionKey was last shown, except while state is being saved.
     */
    @Override
    public final void onStop() {
        if(!savingState) {
            long time = System.currentTimeMillis();
            SdkManager.getInstance();
            SdkManager.getActivityStates().lastShownTimes.put(promotionKey, time);
        }
    }

    final void setPageListener() {
        views.pagerIndicator.setOnPageChangeListener(new PageSelectionListener(this));
    }

    /**
     * Registered as a callback when the Activity is finishing; this will slide off the sheet
     * and finally finish the activity.
     * @return false, as the event has not been "handled".
     */
    @Override
    public final boolean isActive() {
        /* Remember: this method might be called twice in the event
           that the user hits back twice, so avoid doing work twice */
        if(!dismissStarted) {
            dismissStarted = true;
            // Posted once per dismissal, because of the dismissStarted guard above.
            EventBusHolder.getBus().post(new PromotionEvents.PromotionCancelled(promotion.getKey()));

            /* Calculate amount to translate vertically
             * Sliding from the top, this puts the sheet just above the screen;
             * otherwise it moves the sheet down, leaving the bottom bar height on screen */
            int extraTranslation = (showBottomBar & ViewUtils.isTablet(activity)) ? (int)(density * 15) : 0;
            // Example: with a bottom bar on a tablet at density 2, a 1000 px container moves 1000
            // - 100 - 30 = 870 px, leaving 130 px on screen.
            float bottomTranslation = showBottomBar ? 50 * density : 0;
            float translation;
            if(slideFromTop)
                translation = -views.container.getHeight();
            else
                translation = views.container.getHeight() - bottomTranslation - extraTranslation;

            /* Slide the whole container out */
            ObjectAnimator contentAnim;

            long animLength = 300;

            // Sliding up, non-tablets show the dock at once; on tablets SlideUpdateListener shows
            // it during the slide.
            if(slideFromTop) {
                if(!ViewUtils.isTablet(activity)) {
                    impressionTracker.showDock(promotionKey, 0, false);
                }
                views.contentContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                contentAnim = ObjectAnimator.ofFloat(views.contentContainer, "translationY", 0, translation);
                contentAnim.addUpdateListener(new SlideUpdateListener(this, translation));
                contentAnim.addListener(new SlideOutEndListener(this));
            } else {
                // Sliding down, SlideProgressListener shows the dock as the slide progresses.
                views.container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                contentAnim = ObjectAnimator.ofFloat(views.container, "translationY", 0, translation);
                contentAnim.addUpdateListener(new SlideProgressListener(this, translation));
                contentAnim.addListener(new SlideDownEndListener(this));
            }
            // Both directions use the same 300 ms decelerating slide as the entrance.
            contentAnim.setDuration(animLength);
            contentAnim.setInterpolator(new DecelerateInterpolator());

            /* fade background out */
            fadeBackground(false);

            /* slide in bottom bar */
            if(showBottomBar) {
                // The bar runs its slide-in variant alongside the content, with the same length.
                AnimatorSet bothSlide = new AnimatorSet();
                AnimatorSet bottomBarSlide = buildSlideAnimator(views.primaryStyle, false, (int)animLength);
                bothSlide.playTogether(bottomBarSlide, contentAnim);
                bothSlide.setDuration(animLength);
                bothSlide.setInterpolator(new DecelerateInterpolator());
                bothSlide.start();
            } else {
                contentAnim.start();
            }
        }
        return false;
    }
}
