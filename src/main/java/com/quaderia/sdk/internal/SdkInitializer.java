/*
 * Runnable that checks the app's prerequisites and then announces on the bus whether a session
 * could be obtained. It probes by reflection for the Play Services advertising-id client, then
 * checks the INTERNET permission; failing either posts SdkInitializationFailedEvent, which
 * PromotionListenerDispatcher relays to listeners. Whatever that outcome, it then asks the
 * SessionManager for a session and posts SessionReadyEvent or SessionUnavailableEvent.
 */
package com.quaderia.sdk.internal;

import android.content.Context;
import android.content.pm.PackageManager;

import com.quaderia.sdk.SDKNotInitializedException;
import com.quaderia.sdk.internal.messages.SdkEvents;

public final class SdkInitializer implements Runnable {
    private final Context appContext;
    private SessionManager sessionManager;

    public SdkInitializer(Context appContext, SessionManager sessionManager) {
        // Keeps the application context rather than the one passed in, so a passed activity is not
        // retained.
        this.appContext = appContext.getApplicationContext();
        this.sessionManager = sessionManager;
        EventBusHolder.getBus().register(this);
    }

    private static boolean isGoogleAdsAvailable() {
        try {
            // Reflection avoids a compile-time dependency; a missing class and a missing method
            // both count as unavailable.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                    .getMethod("getAdvertisingIdInfo", new Class[]{Context.class});
            return true;
        } catch (ClassNotFoundException ignored) {
        } catch (NoSuchMethodException e) {
        }
        return false;
    }

    @Override
    public final void run() {
        try {
            if (!isGoogleAdsAvailable()) {
                throw new SDKNotInitializedException(
                        "Application does not have Google Play Services 4.0.30 or newer integrated. You MUST integrate Google Play Services 4.0.30 or newer for Xplode SDK to work correctly!");
            }

            if (appContext.checkCallingOrSelfPermission("android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED) {
                throw new SDKNotInitializedException(
                        "Application does not have android.permission.INTERNET permission. You must add <uses-permission android:name=\"android.permission.INTERNET\" /> to your AndroidManifest.xml!");
            }
        } catch (SDKNotInitializedException e2) {
            EventBusHolder.getBus().post(new SdkEvents.SdkInitializationFailedEvent());
        }

        Session session = sessionManager.getSession();
        if (session == null) {
            EventBusHolder.getBus().post(new SdkEvents.SessionUnavailableEvent());
        } else {
            EventBusHolder.getBus().post(new SdkEvents.SessionReadyEvent(session));
        }
    }
}
