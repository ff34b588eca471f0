/*
 * Holds the context for recommended apps views together with the screen density read from it once
 * at construction; promotion stays null until assigned.
 */
package com.quaderia.sdk.internal.recommendedapps;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;

public final class RecommendedAppsConfig {
	public final float density;
	public final Context context;
	public RecommendedAppsPromotion promotion;

	public RecommendedAppsConfig(Context context) {
		this.context = context;
		Resources resources = this.context.getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		density = displayMetrics.density;
	}

}
