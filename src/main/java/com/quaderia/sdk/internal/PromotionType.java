/*
 * Promotion kinds, each paired with a lowercase string; fromValue maps a string back without
 * regard to case.
 */
package com.quaderia.sdk.internal;

public enum PromotionType {
    INTERSTITIAL("interstitial"),
    GRID("grid"),
    RECOMMENDED_APPS("recommended");

    public String value;

    PromotionType(String str) {
        this.value = str;
    }

    /**
     * Returns null when nothing matches, and a null argument throws NullPointerException; for
     * example "Grid" gives GRID.
     */
    public static PromotionType fromValue(String str) {
        if (str.equalsIgnoreCase(GRID.value)) {
            return GRID;
        }
        if (str.equalsIgnoreCase(INTERSTITIAL.value)) {
            return INTERSTITIAL;
        }
        if (str.equalsIgnoreCase(RECOMMENDED_APPS.value)) {
            return RECOMMENDED_APPS;
        }
        return null;
    }
}
