/*
 * Schedules a load task at most once per cache key. If a task for the key is already pending, only
 * its mode is switched to the new task's mode; otherwise the task is recorded in requests and
 * enqueued. Nothing happens once the weakly held activity is gone.
 */
package com.quaderia.sdk.internal.promo;

import android.app.Activity;

import com.quaderia.sdk.internal.network.NetworkQueue;
import com.quaderia.sdk.internal.network.tasks.PromotionLoadTask;

import java.lang.ref.WeakReference;

final class ScheduleUniqueRequestRunnable implements Runnable {
	final PromotionLoader owner;
	final WeakReference activityRef;
	final PromotionLoadTask task;

	ScheduleUniqueRequestRunnable(PromotionLoader promotionLoader, WeakReference weakReference, PromotionLoadTask task) {
		owner = promotionLoader;
		activityRef = weakReference;
		this.task = task;
	}

	@Override
	public final void run() {
		// Holding the loader's monitor makes the lookup and the put atomic against the other
		// scheduling runnables.
		synchronized (owner) {
			Activity activity = (Activity) activityRef.get();
			if (activity == null) {

			} else {
				PromotionLoadTask promotionLoadTask = (PromotionLoadTask) owner.requests.get(task.getCacheKey());
				if (promotionLoadTask != null) {
					promotionLoadTask.mode = task.mode;
					new StringBuilder("Request already scheduled. Load reason for request ").append(task.getCacheKey()).append(" changed from ").append(promotionLoadTask.mode)
							.append(" to ").append(task.mode);
				} else {
					owner.requests.put(task.getCacheKey(), task);
					NetworkQueue.getInstance().enqueue(task);
				}
			}
		}
	}
}
