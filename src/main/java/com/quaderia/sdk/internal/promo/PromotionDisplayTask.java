/*
 * Runnable that binds a grid or recommended-apps promotion to the activity's dock. The first time,
 * it also builds the dock's banner views, records a shown time in the shared dock state and adds a
 * PromoView to the content frame. The dock is shown at once when it is already laid out, otherwise
 * after the first global layout pass through a DockLayoutListener. A final check may update the
 * recommended-apps badge. The activity is held weakly, so a run after it is gone does nothing.
 */
package com.quaderia.sdk.internal.promo;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.quaderia.sdk.internal.SdkManager;
import com.quaderia.sdk.internal.ui.BannerFactory;
import com.quaderia.sdk.internal.ui.dock.DockLayoutListener;
import com.quaderia.sdk.internal.ui.dock.PromotionDock;
import com.quaderia.sdk.internal.ui.dock.PromotionDockManager;
import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.utils.ViewUtils;
import com.quaderia.sdk.internal.views.ArrowDrawable;
import com.quaderia.sdk.internal.views.PromoView;

import java.lang.ref.WeakReference;
import java.util.Map;

final class PromotionDisplayTask implements Runnable
{
	final WeakReference activityRef;
	final Promotion promotion;
	final PromotionLoader owner;

	PromotionDisplayTask(final PromotionLoader loader, final WeakReference activityRef, final Promotion promotion)
	{
		this.owner = loader;
		this.activityRef = activityRef;
		this.promotion = promotion;
	}

	@Override
	public final void run()
	{
		final Activity activity = (Activity) activityRef.get();

		if (activity != null)
		{
			final PromotionDockManager dockManager = SdkManager.getInstance().getActivityStates();
			final Promotion p = this.promotion;
			final PromotionDock dock = dockManager.getDock(activity);

			// Any other promotion type, or an activity with no dock, is left untouched. A dock
			// keeps the first promotion bound to it, so later runs skip the build and only reach
			// the badge check.
			if (dock != null && (p instanceof GridPromotion || p instanceof RecommendedAppsPromotion))
			{
				if (dock.promotion == null)
				{
					dock.promotion = p;
					dock.bindPromotion(p);

					// The dock views are built only once per dock
					if (!dock.dismissed)
					{
						assert dock.promotion != null;
						dock.dismissed = true;

						final Context appContext = activity.getApplicationContext();
						final BannerFactory.RowViews views = BannerFactory.buildBanner(appContext,
								dock.text, dock.textColor, dock.backgroundColor, 50, true,
								dock.promotion instanceof RecommendedAppsPromotion, true, dock.top);

						// Corner radius is applied only on tablets and only for grid promotions;
						// recommended-apps banners are left as built.
						if (ViewUtils.isTablet(appContext)
								&& !(dock.promotion instanceof RecommendedAppsPromotion))
						{
							dock.applyCornerRadius(views.root, dock.backgroundColor);
						}

						// The button background is cast to ArrowDrawable. Its arrow points down
						// only when the dock is not at the top, and invalidateSelf makes it redraw
						// with the new direction.
						final ArrowDrawable background = (ArrowDrawable) views.button.getBackground();
						background.pointingDown = !dock.top;
						background.invalidateSelf();

						if (dock.imageUrl != null)
						{
							views.icon.setImageBitmap(null);
							PromotionDock.loadImage(appContext, views.icon, dock.imageUrl);
						}

						dock.views = views;
						dock.views.root.setOnTouchListener(dock.touchListener);

						// With FLAG_FULLSCREEN set in the window attributes, the status-bar offset
						// is turned off; otherwise useStatusBarOffset keeps its current value.
						if ((activity.getWindow().getAttributes().flags
								& WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN)
						{
							dock.useStatusBarOffset = false;
						}

						dock.statusBarHeight = dock.top ? ViewUtils.getStatusBarHeight(activity) : 0;

						final Map states = SdkManager.getInstance().getActivityStates().impressionCounts;
						// The badge state for this dock is stored under the dock key followed by
						// the promotion key, the shown time under the dock key as it is read.
						final String stateKey = PromotionDockManager.getDockKey(activity)
								+ dock.promotion.getKey();

						// Remember when the dock was shown unless it was switched off for this key
						if (!states.containsKey(stateKey) || (Boolean) states.get(stateKey))
						{
							final long now = System.currentTimeMillis();
							SdkManager.getInstance().getActivityStates().lastShownTimes.put(PromotionDockManager.getDockKey(activity), now);
						}

						// An already laid-out dock is shown immediately; otherwise a
						// DockLayoutListener is registered below instead.
						if (dock.laidOut)
						{
							dock.show(activity);
						}

						final FrameLayout content = (FrameLayout) activity.getWindow().getDecorView()
								.findViewById(android.R.id.content);
						// The PromoView carries the same stateKey used for the badge state.
						final PromoView promoView = new PromoView(activity.getApplicationContext(),
								activity, stateKey);
						promoView.setId(ViewUtils.generateViewId());
						content.addView(promoView);

						// Attaching waits for the first layout pass when the layout isn't ready yet
						if (!dock.laidOut)
						{
							activity.getWindow().getDecorView().getViewTreeObserver()
									.addOnGlobalLayoutListener(new DockLayoutListener(dock, activity));
						}

						// A dock not yet shown is moved out with a zero-length animation. A shown
						// dock is reset the same way and then animated in using its pending
						// animation.
						if (!dock.shown)
						{
							dock.animateOut(dock.views.root, 0);
						}
						else
						{
							dock.animateOut(dock.views.root, 0);
							dock.animateIn(dock.views.root, dock.pendingAnimation);
						}
					}
				}

				// Same key form as stateKey, rebuilt because this path also runs when the dock
				// already held a promotion. A missing entry counts as shown.
				final String key = PromotionDockManager.getDockKey(activity) + p.getKey();
				final boolean shown = dockManager.impressionCounts.containsKey(key)
						? ((Boolean) dockManager.impressionCounts.get(key)).booleanValue()
						: true;

				if (p instanceof RecommendedAppsPromotion)
				{
					// Updated with false when the promotion is not consumed or its stored state is
					// false. For example, a consumed promotion with no stored entry leaves the
					// badge untouched.
					if (!((RecommendedAppsPromotion) p).isConsumed() || !shown)
					{
						dock.updateBadge(false);
					}
				}
			}
		}
	}
}
