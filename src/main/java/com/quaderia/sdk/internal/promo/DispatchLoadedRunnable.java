/*
 * Acts on a loaded promotion: if the activity behind the view's weak reference still exists, it
 * caches the promotion and routes it by promotionType to an immediate open, a queued display or a
 * dock update.
 */
package com.quaderia.sdk.internal.promo;

import android.app.Activity;

import com.quaderia.sdk.internal.messages.PromotionEvents.PromotionView;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.utils.tasks.TaskRunner;

final class DispatchLoadedRunnable implements Runnable {
	final PromotionLoader owner;
	final PromotionView view;
	
	DispatchLoadedRunnable(PromotionLoader owner, PromotionView view){
		this.owner = owner;
		this.view = view;
	}

	@Override
	public final void run() {
		Activity activity = null;
		if (view.viewReference != null)
			activity = (Activity) view.viewReference.get();
		if (activity == null){
			
		}else{
		Promotion promo = view.promotion;
		// Type 2 is neither cached nor shown, while other types outside 0, 3 and 4 are only
		// cached.
		if (view.promotionType != 2) {
			PromotionCache.getInstance();
			PromotionCache.store(activity, promo);
		}
		switch (view.promotionType) {
			default:
				return;
	
			case 0:
				owner.showPromotionNow(activity, promo);
				return;
	
			case 3:
				owner.queueShowPromotion(promo, activity);
				return;
	
			case 4:
				TaskRunner.getInstance().post(new PresentPromotionRunnable(owner, activity, promo));
				break;
		}
	}
	}
}
