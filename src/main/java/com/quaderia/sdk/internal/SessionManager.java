/*
 * Supplies the current session, creating or resuming one through SharedPreferences and announcing
 * it to the backend when needed. getSession reuses the in-memory session until it has gone more
 * than 120 seconds without a call, unless keepAlive is set; after that, loadSession resumes the
 * stored id if the stored timestamp is recent or generates a new one. On a new session, when
 * AppState has no install id, or when the advertising id changed, it gathers device identifiers,
 * queues an AppStartTask and blocks for its result, keeping the returned id in AppState and
 * preferences. Both session methods are synchronized on the manager.
 */
package com.quaderia.sdk.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.quaderia.sdk.internal.network.NetworkQueue;
import com.quaderia.sdk.internal.network.tasks.AppStartTask;
import com.quaderia.sdk.internal.utils.AppState;
import com.quaderia.sdk.internal.utils.DateUtils;
import com.quaderia.sdk.internal.utils.DeviceInfo;
import com.quaderia.sdk.internal.utils.RootDetector;
import com.quaderia.sdk.internal.utils.SdkUtils;
import com.quaderia.sdk.internal.utils.ads.AdvertisingInfo;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Random;

public final class SessionManager {
    private static final Random random = new Random();
    /**
     * When true, an expired in-memory session keeps being reused and only its timestamp is
     * refreshed.
     */
    public boolean keepAlive = false;
    private Session session;

    private synchronized Session loadSession() {
        Session retSession;
        session = null;
        SharedPreferences userPrefs = SdkManager.appContext.getSharedPreferences("quaderia.sdk.preferences", 0);
        long lastSessionTimestamp = userPrefs.getLong("lsts", 0);
        String lastSessionId = userPrefs.getString("lsid", null);
        long currentTimestamp = System.currentTimeMillis();

        SharedPreferences.Editor userPrefsEditor = userPrefs.edit();
        // The timestamp is rewritten on both branches, so resuming a session also extends its
        // stored window.
        userPrefsEditor.putLong("lsts", currentTimestamp);
        // Example: stored 1000000 and now 1119000 differ by 119000 ms, so the old id is resumed;
        // now 1121000 gives 121000 ms and a new id. Math.abs makes a clock set back by over two
        // minutes also start a new session.
        if ((lastSessionId == null || lastSessionTimestamp == 0)
                || (Math.abs(currentTimestamp - lastSessionTimestamp) > 120000L)) {
            String.format("Previous session time %d expired, starting new session...",
                    new Object[]{lastSessionTimestamp});
            String sessionId = generateSessionId();
            retSession = new Session(sessionId, true);
            userPrefsEditor.putString("lsid", retSession.sessionId);
        } else {
            retSession = new Session(lastSessionId, false);
        }
        userPrefsEditor.commit();
        return retSession;
    }

    private static String generateSessionId() {
        // 16 bytes: the first 8 come from the MD5 of the current millisecond timestamp, the last 8
        // are random.
        ByteBuffer buf = ByteBuffer.allocate(16);
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            long timeStamp = System.currentTimeMillis();
            buf.putLong(timeStamp);
            digest.update(buf.array(), 0, 8);
            // Rewinding makes the digest overwrite the timestamp bytes; only 8 of MD5's 16 digest
            // bytes are written, leaving the position at 8 for the random half.
            buf.rewind();
            buf.put(digest.digest(), 0, 8);
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the first half is random as well.
            buf.put(randomBytes());
        }
        buf.put(randomBytes());

        return SdkUtils.encode(buf.array());
    }

    private static byte[] randomBytes() {
        byte[] randomBytes = new byte[8];
        random.nextBytes(randomBytes);
        return randomBytes;
    }

    public final synchronized Session getSession() {
        boolean rooted;
        long now = System.currentTimeMillis();
        // Expiry counts from lastUpdated, which the final branch refreshes on every call, so a
        // session only expires after more than 120 seconds without a call.
        if (session == null || (session.getExpiryTime() < now && !keepAlive)) {
            session = loadSession();
            Session activeSession = session;
            String adInfo = AdvertisingInfo.getAdvertisingId(SdkManager.appContext);
            boolean isLimitAdTrackingEnabled = AdvertisingInfo.isLimitAdTrackingEnabled(SdkManager.appContext);
            // Either marker string means no usable id; it is stored as a null id with ad tracking
            // not limited.
            if (adInfo.equals("ADVERTISING_ID_IO_ERROR") || adInfo.equals("ADVERTISING_ID_NOT_AVAILABLE")) {
                activeSession.setAdvertisingInfo(null, false);
            } else {
                activeSession.setAdvertisingInfo(adInfo, isLimitAdTrackingEnabled);
            }

            String latestAdId = session.advertisingId;
            String previousAdId = SdkManager.appContext
                    .getSharedPreferences("quaderia.sdk.preferences", 0).getString("idfa", null);
            boolean idChanged = false;
            // idChanged is true only when a non-empty current id exists and nothing was stored or
            // the stored value differs; an empty current id never overwrites the stored one.
            if (!(TextUtils.isEmpty(latestAdId) || (!TextUtils.isEmpty(previousAdId) && latestAdId.equals(previousAdId)))) {
                idChanged = true;
            }
            if (idChanged) {
                String newIdfa = session.advertisingId;
                SharedPreferences.Editor userPrefsEditor = SdkManager.appContext
                        .getSharedPreferences("quaderia.sdk.preferences", 0).edit();
                userPrefsEditor.putString("idfa", newIdfa);
                userPrefsEditor.commit();
            }

            Session session = this.session;
            // A resumed session that already has an install id and no id change skips the backend
            // call and stops the network queue instead.
            if (session.newSession || AppState.getInstance().idid == null || idChanged) {
                String imei = null;
                String mac = null;

                Date checkDate = new Date(System.currentTimeMillis());
                Date lastCheckDate = DateUtils.dateOf(7, 1);
                Date nextCheckDate = DateUtils.dateOf(0, 31);

                // Device identifiers are gathered only when the advertising id service is
                // unavailable or now lies between the two DateUtils dates; otherwise imei and mac
                // stay null.
                if (!AdvertisingInfo.isAvailable(SdkManager.appContext)
                        || checkDate.after(nextCheckDate) && checkDate.before(lastCheckDate)) {
                    DeviceInfo deviceInfo2 = DeviceInfo.getInstance();
                    Context context = SdkManager.appContext;
                    // An empty string records that the lookup ran without a result, so later calls
                    // skip it, and the check below then leaves mac null.
                    if (deviceInfo2.macAddress == null) {
                        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") == PackageManager.PERMISSION_GRANTED) {
                            WifiManager manager = (WifiManager) context.getSystemService("wifi");
                            if (manager != null) {
                                WifiInfo wifiInfo = manager.getConnectionInfo();
                                if (wifiInfo != null) {
                                    deviceInfo2.macAddress = wifiInfo.getMacAddress();
                                } else {
                                    deviceInfo2.macAddress = "";
                                }
                            } else {
                                deviceInfo2.macAddress = "";
                            }
                        } else {
                            deviceInfo2.macAddress = "";
                        }
                    }

                    if (deviceInfo2.macAddress != null && deviceInfo2.macAddress.trim().length() != 0) {
                        mac = deviceInfo2.macAddress;
                    }

                    DeviceInfo deviceInfo = DeviceInfo.getInstance();
                    Context context2 = SdkManager.appContext;
                    // The hash of the Android id joined with the build serial is computed once and
                    // cached on the shared DeviceInfo.
                    if (deviceInfo.hashedDeviceId == null) {
                        deviceInfo.hashedDeviceId = SdkUtils.hash(
                                Settings.Secure.getString(context2.getContentResolver(), "android_id") + Build.SERIAL);
                    }
                    imei = deviceInfo.hashedDeviceId;
                }

                session = this.session;

                // Root state is worked out once and cached on the device info
                DeviceInfo rootInfo = DeviceInfo.getInstance();
                if (rootInfo.rooted == null) {
                    String buildTags = Build.TAGS;
                    // Test-keys build tags or RootDetector indicators decide without running a
                    // command; otherwise a non-null result from the su check counts as rooted.
                    if ((buildTags != null && buildTags.contains("test-keys")) || RootDetector.hasRootIndicators()) {
                        rooted = true;
                    } else {
                        new RootDetector.Shell();
                        rooted = RootDetector.Shell.execute(RootDetector.Shell.Command.check_su_binary) != null;
                    }
                    rootInfo.rooted = rooted;
                }

                AppStartTask appStartTask = new AppStartTask(session.advertisingId, session.limitAdTracking,
                        imei, mac, session.sessionId, rootInfo.rooted);

                NetworkQueue.getInstance().enqueue(appStartTask);
                // Blocks the caller, still holding this manager's lock, until the network task
                // yields its result.
                String idid = (String) appStartTask.awaitResult();

                if (idid == null) {
                    idid = null;
                } else if (idid.trim().length() > 0 && !idid.equals(AppState.getInstance().idid)) {
                    SdkManager.appContext.getSharedPreferences("quaderia.sdk.preferences", 0).edit()
                            .putString("idid", idid).commit();
                }

                if (idid != null) {
                    AppState.getInstance().idid = idid;
                }
            } else {
                NetworkQueue.getInstance().stop();
            }
        } else {
            // An unexpired or kept-alive session slides its window forward, both in memory and
            // under the same preference key loadSession reads.
            session.lastUpdated = System.currentTimeMillis();
            SdkManager.appContext.getSharedPreferences("quaderia.sdk.preferences", 0).edit()
                    .putLong("lsts", session.lastUpdated).commit();
        }

        return session;
    }
}
