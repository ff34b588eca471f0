/*
 * Tests that failed, invalid and cancelled promotion opens start no screen. host() starts a
 * BackendServer over a temp directory holding the example grid and a "broken" promotion, so that
 * "nothing" and "broken" both fail and "bad id!" is never requested. The cancel test reads
 * PromotionLoader's private requests map by reflection and holds the event bus lock, so
 * refreshPromotions can cancel the grid load before it is sent.
 */
package com.quaderia.sdk.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.quaderia.sdk.internal.promo.PromotionLoader;
import com.quaderia.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OpenFailureTest {

	@Test
	public void failedLoadsAreReportedAndAnInvalidIdIsIgnored() throws Exception {
		Activity host = host();
		SdkManager.openPromotion(host, "nothing");
		SdkManager.openPromotion(host, "broken");
		SdkManager.openPromotion(host, "bad id!");
		Sdk.waitFor(() -> Sdk.called("failed nothing") && Sdk.called("failed broken"));
		Sdk.settle(300);
		// Checked on the query string: no load for the invalid id was sent.
		assertTrue(Sdk.requests("/load_promotion").stream().noneMatch(r -> r.query.contains("bad")));
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void aCancelledOpenIsReportedAndADeclinedOneShowsNothing() throws Exception {
		Activity host = host();
		// requests is private, so it is read by reflection to see when the grid load has been
		// registered.
		Field requests = PromotionLoader.class.getDeclaredField("requests");
		requests.setAccessible(true);
		// Holding the session keeps the load from being sent until refreshPromotions has cancelled it.
		synchronized (SdkManager.getEventBus()) {
			SdkManager.openPromotion(host, "grid");
			// refreshPromotions is called only once loadpromotion_grid is in the map, so there is
			// a pending load to cancel.
			Sdk.waitFor(() -> ((Map) requests.get(SdkManager.getPromoManager())).containsKey("loadpromotion_grid"));
			SdkManager.refreshPromotions();
		}
		Sdk.waitFor(() -> Sdk.called("cancelled grid"));
		Sdk.settle(300);
		// The cancelled open never asked the listener to present.
		assertFalse(Sdk.called("present grid"));

		// The cancelled load does not hold up the next one of its key, which the listener declines.
		Sdk.present = false;
		try {
			SdkManager.openPromotion(host, "grid");
			Sdk.waitFor(() -> Sdk.called("present grid"));
			Sdk.settle(300);
			assertNull(shadowOf(host).getNextStartedActivity());
		} finally {
			Sdk.present = true;
		}
	}

	/** The stand-in serves the example's grid and, under "broken", a promotion of a type the SDK lacks. */
	static Activity host() throws Exception {
		// Only the first host() starts a backend. Sdk.prepare then finds it set and keeps it
		// instead of starting its own over example/data.
		if (Sdk.backend == null) {
			File data = Files.createTempDirectory("promotions").toFile();
			Files.copy(new File("example/data/grid.json").toPath(), new File(data, "grid.json").toPath());
			Files.write(new File(data, "broken.json").toPath(), "{\"header\": {\"promotionType\": \"video\"}}".getBytes());
			Sdk.backend = BackendServer.start(0, data);
		}
		return Sdk.start();
	}
}
