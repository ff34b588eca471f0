/*
 * Checks that showPromotion only prefetches: the interstitial is cached, no screen is started and
 * no present callback fires. A later openPromotion starts the screen with the cached promotion and
 * calls present. The backend has seen a single /load_promotion, so the open was served from the
 * cache.
 */
package com.quaderia.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.quaderia.sdk.internal.promo.model.Promotion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefetchTest {

	@Test
	public void prefetchCachesWithoutShowingAndOpenServesTheCache() throws Exception {
		Activity host = Sdk.start();
		SdkManager.showPromotion(host, "interstitial");
		Sdk.waitFor(() -> SdkManager.isPromotionCached("interstitial"));
		Sdk.settle(300);
		assertNull(shadowOf(host).getNextStartedActivity());
		assertFalse(Sdk.called("present interstitial"));

		SdkManager.openPromotion(host, "interstitial");
		Promotion shown = Sdk.started(host).getParcelableExtra("p");
		assertEquals("interstitial", shown.getKey());
		assertTrue(Sdk.called("present interstitial"));
		assertEquals(1, Sdk.requests("/load_promotion").size());
	}
}
