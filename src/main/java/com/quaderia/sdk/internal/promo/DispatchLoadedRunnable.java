package com.quaderia.sdk.internal.promo;

import android.app.Activity;

import com.quaderia.sdk.internal.messages.PromotionEvents.PromotionView;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.utils.tasks.TaskRunner;

final class DispatchLoadedRunnable implements Runnable {
	final PromotionLoader owner;
	final PromotionView view;
	
	DispatchLoadedRunnable(PromotionLoader owner2, PromotionView promotionView){
		owner = owner2;
		view = promotionView;
	}

	@Override
	public final void run() {
		Activity activity = null;
		if (view.viewReference != null)
			activity = (Activity) view.viewReference.get();
		// A result whose activity is gone is dropped without being cached.
		if (activity == null){
			
		}else{
		Promotion promo = view.promotion;
		// Type 2 results are never cached. Every other type is stored, even those the switch
		// ignores.
		if (view.promotionType != 2) {
			PromotionCache.getInstance();
			PromotionCache.store(activity, promo);
		}
		// Type 0 shows the promotion now, type 3 queues it, and type 4 updates the activity's
		// dock. Other types are only cached.
		switch (view.promotionType) {
			default:
				return;
	
			case 0:
				PromotionLoader manager = owner;
				Activity activity2 = activity;
				manager.showPromotionNow(activity2, promo);
				return;
	
			case 3:
				PromotionLoader loader = owner;
				Activity activity1 = activity;
				loader.queueShowPromotion(promo, activity1);
				return;
	
			case 4:
				PromotionLoader manager1 = owner;
				PromotionLoader owner1 = manager1;
				Activity activity3 = activity;
				Runnable presentPromotionRunnable = new PresentPromotionRunnable(owner1, activity3, promo);
				TaskRunner.getInstance().post(presentPromotionRunnable);
				break;
		}
	}
	}
}
