package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

/**
 * A plain stand-in for Google Play Services' AdvertisingIdClient, for the tests and the example
 * only (never part of the library). It has just the members the SDK reaches by reflection and
 * always answers the same advertising id, with ad tracking not limited.
 */
public final class AdvertisingIdClient {

	public static Info getAdvertisingIdInfo(Context context) throws IOException {
		// Ignores the context and answers on any thread; Play Services' version refuses the main
		// thread.
		return new Info("00000000-0000-0000-0000-000000000001", false);
	}

	public static final class Info {
		private final String id;
		private final boolean limitAdTracking;

		public Info(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
	}
}
