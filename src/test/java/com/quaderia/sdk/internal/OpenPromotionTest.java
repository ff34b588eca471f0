/*
 * Follows one openPromotion through to the PromotionActivity. The listener hears present, and the
 * started Intent carries the host's dock key and the grid promotion. A second open while the
 * screen shows is cached but not started. Closing the screen must report closed, send a
 * /promo_present naming the grid, and clear promotionShowing.
 */
package com.quaderia.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.ui.dock.PromotionDockManager;
import com.quaderia.sdk.promotion.PromotionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OpenPromotionTest {

	@Test
	public void openShowsTheScreenTracksItAndDropsAnotherOpenMeanwhile() throws Exception {
		Activity host = Sdk.start();
		SdkManager.openPromotion(host, "grid");
		Intent intent = Sdk.started(host);
		assertTrue(Sdk.called("present grid"));
		assertEquals(PromotionDockManager.getDockKey(host), intent.getStringExtra("c_activity"));
		assertEquals("grid", ((GridPromotion) intent.getParcelableExtra("p")).getKey());
		// Building the activity from the Intent puts the grid screen up. While it is up, the next
		// open must not start another screen.
		ActivityController<PromotionActivity> screen = Robolectric.buildActivity(PromotionActivity.class, intent).setup().visible();

		// While the grid shows, another open is loaded and cached but neither asked for nor shown.
		SdkManager.openPromotion(host, "interstitial");
		Sdk.waitFor(() -> SdkManager.isPromotionCached("interstitial"));
		Sdk.settle(300);
		assertNull(shadowOf(host).getNextStartedActivity());
		assertFalse(Sdk.called("present interstitial"));

		// Both finish and the lifecycle down to destroy are run, as they would be for a screen
		// that closes.
		screen.get().finish();
		screen.pause().stop().destroy();
		Sdk.waitFor(() -> Sdk.called("closed grid") && !Sdk.requests("/promo_present").isEmpty());
		// The body is JSON text, and the check looks for the breakpoint field set to grid.
		assertTrue(Sdk.requests("/promo_present").get(0).body.contains("\"breakpoint\":\"grid\""));
		assertFalse(SdkManager.getInstance().promotionShowing);
	}
}
