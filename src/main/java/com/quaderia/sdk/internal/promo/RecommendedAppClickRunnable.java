/*
 * Holds one recommended-app click, its time and its tracking id, and when run queues it as a
 * PromotionClickTask; unlike the grid click it has no position or name.
 */
package com.quaderia.sdk.internal.promo;

import com.quaderia.sdk.internal.network.NetworkQueue;
import com.quaderia.sdk.internal.network.tasks.PromotionClickTask;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;

/**
 * Only enqueues a PromotionClickTask built from the promotion, timestamp and id. It loads nothing
 * and does not touch owner.
 */
public final class RecommendedAppClickRunnable implements Runnable {
	final PromotionLoader owner;
	final RecommendedAppsPromotion promotion;
	final long timestamp;
	final String id;

	public RecommendedAppClickRunnable(PromotionLoader promotionLoader, RecommendedAppsPromotion promotion, long clickTime, String tracking) {
		owner = promotionLoader;
		this.promotion = promotion;
		timestamp = clickTime;
		id = tracking;
	}

	@Override
	public final void run() {
		// The tracking parameter, stored as id, becomes the task's third argument, and each run
		// enqueues another task.
		PromotionClickTask promotionClickTask = new PromotionClickTask(promotion, timestamp, id);
		NetworkQueue queue = NetworkQueue.getInstance();

		queue.enqueue(promotionClickTask);

	}
}
