/*
 * Queues one RecommendedAppsBadgeTask for a set of ids when run.
 */
package com.quaderia.sdk.internal.promo;

import com.quaderia.sdk.internal.network.NetworkQueue;
import com.quaderia.sdk.internal.network.tasks.RecommendedAppsBadgeTask;

import java.util.Set;

/**
 * Sends all given ids in one RecommendedAppsBadgeTask. owner.requests is left untouched.
 */
public final class RecommendedAppsBadgeRunnable implements Runnable {
	final PromotionLoader owner;
	final Set ids;

	/**
	 * The caller's set is kept, not copied, so changes made to it before run reach the task; an
	 * empty set still enqueues a task.
	 */
	public RecommendedAppsBadgeRunnable(PromotionLoader promotionLoader, Set trackingList) {
		owner = promotionLoader;
		ids = trackingList;
	}

	@Override
	public final void run() {
		RecommendedAppsBadgeTask recommendedAppsBadgeTask = new RecommendedAppsBadgeTask(ids);
		NetworkQueue queue = NetworkQueue.getInstance();
		queue.enqueue(recommendedAppsBadgeTask);
	}
}
