/*
 * Drives a recommended-apps overlay inside an activity through the LifecycleListener callbacks.
 * onCreateDelayed hooks a layout listener that builds the pager and a pre-draw listener that plays
 * the entrance. While started, the screen listens on the event bus for loaded promotions and read
 * payloads and keeps the unread badge in step. A click on the ad button or the frame calls
 * isActive, which saves the promotion and plays the exit, and the closing listeners then finish
 * the activity. Helper classes in the package read and write its package-private fields, so those
 * fields are the state they share.
 */
package com.quaderia.sdk.internal.recommendedapps;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.squareup.otto.Subscribe;
import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.SdkManager;
import com.quaderia.sdk.internal.messages.PromotionEvents.PromotionCancelled;
import com.quaderia.sdk.internal.messages.PromotionEvents.PromotionPayload;
import com.quaderia.sdk.internal.messages.PromotionEvents.PromotionView;
import com.quaderia.sdk.internal.promo.PromotionCache;
import com.quaderia.sdk.internal.promo.PromotionLoader;
import com.quaderia.sdk.internal.promo.RecommendedAppsBadgeRunnable;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.ui.BannerFactory;
import com.quaderia.sdk.internal.ui.LifecycleListener;
import com.quaderia.sdk.internal.utils.ViewUtils;
import com.quaderia.sdk.internal.utils.tasks.TaskRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@TargetApi(9)
public final class RecommendedAppsScreen extends LifecycleListener {
    final RecommendedAppsViewHolder views;
    final RecommendedAppsPromotion promotion;
    final Activity activity;
    /**
     * Picks the animation layout. When true, the pager and footer move vertically and the frame
     * pivots at its bottom; when false, the whole layout moves and the frame pivots at its top.
     */
    boolean bottomAligned;
    /**
     * Key for the dock badge lookup, the activity-state update and the last-shown time; the bus
     * events and PromotionCache use promotion.getKey() instead.
     */
    String promotionKey;
    /**
     * Set by onCreateDelayed and handed to the pager adapter and to dispatchPromotion.
     */
    private long openTime;
    /**
     * True until the first onStart, so only later starts queue a RecommendedAppsBadgeRunnable.
     */
    private boolean firstLayout;
    /**
     * Set by onCreate and cleared by onCreateDelayed; while it is true, onStop records no shown
     * time.
     */
    private boolean restoredFromState;
    /**
     * Null until LayoutListener runs. updateBadge uses it without a check, and onPause skips the
     * dispatch while it is null.
     */
    RecommendedAppsPagerAdapter pagerAdapter;
    /**
     * Whether the badge currently shows a count; several callers animate the badge in only when
     * this is false.
     */
    boolean badgeVisible;
    /**
     * True while the entrance runs or once the exit has started. isActive starts the exit only
     * when this is false and then leaves it set, so repeated clicks animate only once.
     */
    boolean animationStarted;
    /**
     * Whether the ad row is part of the screen; it changes the offsets, the slide animations and
     * how the badge is set.
     */
    boolean showPromotion;
    /**
     * Display density, used to scale the slide distance and the label offset.
     */
    private float density;
    /**
     * Page to restore: read from saved state in onCreateDelayed and applied by LayoutListener.
     */
    int currentPage;
    /**
     * Promo manager handed to each RecommendedAppsBadgeRunnable that onStart queues.
     */
    private PromotionLoader promoCache;

    public RecommendedAppsScreen(final Activity activity,
                                 final RecommendedAppsViewHolder views,
                                 final RecommendedAppsPromotion promotion,
                                 final boolean showPromotion,
                                 final boolean bottomAligned,
                                 final String promotionKey) {
        this.activity = activity;
        this.views = views;
        this.promotion = promotion;
        this.showPromotion = showPromotion;
        this.bottomAligned = bottomAligned;
        this.promotionKey = promotionKey;
        this.promoCache = SdkManager.getInstance().getPromoManager();

        this.animationStarted = false;
        this.firstLayout = true;

        density = activity.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onCreate(final Bundle savedState) {
        // Writes the pager's current item under the key that onCreateDelayed reads back. It also
        // sets restoredFromState, so onStop skips the shown-time record unless onCreateDelayed
        // clears the flag.
        savedState.putInt("Xplode.RecommendedAppsPagerCurrentPage", views.pager.getCurrentItem());
        this.restoredFromState = true;
    }

    @Override
    public void onCreateDelayed(final Bundle savedState, final long openTimeMillis) {
        openTime = openTimeMillis;
        restoredFromState = false;

        // Saved state means the screen is being rebuilt, so both listeners skip the entrance
        // animation.
        final boolean hasState = savedState != null;
        // Each listener removes itself on its first call. LayoutListener builds pagerAdapter,
        // which updateBadge needs.
        views.container.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, hasState, openTimeMillis));
        views.container.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this, hasState));

        // Without saved state the pager opens on page 0.
        currentPage = savedState == null ? 0 : savedState.getInt("Xplode.RecommendedAppsPagerCurrentPage");

        // Either view closes the screen through isActive.
        views.adHolder.button.setOnClickListener(new ClickListener());
        views.frame.setOnClickListener(new ClickListener());
    }

    @Override
    public void onStart() {
        // Registers the @Subscribe handlers below; onPause unregisters them.
        EventBusHolder.getBus().register(this);

        if (firstLayout) {
            firstLayout = false;
        } else {
            // On each start after the first, the set collects the apps' tracking ids without
            // duplicates, and a background task runs with them and the promo manager.
            final Set<String> tracking = new HashSet<String>();
            for (final RecommendedAppsPromotion.RecommendedApp app : promotion.apps) {
                tracking.add(app.tracking);
            }

            TaskRunner.getInstance().execute(new RecommendedAppsBadgeRunnable(promoCache, tracking));
        }
    }

    @Override
    public void onPause() {
        // unregister this screen's producers and handlers from the event bus
        EventBusHolder.getBus().unregister(this);

        // Runs only once LayoutListener has built the adapter; takeNewAppIds hands over the
        // adapter's new app ids.
        if (pagerAdapter != null) {
            SdkManager.getInstance().getPromoManager().dispatchPromotion(activity, promotion, openTime, showPromotion, pagerAdapter.takeNewAppIds());
        }
    }

    @Override
    public void onStop() {
        // Records the current time as the last shown time for promotionKey in the shared activity
        // states.
        if (!restoredFromState) {
            SdkManager.getInstance().getActivityStates().lastShownTimes.put(promotionKey, System.currentTimeMillis());
        }
    }

    /**
     * Starts closing the screen and returns false. It saves the promotion in the background and
     * posts PromotionCancelled. With a promotion shown, it also updates the activity state and
     * copies the read flags into the cached copy. Then, unless an animation is running, it shrinks
     * and fades the frame and slides the views out, and the closing listeners hide the container
     * and finish the activity.
     */
    @Override
    public boolean isActive() {
        TaskRunner.getInstance().execute(new RefreshRunnable(this));
        EventBusHolder.getBus().post(new PromotionCancelled(promotion.getKey()));
        // Keeps the ad row above the views that slide past it.
        views.adHolder.root.bringToFront();
        if (showPromotion) {
            SdkManager.getInstance().getActivityStates().updatePromotion(activity, promotionKey, promotion, false);
            // Loads the cached promotion with the same key; if one is present, it takes this
            // screen's read flags and is stored again.
            final RecommendedAppsPromotion newPromotion = (RecommendedAppsPromotion) PromotionCache.getInstance().loadCached(activity.getApplicationContext(), promotion.getKey());
            if (newPromotion != null) {
                newPromotion.syncReadStatus(promotion);
                PromotionCache.getInstance().store(activity, newPromotion);
            }
        }

        if (!animationStarted) {
            animationStarted = true;
            // Same scale as the entrance, e.g. (800 - 100) / 1400 = 0.5, so the frame shrinks back
            // to the size it grew from while fading to 0.
            final int bottomPromoHeight = (bottomAligned && showPromotion) ? views.adHolder.row.getHeight() : 0;
            final float scale = (views.container.getHeight() - bottomPromoHeight) / (float) views.frame.getHeight();
            ViewHelper.setPivotY(views.frame, bottomAligned ? views.frame.getHeight() : 0);
            ViewPropertyAnimator.animate(views.frame)
                    .setDuration(300)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .scaleY(scale)
                    .alpha(0f);

            if (bottomAligned) {
                // Example: layout 900 and ad root 120 give -780, so the pager and footer move up
                // 780 px.
                final int translateTo = -views.layout.getHeight() + views.adHolder.root.getHeight();
                ViewPropertyAnimator.animate(views.pager)
                        .setDuration(300)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new ClosingAnimationListener(this))
                        .translationY(translateTo);
                ViewPropertyAnimator.animate(views.footer)
                        .setDuration(300)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .translationY(translateTo);
            } else {
                // Example: layout 900 with a shown ad root of 120 gives 780; without the promotion
                // the layout moves down its full height.
                int bottom = views.layout.getHeight();
                if (showPromotion) {
                    bottom -= views.adHolder.root.getHeight();
                }
                ViewPropertyAnimator.animate(views.layout)
                        .setDuration(300)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new BottomClosingAnimationListener(this))
                        .translationY(bottom);
            }

            if (showPromotion) {
                // Slides the ad row back over 300 ms: the margin goes from 15 * density to 0 and
                // the root's translation from minus that amount to 0.
                createSlideAnimation(views.adHolder, false, 300).start();
            }
        }

        return false;
    }

    @Subscribe
    public void promotionLoaded(final PromotionView message) {
        // Type 2 merges the message's apps, page and cursor; type 4 only refreshes the badge;
        // other types are ignored.
        switch (message.promotionType) {
            case 2: {
                final RecommendedAppsPromotion promotion = (RecommendedAppsPromotion) message.promotion;
                final RecommendedAppsPagerAdapter adapter = pagerAdapter;
                // The adapter switches to the message's promotion object, and its apps are
                // appended on the UI thread.
                adapter.promotion = promotion;
                final List<RecommendedAppsPromotion.RecommendedApp> newApps = promotion.apps;
                adapter.activity.runOnUiThread(new AppendPageRunnable(adapter, promotion, newApps));
                // This screen's promotion gathers the apps of every type 2 message, so the unread
                // count covers all of them.
                this.promotion.apps.addAll(promotion.apps);
                this.promotion.currentPage = promotion.currentPage;
                this.promotion.cursor = promotion.cursor;
                // updateBadge(true) animates the badge in even when it already shows.
                activity.runOnUiThread(new ShowPromotionRunnable(this));
            }
            break;
            case 4: {
                activity.runOnUiThread(new RefreshPromotionRunnable(this));
            }
            break;
        }
    }

    @Subscribe
    public void badgeUpdated(final PromotionPayload message) {
        // Read-map parsing and the badge refresh run on the UI thread.
        activity.runOnUiThread(new ParseReadMapRunnable(this, message));
    }

    /**
     * Marks the apps visible from the current item read. Then it shows the unread count, or hides the
     * badge when the count is 0 or less. Colours are hex without "#": "FF0000" gives opaque red,
     * and eight digits carry their own alpha. A null or empty string leaves the colour unchanged.
     */
    void updateBadge(final boolean animate) {
        pagerAdapter.markVisibleAppsRead(views.pager.getCurrentItem());
        final int unreadCount = promotion.getUnreadCount();
        if (unreadCount <= 0) {
            badgeVisible = false;
            hideBadge(false);
        } else {
            views.adHolder.badge.setText(Integer.toString(unreadCount));

            final String textColor = promotion.textColor;
            // Color.parseColor throws on text that is not a valid hex colour.
            if (textColor != null && !textColor.equals("")) {
                views.adHolder.badge.setTextColor(Color.parseColor("#" + textColor));
            }

            final String backgroundColor = promotion.backgroundColor;
            if (backgroundColor != null && !backgroundColor.equals("")) {
                views.adHolder.icon.setBackgroundColor(Color.parseColor("#" + backgroundColor));
            }

            badgeVisible = true;
            // When animated, the icon and badge bounce to full size over 1500 ms and the label
            // slides back over 300 ms; otherwise all three snap into place at once.
            if (animate) {
                ViewPropertyAnimator.animate(views.adHolder.icon)
                        .setDuration(1500)
                        .setInterpolator(new BounceInterpolator())
                        .scaleX(1f)
                        .scaleY(1f);

                ViewPropertyAnimator.animate(views.adHolder.badge)
                        .setDuration(1500)
                        .setInterpolator(new BounceInterpolator())
                        .scaleX(1f)
                        .scaleY(1f);

                ViewPropertyAnimator.animate(views.adHolder.label)
                        .setDuration(300)
                        .setInterpolator(new OvershootInterpolator())
                        .translationX(0f);
            } else {
                ViewHelper.setScaleX(views.adHolder.icon, 1f);
                ViewHelper.setScaleY(views.adHolder.icon, 1f);

                ViewHelper.setScaleX(views.adHolder.badge, 1f);
                ViewHelper.setScaleY(views.adHolder.badge, 1f);

                ViewHelper.setTranslationX(views.adHolder.label, 0f);
            }
        }
    }

    void hideBadge(final boolean animate) {
        badgeVisible = false;
        // A zero duration applies the hidden state at once.
        final int time = animate ? 300 : 0;
        ViewPropertyAnimator.animate(views.adHolder.badge)
                .setDuration(time)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .scaleX(0f)
                .scaleY(0f);

        ViewPropertyAnimator.animate(views.adHolder.icon)
                .setDuration(time)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .scaleX(0f)
                .scaleY(0f);

        // The label starts after the icon and badge have shrunk, delayed by the same duration.
        ViewPropertyAnimator.animate(views.adHolder.label)
                .setStartDelay(time)
                .setDuration(time)
                .setInterpolator(new OvershootInterpolator())
                .translationX(-ViewUtils.scale(28, density));
    }

    /**
     * Builds a set pairing a padding value between 0 and 15 * density with the root's translationY
     * between 0 and minus that amount. animateOut goes from 0 to extra, otherwise from extra to 0.
     * The set is not run here, and every caller calls start() on it.
     */
    AnimatorSet createSlideAnimation(final BannerFactory.RowViews adHolder, final boolean animateOut, final int time) {
        final AnimatorSet set = new AnimatorSet();
        final ValueAnimator animatePadding;

        // Example: density 2 gives extra 30, so the margin animator runs from 0 to 30 (a margin of
        // 0 to 15 px) and the root moves from 0 to -30 px.
        int extra = (int) (15 * density);
        if (animateOut) {
            animatePadding = ValueAnimator.ofInt(0, extra);
        } else {
            animatePadding = ValueAnimator.ofInt(extra, 0);
        }

        animatePadding.setDuration(time);
        animatePadding.setInterpolator(new DecelerateInterpolator());
        animatePadding.addUpdateListener(new ButtonAnimationUpdater(this, adHolder));

        extra = (int) (15 * density);
        // Hardware layer for the slide; SlideInAnimatorListener sets it back to none when the
        // slide ends.
        adHolder.root.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        final ObjectAnimator slideUp;
        if (animateOut) {
            slideUp = ObjectAnimator.ofFloat(adHolder.root, "translationY", 0, -extra);
        } else {
            slideUp = ObjectAnimator.ofFloat(adHolder.root, "translationY", -extra, 0);
        }
        slideUp.setDuration(time);
        slideUp.setInterpolator(new DecelerateInterpolator());
        slideUp.addListener(new SlideInAnimatorListener(this, adHolder));

        // Both animators run together with the same duration and interpolator.
        set.playTogether(animatePadding, slideUp);
        return set;
    }

    /**
     * Any click, on whichever view, runs isActive and so closes the screen.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            RecommendedAppsScreen.this.isActive();
        }
    }
}
