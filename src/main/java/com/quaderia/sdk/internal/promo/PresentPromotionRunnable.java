/*
 * Puts a promotion into the dock of the given activity, with the dock looked up by the activity's
 * dock key; DispatchLoadedRunnable posts it for promotionType 4.
 */
package com.quaderia.sdk.internal.promo;

import android.app.Activity;

import com.quaderia.sdk.internal.SdkManager;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.ui.dock.PromotionDockManager;

final class PresentPromotionRunnable implements Runnable {
	final PromotionLoader owner;
	/**
	 * Held as a strong reference until run, unlike the weak references kept by the scheduling
	 * runnables.
	 */
	final Activity activity;
	final Promotion promotion;

	PresentPromotionRunnable(PromotionLoader promotionLoader, Activity activity, Promotion promotion) {
		this.owner = promotionLoader;
		this.activity = activity;
		this.promotion = promotion;
	}

	@Override
	public final void run() {
		SdkManager.getInstance();
		PromotionDockManager promotionDockManager = SdkManager.getActivityStates();
		String dockKey = PromotionDockManager.getDockKey(activity);
		promotionDockManager.updatePromotion(activity, dockKey, promotion, true);
	}
}
