/*
 * Runnable that wraps an interstitial promotion and its event time in a PromotionClickTask and
 * hands it to the shared NetworkQueue singleton for sending.
 */
package com.quaderia.sdk.internal.promo;

import com.quaderia.sdk.internal.network.NetworkQueue;
import com.quaderia.sdk.internal.network.tasks.PromotionClickTask;
import com.quaderia.sdk.internal.promo.model.InterstitialPromotion;

public final class InterstitialEventTask implements Runnable
{
	final InterstitialPromotion promotion;
	/**
	 * Captured when the task is created, not when it runs, so a delay in running it does not shift
	 * the reported time.
	 */
	final long timestamp;
	final PromotionLoader owner;

	public InterstitialEventTask(final PromotionLoader owner, final InterstitialPromotion promotion, final long timestamp)
	{
		this.owner = owner;
		this.promotion = promotion;
		this.timestamp = timestamp;
	}

	@Override
	public final void run()
	{
		final PromotionClickTask task = new PromotionClickTask(this.promotion, this.timestamp);
		NetworkQueue.getInstance().enqueue(task);
	}
}
