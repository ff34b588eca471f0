/*
 * Static helpers for views and device checks. They cover view ids, colours, backgrounds, layout
 * listeners, touch slop, tablet detection, dp scaling and opening a store page or app. Several
 * pick between an older and a newer platform call based on SDK_INT. openAppStore relies on
 * canOpenStore to decide whether a data URI or the app's launch intent replaces the default store
 * intent.
 */
package com.quaderia.sdk.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.atomic.AtomicInteger;

public final class ViewUtils {
    private static final AtomicInteger viewIdCounter;

    static {
        // The fallback counter starts at 1, so the first id it hands out on old platforms is 1.
        viewIdCounter = new AtomicInteger(1);
    }

    public static int generateViewId() {
        int generateViewId;
        if (Build.VERSION.SDK_INT >= 17) {
            generateViewId = View.generateViewId();
        }
        else {
            // Fallback for older platforms: ids wrap around within 1..0xFFFFFF
            int value;
            // The compare-and-set loop retries when another thread changed the counter in between.
            // It returns the value from before the increment, and 0xFFFFFF is followed by 1.
            do {
                generateViewId = ViewUtils.viewIdCounter.get();
                value = generateViewId + 1;
                if (value > 16777215) {
                    value = 1;
                }
            } while (!ViewUtils.viewIdCounter.compareAndSet(generateViewId, value));
        }
        return generateViewId;
    }

    /**
     * Scales the HSV value by factor; 0.8 gives 20% darker. Alpha is dropped and the result is opaque.
     */
    public static int darkenColor(final int color, final float factor) {
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= factor;
        return Color.HSVToColor(hsv);
    }

    /**
     * Uses the top edge of the window's visible display frame as the status bar height.
     */
    public static int getStatusBarHeight(final Activity activity) {
        final Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    /**
     * cornerRadii follows GradientDrawable's layout of eight values, an x and y radius for each
     * corner.
     */
    public static GradientDrawable createRoundedDrawable(final int color, final float[] cornerRadii) {
        final GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadii(cornerRadii);
        return gradientDrawable;
    }

    /**
     * Falls back to the store page for packageName. If canOpenStore holds, a data URI that some activity
     * handles wins, else the app's launch intent. No data and a null packageName returns without launching.
     */
    public static void openAppStore(final Context context, final String packageName, final String data) {
        // The store intent is the default, and it stays when canOpenStore is false or neither
        // alternative applies.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("market://details?id=" + packageName));
        if (canOpenStore(context, packageName, data)) {
            final Intent dataIntent = new Intent("android.intent.action.VIEW", data == null ? null : Uri.parse(data));
            // The data URI wins only when it is non-null and some activity resolves it.
            if (data != null && context.getPackageManager().resolveActivity(dataIntent, 0) != null) {
                intent = dataIntent;
            }
            else {
                if (packageName == null) {
                    return;
                }
                final Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (launchIntentForPackage != null) {
                    intent = launchIntentForPackage;
                }
            }
        }
        // Starts the activity only when something resolves the chosen intent, so an unhandled
        // intent is dropped rather than launched.
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            context.startActivity(intent);
        }
    }

    public static void setBackground(final View view, final Drawable d) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(d);
        }
        else {
            view.setBackgroundDrawable(d);
        }
    }

    public static void removeLayoutListener(final View view, final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        }
    }

    /**
     * True when both differences are at most slop, inclusive: (10, 13, 0, 3, 3) is true, (10, 14, 0,
     * 3, 3) false.
     */
    public static boolean isWithinTolerance(final float downX, final float upX, final float downY, final float upY, final int slop) {
        final float dx = Math.abs(downX - upX);
        final float dy = Math.abs(downY - upY);
        // A NaN difference makes the comparison false, so it counts as within tolerance.
        return !(dx > slop) && !(dy > slop);
    }

    public static boolean isTablet(final Context context) {
        boolean b = false;
        DeviceInfo.getInstance();
        int smallestScreenWidthDp = 0;
        // smallestScreenWidthDp exists only from API 13. A value of 0 means unknown and sends the
        // code to the pixel-based fallback.
        if (Build.VERSION.SDK_INT >= 13) {
            smallestScreenWidthDp = context.getResources().getConfiguration().smallestScreenWidthDp;
        }
        int n = 0;
        if ((n = smallestScreenWidthDp) == 0) {
            // Derive the smallest width in dp from the screen size
            final DeviceInfo.ScreenSize screenSize = DeviceInfo.getScreenSize(context);
            // A 1200x1920 px screen at density 2.0 gives min 1200 / 2.0 = 600 dp, which makes it a
            // tablet.
            n = (int)(Math.min(screenSize.width, screenSize.height) / context.getResources().getDisplayMetrics().density);
        }
        // Tablets start at a smallest width of 480 dp, inclusive.
        if (n >= 480) {
            b = true;
        }
        return b;
    }

    public static int scale(final int value, final float density) {
        // The cast truncates: 10 at 1.5 gives 15, and 3 at 1.5 gives 4, since 4.5 is cut down.
        return (int)(value * density);
    }

    /**
     * True when data is a non-empty URI some activity handles, or failing that, when packageName has a
     * launch intent.
     */
    public static boolean canOpenStore(final Context context, final String packageName, final String data) {
        boolean b = true;
        final PackageManager packageManager = context.getPackageManager();
        if (data != null && data.length() > 0) {
            final Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(data));
            // MATCH_DEFAULT_ONLY counts only activities that accept the default category.
            if (packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                return b;
            }
        }
        // Reached when data is empty or unhandled, and the result then depends only on the
        // package's launch intent.
        if (packageManager.getLaunchIntentForPackage(packageName) == null) {
            b = false;
        }
        return b;
    }
}
