/*
 * Drives the interstitial screen through its lifecycle callbacks. onCreateDelayed wires the close
 * icon and the call-to-action button, records the start time and, on a fresh create, queues the
 * slide-in animation. onStart loads the app icon, waits for layout before the pager is built, and
 * starts two main-thread loops: one counts down until closing is allowed and the other advances
 * the pages automatically. onPause cancels both loops and nulls their handlers, which the next
 * onStart creates again. isActive is the close path: it posts a cancel event and slides the
 * container out, after which FinishListener ends the activity.
 */
package com.quaderia.sdk.internal.interstitial.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.SdkManager;
import com.quaderia.sdk.internal.messages.PromotionEvents.PromotionCancelled;
import com.quaderia.sdk.internal.promo.model.InterstitialPromotion;
import com.quaderia.sdk.internal.ui.LifecycleListener;
import com.quaderia.sdk.internal.utils.ViewUtils;
import com.quaderia.sdk.internal.views.PlaceholderDrawable;

public final class InterstitialPresenter extends LifecycleListener {
    CollageBitmap collage;
    private CountdownTask countdownTask;
    private boolean dismissed;
    final Activity activity;
    Handler handler;
    /**
     * Starts true and is cleared only when onStart finds a positive countdown; CountdownTask sets
     * it back once time runs out, and isActive will not close while it is false.
     */
    boolean closeEnabled = true;
    /**
     * Copied from promotion.closeCountdown in onStart: the milliseconds after startTime before
     * closing is allowed.
     */
    int countdownMillis = 0;
    /**
     * Direction of automatic sliding; SlideTask flips it at the first and the last page.
     */
    boolean forward = true;
    /**
     * SlideTask sets this just before it changes page so PageChangeListener can tell its own page
     * changes from the user's; PageChangeListener clears it after every selection.
     */
    boolean autoScrolling = true;
    Handler slideHandler;
    /**
     * Latest scroll state reported by PageChangeListener; SlideTask moves the pager only while it
     * is idle.
     */
    int scrollState;
    int slideInterval;
    SlideTask slideTask;
    /**
     * Set in onCreateDelayed and compared with System.currentTimeMillis, so it must be a
     * wall-clock time in milliseconds.
     */
    long startTime;
    final InterstitialPromotion promotion;
    final InterstitialViews views;

    // Shows the remaining seconds until the close button becomes active
    protected final class CountdownTask implements Runnable {
        @Override
        public final void run() {
            // For example, startTime 10000, countdownMillis 5000 and now 12300 give 2700 remaining
            // and the label 3; the +1 rounds up, so the label reads 1 during the final second
            // instead of 0.
            long remaining = (startTime + countdownMillis) - System.currentTimeMillis();
            if (remaining > 0) {
                // Text and size are reset only when the shown second changes, not on every 500 ms
                // tick.
                if (!String.valueOf((remaining / 1000) + 1).equals(views.closeIcon.getText())) {
                    views.closeIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                    views.closeIcon.setText(String.valueOf((remaining / 1000) + 1));
                }
            } else {
                views.closeIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23.0f);
                views.closeIcon.setText("×");
                closeEnabled = true;
            }
            // Keeps running every 500 ms even after closing is enabled, until onPause clears the
            // handler.
            handler.postDelayed(this, 500);
        }
    }

    // Advances the pager back and forth, reversing direction at either end
    protected final class SlideTask implements Runnable {
        @Override
        public final void run() {
            int currentItem = views.pager.getCurrentItem();
            // The direction flips before the move, so with 5 pages, going forward from page 4
            // turns the direction around and moves to page 3.
            if ((forward && currentItem == views.pager.getAdapter().getCount() - 1) || (!forward && currentItem == 0)) {
                forward = !forward;
            }
            // While the user drags or the pager settles, this tick skips the move but still
            // reschedules itself.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                if (forward) {
                    autoScrolling = true;
                    views.pager.setCurrentItem(currentItem + 1, true);
                } else {
                    autoScrolling = true;
                    views.pager.setCurrentItem(currentItem - 1, true);
                }
            }
            // PageChangeListener may replace this pending run with one at twice the interval after
            // a page change by the user.
            slideHandler.postDelayed(this, slideInterval);
        }
    }

    public InterstitialPresenter(Activity activity, InterstitialViews interstitialViews, InterstitialPromotion promotion) {
        this.activity = activity;
        this.views = interstitialViews;
        this.promotion = promotion;
        this.dismissed = false;
    }

    @Override 
    public final void onStart() {
        // Without an icon URL the icon view is hidden; otherwise a 60dp placeholder is shown, and
        // BitmapListener later fills it with the loaded bitmap.
        if (promotion.getProperties().promotedAppIcon != null) {
            String iconUrl = promotion.getProperties().promotedAppIcon;
            int scale = ViewUtils.scale(60, activity.getResources().getDisplayMetrics().density);
            PlaceholderDrawable placeholderDrawable = new PlaceholderDrawable(activity.getResources(), scale);
            views.iconView.setImageDrawable(placeholderDrawable);
            DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
            options.cacheOnDisk(true);
            options.cacheInMemory(true);
            // Requests the image at the placeholder's 60dp size without tying the load to the
            // view.
            ImageLoader.getInstance().displayImage(iconUrl, new NonViewAware(
                    new ImageSize(scale, scale), ViewScaleType.FIT_INSIDE), options.build(), new BitmapListener(this, placeholderDrawable));
        } else {
            views.iconView.setVisibility(View.GONE);
        }
        // The pager's width and height are only known after layout, so LayoutListener builds the
        // adapter and the collage at that point.
        views.pager.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
        // Created on every start because onPause sets both handlers to null.
        this.handler = new Handler(activity.getMainLooper());
        this.countdownMillis = promotion.closeCountdown;
        // A countdown of zero or less leaves closing enabled, and no countdown task runs.
        if (this.countdownMillis > 0) {
            this.closeEnabled = false;
            this.countdownTask = new CountdownTask();
            handler.post(this.countdownTask);
        }
        this.slideHandler = new Handler(activity.getMainLooper());
        this.slideInterval = promotion.advanceInterval;
        // The first slide waits a full interval; an interval of zero or less turns automatic
        // sliding off and leaves slideTask null.
        if (this.slideInterval > 0) {
            this.slideTask = new SlideTask();
            this.slideHandler.postDelayed(this.slideTask, this.slideInterval);
        }
    }

    @Override
    public final void onCreateDelayed(Bundle savedInstanceState, long delay) {
        views.closeIcon.setOnClickListener(new CloseClickListener(this));
        // The call-to-action button exists only when the promotion shows one.
        if (views.closeButton != null) {
            views.closeButton.setOnClickListener(new PromotionClickListener(this, delay));
        }
        // This same value is the start time that CountdownTask measures from and that
        // PromotionClickListener passes on.
        this.startTime = delay;
        // Only a fresh create queues the slide-in, so a recreated activity appears in place
        // without animating.
        if (savedInstanceState == null) {
            views.container.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this));
        }
        SdkManager.getInstance();
        SdkManager.getPromoManager().dispatchPromotion(activity, promotion, delay, false, null);
    }

    @Override 
    public final void onCreate(Bundle savedInstanceState) {
    }

    @Override 
    public final void onPause() {
        // Removing every callback stops both loops; the handlers are then nulled, and
        // PageChangeListener checks slideHandler for null before rescheduling.
        this.handler.removeCallbacksAndMessages(null);
        this.handler = null;
        this.slideHandler.removeCallbacksAndMessages(null);
        this.slideHandler = null;
        // Detaching the page listener keeps page events away until LayoutListener attaches a new
        // one after the next onStart's layout.
        this.views.pageIndicator.setOnPageChangeListener(null);
    }

    @Override 
    public final void onStop() {
    }

    @Override 
    public final boolean isActive() {
        // Returns early while the countdown is running or after the first dismissal, so repeated
        // taps start only one slide-out.
        if (!this.closeEnabled || this.dismissed) {
            return false;
        }
        this.dismissed = true;
        EventBusHolder.getBus().post(new PromotionCancelled(this.promotion.getKey()));
        // Slides the container down by its own height over 200 ms; FinishListener finishes the
        // activity when the slide ends.
        ViewPropertyAnimator.animate(this.views.container).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new FinishListener(this)).translationY(this.views.container.getHeight());
        // Returns false on every path, so callers cannot use the result to tell whether dismissal
        // started.
        return false;
    }
}
