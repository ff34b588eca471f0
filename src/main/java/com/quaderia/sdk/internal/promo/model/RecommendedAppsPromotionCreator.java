/*
 * Parcelable.Creator for RecommendedAppsPromotion: createFromParcel rebuilds one from the parcel,
 * and newArray returns a typed array of the requested size whose entries are all null.
 */
package com.quaderia.sdk.internal.promo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Lets Parcel rebuild RecommendedAppsPromotion; the byte argument only selects the package-private
 * constructor.
 */
final class RecommendedAppsPromotionCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return new RecommendedAppsPromotion(source, (byte) 0);
	}

	@Override
	public Object[] newArray(int size) {
		return new RecommendedAppsPromotion[size];
	}

}
