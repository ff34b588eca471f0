/*
 * Tests the promotion dock end to end in Robolectric. Each test gets a host from host(), which
 * initializes the SDK and removes any dock left under the shared key, then shows a dock through
 * SdkManager and checks the PromotionDock's views, popup window and the Intent a tap starts. The
 * dock is built and shown on the SDK's threads and posted to the main looper, so every check first
 * polls SdkManager's activity states through Sdk.waitFor. touch() and tap() dispatch MotionEvents
 * straight to the popup window's root view.
 */
package com.quaderia.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.quaderia.sdk.internal.ui.dock.PromotionDock;
import com.quaderia.sdk.internal.views.ArrowDrawable;
import com.quaderia.sdk.promotion.PromotionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

// Every host here is an android.app.Activity, so all share one dock key; each test shows its own dock.
@RunWith(RobolectricTestRunner.class)
public class DockTest {

	@Test
	public void dockShowsOpensTheScreenOnATapHidesAndGoes() throws Exception {
		Activity host = host();
		PromotionDock dock = showDock(host, "grid");
		assertEquals("More games", dock.views.label.getText().toString());
		assertEquals(View.VISIBLE, dock.views.root.getVisibility());
		assertTrue(dock.popupWindow.isShowing());
		// A later layout may place the dock again, in a new popup window.
		dock.show(host);
		assertTrue(dock.popupWindow.isShowing());
		// A cached promotion shows first; the refresh that follows records a new shown time.
		Sdk.settle(500);

		// Read before the tap, because the tap must pass exactly this stored value as its
		// p_present extra rather than a newly taken time.
		Object shownAt = SdkManager.getActivityStates().lastShownTimes.get(dockKey(host));
		Intent intent = tap(dock);
		assertEquals(PromotionActivity.class.getName(), intent.getComponent().getClassName());
		// showDock passes true as the last argument of showPromotionDock, which gives a top dock,
		// and the tap reports that with p_top.
		assertTrue(intent.getBooleanExtra("has_p", false) && intent.getBooleanExtra("p_top", false));
		assertEquals(shownAt, intent.getLongExtra("p_present", 0));

		// hideDock only makes the root INVISIBLE and keeps the activity state. removeDock then
		// drops the state and dismisses the popup window.
		SdkManager.hideDock(host, 0);
		Sdk.waitFor(() -> !SdkManager.isPromoShowing(host));
		assertEquals(View.INVISIBLE, dock.views.root.getVisibility());
		assertTrue(SdkManager.hasActivityState(host));
		SdkManager.removeDock(host);
		Sdk.waitFor(() -> !SdkManager.hasActivityState(host));
		assertFalse(dock.popupWindow.isShowing());
	}

	@Test
	public void bottomDockShownAfterItsViewsArePresentedAndBounces() throws Exception {
		Activity host = host();
		SdkManager.showPromotionDock(host, "grid", false);
		// showPromotionDock alone builds and places the dock but does not present it. The root
		// stays INVISIBLE and isPromoShowing stays false until showDock.
		Sdk.waitFor(() -> dock(host) != null && dock(host).popupWindow != null);
		PromotionDock dock = dock(host);
		assertFalse(SdkManager.isPromoShowing(host));
		assertEquals(View.INVISIBLE, dock.views.root.getVisibility());
		// With false as the last argument the dock sits at the bottom: its arrow points down and
		// its window gravity is BOTTOM.
		assertTrue(((ArrowDrawable) dock.views.button.getBackground()).pointingDown);
		WindowManager.LayoutParams window = (WindowManager.LayoutParams) dock.popupWindow.getContentView().getRootView().getLayoutParams();
		assertEquals(Gravity.BOTTOM, window.gravity & Gravity.VERTICAL_GRAVITY_MASK);

		// Counted before showDock, so the wait below expects exactly one new /promo_present, sent
		// when the dock is presented.
		int presents = Sdk.requests("/promo_present").size();
		SdkManager.showDock(host, 0);
		shownDock(host);
		Sdk.waitFor(() -> Sdk.requests("/promo_present").size() == presents + 1);

		// A shown dock bounces: it rises past its place, then settles.
		SdkManager.bounceDock(host);
		// Keeps the most negative translationY over 40 single looper tasks, starting from 0. A
		// rise above the dock's place shows as a value below -5.
		float highest = 0;
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			highest = Math.min(highest, dock.views.root.getTranslationY());
		}
		assertTrue(highest < -5);
		// A bottom dock's tap must carry p_top false. The default of true makes a missing extra
		// fail the check.
		assertFalse(tap(dock).getBooleanExtra("p_top", true));
	}

	@Test
	public void onlyATapOnTheBannerOpensTheScreenAndOtherTouchesReachTheHost() throws Exception {
		Activity host = host();
		// Records the action of each touch that the dock's window passes on to the host's content
		// view.
		final List<Integer> hostTouches = new ArrayList<Integer>();
		View content = new View(host);
		content.setOnTouchListener((view, event) -> hostTouches.add(event.getAction()));
		host.setContentView(content);
		PromotionDock dock = showDock(host, "grid");

		// Below the banner, inside its popup window
		touch(dock, dock.views.root.getBottom() + 10, 0);
		// Both the DOWN and the UP reached the host, so a touch outside the banner is not kept by
		// the dock.
		assertEquals(2, hostTouches.size());
		// A drag along the banner
		touch(dock, dock.views.root.getHeight() / 2, 100);
		Sdk.settle(300);
		// The 100-pixel drag did not count as a tap, so no screen was started.
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void recommendedAppsDockShowsTheUnreadCount() throws Exception {
		Activity host = host();
		PromotionDock dock = showDock(host, "recommended");
		Sdk.waitFor(() -> dock.hasBadge && dock.views.badge.getScaleX() == 1);
		assertEquals("2", dock.views.badge.getText().toString());
		assertEquals("Recommended apps", dock.views.label.getText().toString());
	}

	@Test
	public void recreatedHostShowsTheDockedPromotionAsItWas() throws Exception {
		// Called only to initialize the SDK and clear the shared dock key. The test builds its own
		// controller so that it can recreate the activity.
		host();
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup().visible();
		showDock(controller.get(), "grid");
		Sdk.settle(500);
		// The load count and the shown time are taken before recreate. Both must be unchanged
		// afterwards, so the new host's dock reuses the cached promotion.
		int loads = Sdk.requests("/load_promotion").size();
		Object shownAt = SdkManager.getActivityStates().lastShownTimes.get(dockKey(controller.get()));

		PromotionDock before = dock(controller.get());
		// recreate() makes a new Activity of the same class. The dockKey stays the same, while
		// dock(...) must become a different PromotionDock.
		controller.recreate();
		SdkManager.showPromotionDock(controller.get(), "grid", true);
		Sdk.waitFor(() -> dock(controller.get()) != before && dock(controller.get()).popupWindow != null);
		Sdk.settle(500);
		assertEquals(loads, Sdk.requests("/load_promotion").size());
		assertEquals(shownAt, SdkManager.getActivityStates().lastShownTimes.get(dockKey(controller.get())));

		// Once the host really goes, the next host's dock is refreshed again.
		controller.pause().stop().destroy();
		Activity next = host();
		SdkManager.showPromotionDock(next, "grid", true);
		Sdk.waitFor(() -> Sdk.requests("/load_promotion").size() == loads + 1);
	}

	/** A visible host with no dock: the dock of an earlier test, stored under the same key, is gone. */
	static Activity host() throws Exception {
		Sdk.start();
		Activity host = Robolectric.buildActivity(Activity.class).setup().visible().get();
		// All hosts share one key, so removing by this host removes the dock of any earlier test.
		// The wait lets the SDK's threads finish the removal.
		SdkManager.removeDock(host);
		Sdk.waitFor(() -> !SdkManager.hasActivityState(host));
		return host;
	}

	static PromotionDock dock(Activity host) {
		return SdkManager.getActivityStates().getDock(host);
	}

	static String dockKey(Activity host) {
		// The package name plus the local class name, so every plain Activity host in this class
		// yields the same key.
		return host.getPackageName() + host.getLocalClassName();
	}

	/** A top dock for the placement, shown; returned once it is visible in its popup window. */
	static PromotionDock showDock(Activity host, String placement) throws Exception {
		SdkManager.showPromotionDock(host, placement, true);
		SdkManager.showDock(host, 0);
		return shownDock(host);
	}

	static PromotionDock shownDock(Activity host) throws Exception {
		// A caller reads dock.popupWindow and dock.views.root at once, so all three conditions
		// must hold before returning.
		Sdk.waitFor(() -> SdkManager.isPromoShowing(host) && dock(host).popupWindow != null
				&& dock(host).views.root.getVisibility() == View.VISIBLE);
		return dock(host);
	}

	/** A finger's touch on the dock's popup window at height y, moving dx before it lifts. */
	static void touch(PromotionDock dock, float y, float dx) {
		// Events go to the popup window's root view, not to the banner, so the window's own
		// dispatch decides where they end up.
		View window = dock.popupWindow.getContentView().getRootView();
		long now = SystemClock.uptimeMillis();
		// x is the banner's horizontal middle. The UP comes 50 ms after the DOWN at x + dx, so a
		// dx of 0 is a tap and a dx of 100 is a drag.
		float x = dock.views.root.getWidth() / 2f;
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	/**
	 * A tap in the middle of the banner; gives the Intent of the screen it starts, which is then
	 * closed, as a user would, so the next open is not dropped.
	 */
	static Intent tap(PromotionDock dock) throws Exception {
		// The root's vertical middle: for example, top 0 and bottom 120 give a y of 60.
		touch(dock, (dock.views.root.getTop() + dock.views.root.getBottom()) / 2f, 0);
		// The cast relies on the popup's content view having the host Activity as its context.
		Activity host = (Activity) dock.popupWindow.getContentView().getContext();
		Intent intent = Sdk.started(host);
		// Building and finishing a PromotionActivity from the Intent acts as the user closing the
		// screen.
		Robolectric.buildActivity(PromotionActivity.class, intent).setup().get().finish();
		return intent;
	}
}
