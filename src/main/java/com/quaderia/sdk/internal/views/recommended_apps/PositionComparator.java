/*
 * Sorts PageInfo items by ascending position through subtraction; positions 2 and 5 give -3, so 2
 * comes first.
 */
package com.quaderia.sdk.internal.views.recommended_apps;

import java.util.Comparator;

final class PositionComparator implements Comparator {
    @Override
    public final int compare(Object lhs, Object rhs) {
        return ((RecommendedAppsViewPager.PageInfo) lhs).position
                - ((RecommendedAppsViewPager.PageInfo) rhs).position;
    }
}
