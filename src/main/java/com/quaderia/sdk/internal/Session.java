/*
 * Mutable record of one session: its id, whether it was newly created, advertising data, and the
 * last-activity time that sets a 120-second expiry window.
 */
package com.quaderia.sdk.internal;

public final class Session {
    String advertisingId;
    boolean limitAdTracking;
    boolean newSession;
    public String sessionId;
    long lastUpdated;

    public Session(String sessionId, boolean newSession) {
        this.sessionId = sessionId;
        this.newSession = newSession;
        this.lastUpdated = System.currentTimeMillis();
    }

    public final long getExpiryTime() {
        return this.lastUpdated + 120000L;
    }

    public final void setAdvertisingInfo(String adId, boolean limitAdTracking) {
        this.advertisingId = adId;
        this.limitAdTracking = limitAdTracking;
    }
}
