/*
 * Rebuilds InterstitialPromotion.Properties objects from a Parcel and allocates typed Properties
 * arrays for Android's Parcelable machinery.
 */
package com.quaderia.sdk.internal.promo.model;

import android.os.Parcel;
import android.os.Parcelable;

final class InterstitialPropertiesCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return new InterstitialPromotion.Properties(source, (byte) 0);
	}

	@Override
	public Object[] newArray(int size) {
		return new InterstitialPromotion.Properties[size];
	}

}
