/*
 * Calls Play Services' AdvertisingIdClient through reflection and turns every failure into a
 * fallback value instead of an exception. Each public call repeats the class lookup and, except
 * isAvailable, the getAdvertisingIdInfo call. Nothing is cached between calls.
 */
package com.quaderia.sdk.internal.utils.ads;

import android.content.Context;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads the advertising id through Play Services, looked up by reflection so there is no
 * compile-time dependency on it.
 */
public final class AdvertisingInfo {

    /**
     * Never null: "ADVERTISING_ID_IO_ERROR" or "ADVERTISING_ID_NOT_AVAILABLE" when there is no id.
     */
    public static String getAdvertisingId(final Context context) {
        try {
            final Object info = getInfo(context);
            // getId is also looked up and invoked by reflection on whatever Info object came back,
            // so a missing method ends in the generic catch below.
            final String id = (String) info.getClass().getMethod("getId").invoke(info);
            return id != null ? id : "ADVERTISING_ID_NOT_AVAILABLE";
        } catch (InvocationTargetException e) {
            // Reflection wraps anything the invoked method throws, so the cause is checked here:
            // only an IOException gives the IO error value.
            return e.getCause() instanceof IOException ? "ADVERTISING_ID_IO_ERROR" : "ADVERTISING_ID_NOT_AVAILABLE";
        } catch (Exception e) {
            return "ADVERTISING_ID_NOT_AVAILABLE";
        }
    }

    public static boolean isLimitAdTrackingEnabled(final Context context) {
        try {
            final Object info = getInfo(context);
            // A null result fails to unbox, so it lands in the catch and gives false.
            return (Boolean) info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The context is not used; only the class and method lookup is tried, and Play Services itself
     * is never called.
     */
    public static boolean isAvailable(final Context context) {
        try {
            getClientMethod();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static Method getClientMethod() throws Exception {
        return Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                .getMethod("getAdvertisingIdInfo", new Class[]{Context.class});
    }

    private static Object getInfo(final Context context) throws Exception {
        // The target is null because getAdvertisingIdInfo is static.
        return getClientMethod().invoke(null, context);
    }
}
