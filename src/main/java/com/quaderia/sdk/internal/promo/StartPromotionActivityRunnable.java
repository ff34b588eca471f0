/*
 * Opens PromotionActivity for a promotion from the given activity, unless SDK state says a
 * promotion is already showing or the listeners decline the key. When the same promotion is
 * already docked in this activity, the intent also carries the dock's top position and the last
 * shown time. After building the intent it posts PromotionExpired, starts the activity, posts
 * PromotionOpenedEvent and turns off the transition animation.
 */
package com.quaderia.sdk.internal.promo;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.SdkManager;
import com.quaderia.sdk.internal.messages.PromotionEvents.PromotionExpired;
import com.quaderia.sdk.internal.messages.promotion.PromotionOpenedEvent;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.ui.dock.PromotionDock;
import com.quaderia.sdk.internal.ui.dock.PromotionDockManager;
import com.quaderia.sdk.promotion.PromotionActivity;

import java.util.Map;

final class StartPromotionActivityRunnable implements Runnable {
	final PromotionLoader owner;
	final Promotion promotion;
	final Activity activity;

	StartPromotionActivityRunnable(PromotionLoader promotionLoader, Promotion promotion, Activity activity) {
		this.owner = promotionLoader;
		this.promotion = promotion;
		this.activity = activity;
	}

	@Override
	public final void run() {
		boolean promotionShowing = SdkManager.getInstance().promotionShowing;
		if (promotionShowing) {
			new StringBuilder("Ignoring presentation of promotion ").append(promotion.getKey()).append(" - another promotion is displayed.");
		} else {
			SdkManager.getInstance();
			// Nothing happens when a listener's onPromotionPresent declines the key.
			if (SdkManager.getListeners().presentPromotion(promotion.getKey())) {
				Intent intent = new Intent(activity, PromotionActivity.class);
				SdkManager.getInstance();
				PromotionDockManager manager = SdkManager.getActivityStates();
				String key = promotion.getKey();
				PromotionDock dock = (PromotionDock) manager.docks.get(PromotionDockManager.getDockKey(activity));
				// The same promotion is already docked in this activity
				if (dock != null && dock.promotion != null && dock.promotion.getKey().equals(key)) {
					SdkManager.getInstance();
					PromotionDock promotionDock = SdkManager.getActivityStates().getDock(activity);
					SdkManager.getInstance();
					Map lastShownTime = SdkManager.getActivityStates().lastShownTimes;
					String promotionKey = PromotionDockManager.getDockKey(activity);
					// Falls back to the current time when the dock key has no recorded show time,
					// for example on a first display.
					long timestamp = (lastShownTime.containsKey(promotionKey)) ? ((Long) lastShownTime.get(promotionKey)).longValue() : System.currentTimeMillis();

					intent.putExtra("p_present", timestamp);
					intent.putExtra("has_p", true);
					intent.putExtra("p_top", promotionDock.top);
				}

				// c_activity carries the opening activity's dock key and p carries the promotion
				// as a Parcelable, so the cast fails for a Promotion that does not implement
				// Parcelable.
				intent.putExtra("c_activity", PromotionDockManager.getDockKey(activity));
				intent.putExtra("p", (Parcelable) promotion);
				// SINGLE_TOP reuses a PromotionActivity already at the top of the task instead of
				// stacking a second one.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				EventBusHolder.getBus().post(new PromotionExpired(promotion.getKey()));
				activity.startActivity(intent);
				EventBusHolder.getBus().post(new PromotionOpenedEvent());
				// Zero resource ids for both animations make the switch with no transition.
				activity.overridePendingTransition(0, 0);
			}
		}
	}
}
