/*
 * Coordinates promotion loading and display. requests maps a cache key to its pending
 * PromotionLoadTask so that each key has only one load in the network queue; the scheduling
 * runnables fill it and the bus handlers for loaded, failed and unavailable promotions empty it.
 * Display and tracking work goes to TaskRunner as runnables that call back into this loader. The
 * constructor registers the instance on the event bus, so it receives those events from then on.
 */
package com.quaderia.sdk.internal.promo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.squareup.otto.Subscribe;
import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.messages.PromotionEvents.PromotionReference;
import com.quaderia.sdk.internal.messages.PromotionEvents.PromotionSelection;
import com.quaderia.sdk.internal.messages.PromotionEvents.PromotionShown;
import com.quaderia.sdk.internal.messages.PromotionEvents.PromotionTracker;
import com.quaderia.sdk.internal.messages.PromotionEvents.PromotionView;
import com.quaderia.sdk.internal.network.NetworkQueue;
import com.quaderia.sdk.internal.network.NetworkRequest;
import com.quaderia.sdk.internal.network.tasks.PromotionLoadTask;
import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.utils.tasks.TaskRunner;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public final class PromotionLoader {
	/**
	 * A ConcurrentHashMap, whose iterators tolerate removals by the bus handlers while
	 * cancelPending walks it.
	 */
	protected Map requests;
	/**
	 * Read by LoadPromotionRunnable, which skips the cache lookup when this is false.
	 */
	boolean cacheEnabled;
	private final Object lock;

	public PromotionLoader() {
		this.lock = new Object();
		requests = new ConcurrentHashMap();
		cacheEnabled = true;
		EventBusHolder.getBus().register(this);
	}

	public static boolean isValidId(String promotionId) {
		// Null is rejected; otherwise any string made only of letters, digits, underscore, hyphen
		// and colon matches, such as promo_1:a, and so does the empty string.
		return promotionId != null && promotionId.matches("^[a-zA-Z0-9]*[_\\-a-zA-Z0-9\\:]*$");
	}

	public final void cancelPending() {
		// Cancelled entries leave requests here, so a later load of the key is enqueued again; a
		// cancelled open (mode 0) is reported to the listeners as a cancelled presentation.
		Set<Entry> set = requests.entrySet();
		for (Iterator iterator = set.iterator(); iterator.hasNext();) {

			Entry entry = (Entry) iterator.next();
			// Load tasks with mode 3 or 4 are not cancelled
			if ((entry.getValue() instanceof PromotionLoadTask)) {
				PromotionLoadTask promotionLoadTask = (PromotionLoadTask) entry.getValue();
				if (promotionLoadTask.mode == 4 || promotionLoadTask.mode == 3)
					continue;
			}

			NetworkQueue.getInstance().cancelRequest((NetworkRequest) entry.getValue());
			iterator.remove();
			if (((PromotionLoadTask) entry.getValue()).mode == 0) {
				PromotionSelection selection = new PromotionSelection();
				selection.selectedId = ((PromotionLoadTask) entry.getValue()).getBreakpoint();
				EventBusHolder.getBus().post(selection);
			}
		}
	}

	/**
	 * Posts PromotionShown for the breakpoint before scheduling; the activity is held weakly so a
	 * pending schedule does not keep it alive, and ScheduleUniqueRequestRunnable drops the request
	 * once it is gone.
	 */
	public final void requestPromotion(Activity activity, PromotionLoadTask task) {
		EventBusHolder.getBus().post(new PromotionShown(task.getBreakpoint()));
		WeakReference activityRef = new WeakReference(activity);
		TaskRunner.getInstance().execute(new ScheduleUniqueRequestRunnable(this, activityRef, task));
	}

	/**
	 * StartPromotionActivityRunnable skips the open if another promotion is showing or a listener
	 * declines the key.
	 */
	final void showPromotionNow(Activity activity, Promotion promotion) {
		TaskRunner.getInstance().execute(new StartPromotionActivityRunnable(this, promotion, activity));
	}

	public final void dispatchPromotion(Context applicationContext, Promotion promotion, long timeShown, boolean isVisible, Set gridItems) {
		Runnable runnable = new PromotionEventTask(this, isVisible, applicationContext, promotion, timeShown, gridItems);
		TaskRunner.getInstance().execute(runnable);
	}

	public final void trackClick(GridPromotion promotion, long clickTime, int position, String id, String promotionName, String breakpoint) {
		Runnable runnable = new GridClickRunnable(this, promotion, clickTime, position, id, promotionName, breakpoint);
		TaskRunner.getInstance().execute(runnable);
	}

	/**
	 * Unlike showPromotionNow, this uses post and a weak activity reference, and hands the
	 * promotion to PromotionDisplayTask.
	 */
	final void queueShowPromotion(Promotion promotion, Activity activity) {
		WeakReference activityRef = new WeakReference(activity);
		Runnable presentRunnable = new PromotionDisplayTask(this, activityRef, promotion);
		TaskRunner.getInstance().post(presentRunnable);
	}

	public final void removeRequest(String key) {
		requests.remove(key);
	}

	@Subscribe
	public final void onPromotionLoadFailed(PromotionTracker tracker) {
		// Removing the failed entry lets the key be requested again.
		requests.remove(tracker.promotionId);
		new StringBuilder("Promotion load failed with status ").append(tracker.position).append(" clearing outstanding request...");
		new StringBuilder("Message: ").append(tracker.label);
	}

	@Subscribe
	public final void onPromotionLoaded(PromotionView promotionView) {
		// The entry is removed before dispatching, so a new request for the same key can be
		// enqueued while this result is still being handled.
		requests.remove(promotionView.actionName);
		Runnable dispatchRunnable = new DispatchLoadedRunnable(this, promotionView);
		TaskRunner.getInstance().execute(dispatchRunnable);
	}

	@Subscribe
	public final void onPromotionNotAvailable(PromotionReference reference) {
		requests.remove(reference.promotionId);
		StringBuilder builder = new StringBuilder();
		builder.append(reference.promotionId).append(" not available, clearing outstanding request...");
	}

}
