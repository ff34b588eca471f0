/*
 * Parcel creator callbacks for the pager's SavedState: one rebuilds a state from a parcel with the
 * given class loader, the other allocates a typed array of the requested size.
 */
package com.quaderia.sdk.internal.views.recommended_apps;

import android.os.Parcel;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

final class SavedStateCreator implements ParcelableCompatCreatorCallbacks {
    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        return new RecommendedAppsViewPager.SavedState(parcel, classLoader);
    }

    @Override
    public final Object[] newArray(int size) {
        return new RecommendedAppsViewPager.SavedState[size];
    }
}
