package com.quaderia.sdk.internal.views.recommended_apps;

import android.os.Parcel;

/**
 * Creator for the pager's SavedState. One method reads a state from a parcel using the class
 * loader, and the other allocates a typed array.
 */
final class SavedStateCreator implements com.quaderia.sdk.dependencies.v4.b.b {
    @Override
    public final Object a(Parcel parcel, ClassLoader classLoader) {
        return new RecommendedAppsViewPager.SavedState(parcel, classLoader);
    }

    @Override
    public final Object[] a(int size) {
        return new RecommendedAppsViewPager.SavedState[size];
    }
}
