/*
 * Process-wide holder of device facts plus a screen-size reader. The single instance is created
 * eagerly and its public fields are filled in by other code; getScreenSize reads the display
 * metrics afresh on each call.
 */
package com.quaderia.sdk.internal.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Device facts worked out once per process. A null field has not been computed yet.
 */
public final class DeviceInfo {
    private static final DeviceInfo instance = new DeviceInfo();
    /**
     * Always uses a dot separator and one to three decimals: 1.5 gives "1.5", 2 gives "2.0", and
     * 1.33333 gives "1.333".
     */
    static final DecimalFormat densityFormat = new DecimalFormat("0.0##", new DecimalFormatSymbols(Locale.ENGLISH));
    public String macAddress;
    public String hashedDeviceId;
    public Boolean rooted;
    public String deviceString;

    public static DeviceInfo getInstance() {
        return DeviceInfo.instance;
    }

    /**
     * A new object on each call, in pixels.
     */
    public static ScreenSize getScreenSize(final Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final ScreenSize screenSize = new ScreenSize();
        screenSize.width = metrics.widthPixels;
        screenSize.height = metrics.heightPixels;
        return screenSize;
    }

    public static final class ScreenSize {
        public int width;
        public int height;
    }
}
