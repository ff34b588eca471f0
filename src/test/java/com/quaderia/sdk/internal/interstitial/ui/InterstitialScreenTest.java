/*
 * Drives the interstitial promotion screen under Robolectric. Each test opens PromotionActivity
 * from the Intent SdkManager starts for the "interstitial" placement and finds views either by
 * fixed ids (100 the close mark, 800 the action button, 700 its parent in landscape) or by their
 * position under the content view. Nothing draws the window, so run moves the main looper's clock
 * in 50 ms slices and calls computeScroll after each one, letting the pager's smooth scrolls
 * finish. The last test builds an InterstitialPromotion straight from JSON to check the parser's
 * defaults.
 */
package com.quaderia.sdk.internal.interstitial.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaderia.sdk.internal.Sdk;
import com.quaderia.sdk.internal.SdkManager;
import com.quaderia.sdk.internal.promo.model.InterstitialPromotion;
import com.quaderia.sdk.internal.promo.model.PromotionContent;
import com.quaderia.sdk.internal.views.XplodeViewPager;
import com.quaderia.sdk.promotion.PromotionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialScreenTest {

	@Test
	public void screenFromTheSdkIntentAdvancesHoldsCloseClicksAndCloses() throws Exception {
		PromotionActivity screen = open(sdkIntent());
		XplodeViewPager pager = pager(screen);
		TextView close = screen.findViewById(100);
		assertEquals(3, pager.getAdapter().getCount());
		// The gallery moves on by itself; scrolled keeps calling computeScroll until the move to
		// page 1 has finished.
		Sdk.waitFor(() -> scrolled(pager) == 1);
		// The blurred strip behind the header moves with the pager.
		View strip = ((ViewGroup) ((ViewGroup) pager.getParent()).getChildAt(1)).getChildAt(0);
		assertTrue(strip.getBackground() instanceof BitmapDrawable);
		// The translation mirrors the pager's scroll, so a scrollX of 320 px must give a
		// translationX of -320.
		assertEquals(-pager.getScrollX(), strip.getTranslationX(), 0);

		// closeCountdown is 5000 ms: neither back nor the close mark closes yet.
		assertTrue(close.getText().toString().matches("[1-5]"));
		screen.onBackPressed();
		close.performClick();
		// Both close attempts came before the countdown ended; the settle gives either one time to
		// finish the screen had it been taken.
		Sdk.settle(300);
		assertFalse(screen.isFinishing());

		Uri link = Uri.parse("market://details?id=com.example.sky");
		shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, link), new ResolveInfo());
		screen.findViewById(800).performClick();
		// The click must reach the backend before the started activity is read.
		Sdk.waitFor(() -> Sdk.requests("/promo_click").size() == 1);
		assertEquals(link, shadowOf(screen).getNextStartedActivity().getData());

		// After the countdown the mark shows ×, and from then on back closes the screen.
		Sdk.waitFor(() -> "\u00d7".equals(close.getText().toString()));
		screen.onBackPressed();
		Sdk.waitFor(() -> Sdk.called("closed interstitial"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void galleryBouncesBetweenTheEndsAndASwipePostponesTheNextStep() throws Exception {
		PromotionActivity screen = open(sdkIntent());
		XplodeViewPager pager = pager(screen);
		List<Integer> pages = new ArrayList<Integer>();
		// A first 300 ms before the stepping starts.
		run(pager, 300);
		// Each of the four 3000 ms steps moves one page: with three pages the pager goes 0 to 1,
		// 2, then turns back to 1 and 0.
		for (int step = 0; step < 4; step++) {
			run(pager, 3000);
			pages.add(pager.getCurrentItem());
		}
		assertEquals(Arrays.asList(1, 2, 1, 0), pages);
		// A page change the slide task did not make is the user's: the next step (still backwards)
		// waits two intervals.
		pager.setCurrentItem(1, true);
		// 4500 ms is past one 3000 ms interval but short of two, so the pager stays on 1; 1800 ms
		// more makes 6300 ms, past two intervals, and it steps back to 0.
		run(pager, 4500);
		assertEquals(1, pager.getCurrentItem());
		run(pager, 1800);
		assertEquals(0, pager.getCurrentItem());
		screen.finish();
	}

	@Test
	public void landscapePhoneHasTheButtonInTheHeaderAndABarePromotionStillWorks() throws Exception {
		// The leading + changes only the orientation and keeps the other qualifiers.
		RuntimeEnvironment.setQualifiers("+land");
		PromotionActivity landscape = open(sdkIntent());
		// In landscape the action button sits in the header, whose id is 700.
		assertEquals(700, ((View) landscape.findViewById(800).getParent()).getId());
		landscape.finish();

		RuntimeEnvironment.setQualifiers("+port");
		Intent intent = sdkIntent();
		InterstitialPromotion promotion = intent.getParcelableExtra(PromotionActivity.PARAM_PROMOTION);
		// No screenshots, no button and no countdown: the pager must still run 7000 ms, and back
		// must close at once.
		promotion.getProperties().screenshots.clear();
		promotion.getProperties().actionButtonVisible = false;
		promotion.closeCountdown = 0;
		// The promotion was changed in place; putting it back makes the Intent carry the changed
		// object.
		intent.putExtra(PromotionActivity.PARAM_PROMOTION, (android.os.Parcelable) promotion);
		PromotionActivity bare = open(intent);
		run(pager(bare), 7000);
		assertNull(bare.findViewById(800));
		bare.onBackPressed();
		Sdk.waitFor(bare::isFinishing);
	}

	/** Plain content the parser must take: no "common" block, a price in an extra, a colour name Android lacks. */
	@Test
	public void oddButPlainContentParsesWithItsDefaults() throws Exception {
		// Single quotes are swapped for double ones after the string is built, so the literal
		// needs no escapes.
		String json = ("{'header':{'promotionType':'interstitial','promotionId':7,'formatVersion':1},'extra':{'price':'$1.99'},"
				+ "'presentation':{'portrait':[{'widgetId':'titleBar','text':'Now {price}','color':'bluish'}]}}").replace('\'', '"');
		// Built straight from the JSON with an empty map, so no Intent or backend is involved.
		InterstitialPromotion promotion = new InterstitialPromotion(new PromotionContent(new HashMap(), json, 0), "odd");
		// {price} in the text is filled from extra.price.
		assertEquals("Now $1.99", promotion.getProperties().titleBarText);
		// Android cannot parse the colour name 'bluish', so titleBarColor keeps its default of
		// translucent black.
		assertEquals(Color.parseColor("#7F000000"), promotion.getProperties().titleBarColor);
		// Without a "common" block, closeCountdown stays 0.
		assertEquals(0, promotion.closeCountdown);
	}

	static Intent sdkIntent() throws Exception {
		Activity host = Sdk.start();
		SdkManager.openPromotion(host, "interstitial");
		// Each call starts the SDK and opens the placement again, so every test gets an Intent of
		// its own.
		return Sdk.started(host);
	}

	static PromotionActivity open(Intent intent) {
		return Robolectric.buildActivity(PromotionActivity.class, intent).setup().visible().get();
	}

	static XplodeViewPager pager(Activity screen) {
		// The pager is the first child of the root view the activity set as its content.
		ViewGroup content = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		return (XplodeViewPager) content.getChildAt(0);
	}

	/** Nothing draws the window, so the pager's smooth scroll needs computeScroll calls. */
	static int scrolled(XplodeViewPager pager) {
		pager.computeScroll();
		return pager.getCurrentItem();
	}

	/** Runs the main looper's clock forward, scrolling the pager as drawing would. */
	static void run(XplodeViewPager pager, long millis) {
		// 50 ms slices: 3000 ms is 60 of them, each followed by one computeScroll.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			scrolled(pager);
		}
	}
}
