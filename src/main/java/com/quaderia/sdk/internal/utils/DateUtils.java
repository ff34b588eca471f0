/*
 * Builds a Date at midnight, in the default time zone, for a month and day of this year.
 */
package com.quaderia.sdk.internal.utils;

import java.util.Calendar;
import java.util.Date;

public final class DateUtils {
    /**
     * Midnight of the given day in the current year; month counts from 0 as in Calendar.
     */
    public static Date dateOf(final int month, final int day) {
        final Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so an out-of-range day rolls over: month 1, day 30 gives
        // March 2, or March 1 in a leap year.
        calendar.set(calendar.get(Calendar.YEAR), month, day, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
