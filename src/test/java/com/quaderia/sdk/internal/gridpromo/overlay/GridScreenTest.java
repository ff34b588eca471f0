/*
 * Drives the grid promotion screen under Robolectric. Each test builds PromotionActivity from the
 * Intent that SdkManager.openPromotion starts for the "grid" placement. It reads the
 * GridPromotionPresenter out of the activity's private lifecycleHandler field by reflection, then
 * checks the pages, the tile ticks, the bodies sent to "/promo_click" and "/promo_present", and
 * the "closed grid" call. sdkIntent keeps the first Intent in a static field, so all tests share
 * it, and each gets a copy it may change. Request counts are taken before each action, so sent
 * reads the first request that action caused.
 */
package com.quaderia.sdk.internal.gridpromo.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcel;
import android.widget.TextView;

import com.quaderia.sdk.internal.Sdk;
import com.quaderia.sdk.internal.SdkManager;
import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.views.apps.ApplicationItemView;
import com.quaderia.sdk.internal.views.apps.ApplicationsPage;
import com.quaderia.sdk.promotion.PromotionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GridScreenTest {

	@Test
	public void screenFromTheSdkIntentShowsTicksOpensATileAndCloses() throws Exception {
		Uri linkB = Uri.parse("market://details?id=com.example.b");
		// Registered before the screen opens, so the link is already resolvable when the tiles are
		// bound; the other tiles' links are never registered.
		resolve(linkB);
		PromotionActivity screen = open(sdkIntent()).get();
		GridPromotionPresenter presenter = presenter(screen);
		ApplicationsPage first = (ApplicationsPage) presenter.adapter.pageViews.get(0);
		// 320 x 470 dp: three tiles a page, so App D is on the second of two pages.
		assertEquals(2, presenter.adapter.getCount());
		assertEquals(3, first.getChildCount());
		// Child 1 of each ApplicationItemView is taken as its title TextView; the cast fails if
		// that layout changes.
		assertEquals("App A", ((TextView) ((ApplicationItemView) first.getChildAt(0)).getChildAt(1)).getText().toString());
		// Only App B's link opens directly, so only its tile has the tick.
		Sdk.waitFor(() -> tick(first, 1));
		// Checked only once tile 1's tick has appeared, so tiles 0 and 2 had the same time to be
		// marked.
		assertFalse(tick(first, 0) || tick(first, 2));

		// With these counts, sent(path, clicks) returns the first click sent after this point, and
		// the later check can demand exactly one more "closed grid".
		int clicks = Sdk.requests("/promo_click").size(), closed = Collections.frequency(Sdk.calls, "closed grid");
		first.getChildAt(1).performClick();
		// The tile at index 1 reports position 2, so tile positions count from 1, while the
		// featured app in the next test reports position 0.
		assertTrue(sent("/promo_click", clicks).matches(".*\"position\":2,.*\"appId\":\"b-1\",\"tracking\":\"grid-b\".*"));
		assertEquals(linkB, shadowOf(screen).getNextStartedActivity().getData());

		screen.onBackPressed();
		// Back does not finish the screen at once; it finishes only after the "closed grid" call,
		// as the next two lines check.
		assertFalse(screen.isFinishing());
		Sdk.waitFor(() -> Collections.frequency(Sdk.calls, "closed grid") == closed + 1);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void swipeSendsTheNewPagesAppsOnPauseAndRotationKeepsThePage() throws Exception {
		ActivityController<PromotionActivity> screen = open(sdkIntent());
		int presents = Sdk.requests("/promo_present").size();
		// Each pause sends one report of the apps shown: here the three tiles of page 0 plus
		// grid-sky, and after the swipe only grid-d from page 1.
		screen.pause();
		assertTrue(sent("/promo_present", presents).contains("\"trackingList\":[\"grid-a\",\"grid-b\",\"grid-c\",\"grid-sky\"]"));
		screen.resume();
		presenter(screen.get()).views.pager.setCurrentItem(1, true);
		screen.pause();
		assertTrue(sent("/promo_present", presents + 1).contains("\"trackingList\":[\"grid-d\"]"));

		// recreate builds a new activity, so presenter and adapter are read again from
		// screen.get() and never from the old objects.
		screen.resume().recreate();
		Sdk.waitFor(() -> presenter(screen.get()).adapter != null);
		assertEquals(1, presenter(screen.get()).views.pager.getCurrentItem());
		// The recreated screen counts no first page again.
		screen.pause();
		Sdk.settle(300);
		// presents + 2 means this pause added exactly one report to the two before; the settle
		// leaves time for a stray extra one to show.
		assertEquals(presents + 2, Sdk.requests("/promo_present").size());
	}

	@Test
	public void ctaOpensTheFeaturedAppAndABarePromotionsArrowStillDismissesOnce() throws Exception {
		Uri linkSky = Uri.parse("market://details?id=com.example.sky");
		resolve(linkSky);
		PromotionActivity screen = open(sdkIntent()).get();
		int clicks = Sdk.requests("/promo_click").size(), closed = Collections.frequency(Sdk.calls, "closed grid");
		presenter(screen).views.actionButton.performClick();
		assertTrue(sent("/promo_click", clicks).matches(".*\"position\":0,.*\"appId\":\"sky-1\",\"tracking\":\"grid-sky\".*"));
		assertEquals(linkSky, shadowOf(screen).getNextStartedActivity().getData());

		// No button and no footer image, under the dock's banner: the arrow dismisses, a second
		// dismissal does nothing, and the footer shows the bundled logo.
		Intent intent = sdkIntent().putExtra(PromotionActivity.PARAM_HAS_PROMOTION_DOCK, true);
		// Writing the promotion to a Parcel and reading it back gives a separate GridPromotion, so
		// the changes below leave the cached Intent's promotion untouched for other tests.
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(intent.getParcelableExtra(PromotionActivity.PARAM_PROMOTION), 0);
		parcel.setDataPosition(0);
		GridPromotion bare = parcel.readParcelable(GridPromotion.class.getClassLoader());
		bare.getProperties().actionButtonVisible = false;
		bare.getProperties().footerImage = null;
		// The cast picks the Parcelable overload of putExtra.
		PromotionActivity bareScreen = open(intent.putExtra(PromotionActivity.PARAM_PROMOTION, (android.os.Parcelable) bare)).get();
		GridPromotionPresenter presenter = presenter(bareScreen);
		assertNull(presenter.views.actionButton);
		// With the action button gone, primaryStyle.button is the arrow that dismisses the screen.
		presenter.views.primaryStyle.button.performClick();
		// One wait covers both the finish and the bundled logo being set on iconImage.
		Sdk.waitFor(() -> bareScreen.isFinishing() && presenter.views.iconImage.getDrawable() != null);
		bareScreen.onBackPressed();
		// The settle gives a second "closed grid" time to arrive, had the back press caused one.
		Sdk.settle(500);
		assertEquals(closed + 1, Collections.frequency(Sdk.calls, "closed grid"));
	}

	static Intent intent;

	/** The Intent the SDK starts for the grid placement, asked for once: one screen shows at a time. */
	static Intent sdkIntent() throws Exception {
		// Only the first call starts the SDK host and opens the placement; later calls reuse the
		// stored Intent.
		if (intent == null) {
			Activity host = Sdk.start();
			SdkManager.openPromotion(host, "grid");
			intent = Sdk.started(host);
		}
		// A copy, so extras one test puts on it never reach the stored Intent.
		return new Intent(intent);
	}

	/** The screen, once its first layout has built the pager. */
	static ActivityController<PromotionActivity> open(Intent intent) throws Exception {
		ActivityController<PromotionActivity> screen = Robolectric.buildActivity(PromotionActivity.class, intent).setup().visible();
		Sdk.waitFor(() -> presenter(screen.get()).adapter != null);
		return screen;
	}

	static GridPromotionPresenter presenter(Activity screen) throws Exception {
		// The cast fails for a screen showing another promotion type.
		Field field = PromotionActivity.class.getDeclaredField("lifecycleHandler");
		field.setAccessible(true);
		return (GridPromotionPresenter) field.get(screen);
	}

	static void resolve(Uri link) throws Exception {
		// The ResolveInfo goes on the package manager from Sdk.prepare(), so resolving a VIEW
		// Intent for the link finds a handler.
		shadowOf(Sdk.prepare().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, link), new ResolveInfo());
	}

	static boolean tick(ApplicationsPage page, int i) throws Exception {
		// tick is a private boolean of ApplicationItemView, read for the tile at index i.
		Field field = ApplicationItemView.class.getDeclaredField("tick");
		field.setAccessible(true);
		return field.getBoolean(page.getChildAt(i));
	}

	/** The body of the backend's request number i (from 0) to the path, once it has arrived. */
	static String sent(String path, int i) throws Exception {
		// i counts from 0, so size > i means request i has arrived.
		Sdk.waitFor(() -> Sdk.requests(path).size() > i);
		return Sdk.requests(path).get(i).body;
	}
}
