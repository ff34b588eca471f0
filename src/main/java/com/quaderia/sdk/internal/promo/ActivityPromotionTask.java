/*
 * Runnable that shows a promotion later, holding the activity only weakly so it does not keep the
 * activity alive. If the reference has cleared by the time it runs, nothing is shown.
 */
package com.quaderia.sdk.internal.promo;

import android.app.Activity;

import com.quaderia.sdk.internal.promo.model.Promotion;

import java.lang.ref.WeakReference;

public final class ActivityPromotionTask implements Runnable
{
	final WeakReference activityRef;
	final Promotion promotion;
	final PromotionLoader owner;

	public ActivityPromotionTask(final PromotionLoader loader, final WeakReference activityRef,
			final Promotion promotion)
	{
		this.owner = loader;
		this.activityRef = activityRef;
		this.promotion = promotion;
	}

	@Override
	public final void run()
	{
		final Activity activity = (Activity) activityRef.get();
		if (activity != null)
		{
			owner.showPromotionNow(activity, promotion);
		}
	}
}
