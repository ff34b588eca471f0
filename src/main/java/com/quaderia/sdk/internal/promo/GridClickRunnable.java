/*
 * Captures one grid click at construction and, when run, turns it into a PromotionClickTask on the
 * shared NetworkQueue, so the request is built from the values as they were at the click.
 */
package com.quaderia.sdk.internal.promo;

import com.quaderia.sdk.internal.network.NetworkQueue;
import com.quaderia.sdk.internal.network.tasks.PromotionClickTask;
import com.quaderia.sdk.internal.promo.model.GridPromotion;

/**
 * Enqueues a PromotionClickTask for the grid item at position; nothing is loaded or stored here.
 * The constructor only copies its arguments.
 */
final class GridClickRunnable implements Runnable {
	final PromotionLoader owner;
	final GridPromotion promotion;
	final long timestamp;
	final int position;
	final String id;
	final String name;
	final String source;

	GridClickRunnable(PromotionLoader promotionLoader, GridPromotion promotion, long timestamp, int position, String promotionId, String promotionName, String breakpoint) {
		this.owner = promotionLoader;
		this.promotion = promotion;
		this.timestamp = timestamp;
		this.position = position;
		this.id = promotionId;
		this.name = promotionName;
		this.source = breakpoint;
	}

	@Override
	public final void run() {
		// Each run enqueues a new task, so running this twice sends two clicks; the breakpoint
		// argument reaches the task as its last argument, source.
		PromotionClickTask task = new PromotionClickTask(promotion, timestamp, position, id, name, source);
		NetworkQueue.getInstance().enqueue(task);
	}
}
