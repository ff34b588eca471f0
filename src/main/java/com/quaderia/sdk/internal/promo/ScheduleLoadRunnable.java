/*
 * Enqueues a load task without checking for a pending one, replacing any entry under the same
 * cache key, as long as the weakly held activity still exists.
 */
package com.quaderia.sdk.internal.promo;

import android.app.Activity;

import com.quaderia.sdk.internal.network.NetworkQueue;
import com.quaderia.sdk.internal.network.tasks.PromotionLoadTask;

import java.lang.ref.WeakReference;

public final class ScheduleLoadRunnable implements Runnable {
	final PromotionLoader owner;
	final WeakReference activityRef;
	final PromotionLoadTask task;

	public ScheduleLoadRunnable(PromotionLoader promotionLoader, WeakReference weakReference, PromotionLoadTask task) {
		this.owner = promotionLoader;
		this.activityRef = weakReference;
		this.task = task;
	}

	@Override
	public final void run() {
		// Locks on the loader, the same monitor ScheduleUniqueRequestRunnable uses, so the map
		// update and the enqueue happen as one step.
		synchronized (owner) {
			Activity activity = (Activity) activityRef.get();
			if (activity == null) {

			} else {
				owner.requests.put(task.getCacheKey(), task);
				NetworkQueue.getInstance().enqueue(task);
			}
		}
	}
}
