/*
 * Runnable that reports a promotion being presented. Unless tracking is skipped, it first
 * invalidates the promotion's cache entry by key. It then queues a PromotionPresentTask carrying
 * the promotion, its event timestamp and the set of seen ids on the shared NetworkQueue.
 */
package com.quaderia.sdk.internal.promo;

import android.content.Context;

import com.quaderia.sdk.internal.network.NetworkQueue;
import com.quaderia.sdk.internal.network.tasks.PromotionPresentTask;
import com.quaderia.sdk.internal.promo.model.Promotion;

import java.util.Set;

final class PromotionEventTask implements Runnable
{
	final boolean skipTracking;
	final Context context;
	final Promotion promotion;
	final long timestamp;
	final Set seenIds;
	final PromotionLoader owner;

	PromotionEventTask(final PromotionLoader owner, final boolean skipTracking,
			final Context context, final Promotion promotion, final long timestamp,
			final Set seenIds)
	{
		this.owner = owner;
		this.skipTracking = skipTracking;
		this.context = context;
		this.promotion = promotion;
		this.timestamp = timestamp;
		this.seenIds = seenIds;
	}

	@Override
	public final void run()
	{
		// With skipTracking true the cache entry is kept, but the present task is still queued.
		if (!this.skipTracking)
		{
			PromotionCache.getInstance().invalidate(this.context,
					this.promotion.getKeyValue());
		}

		final PromotionPresentTask task = new PromotionPresentTask(this.promotion,
				this.timestamp, this.seenIds);

		NetworkQueue.getInstance().enqueue(task);
	}
}
