/*
 * Rebuilds GridPromotion.GridApp objects from a Parcel and allocates typed GridApp arrays for
 * Android's Parcelable machinery.
 */
package com.quaderia.sdk.internal.promo.model;

import android.os.Parcel;
import android.os.Parcelable;

final class GridAppCreator implements Parcelable.Creator {
	
	@Override
	public Object createFromParcel(Parcel source) {
		return new GridPromotion.GridApp(source, (byte) 0);
	}

	@Override
	public Object[] newArray(int size) {
		return new GridPromotion.GridApp[size];
	}

}
