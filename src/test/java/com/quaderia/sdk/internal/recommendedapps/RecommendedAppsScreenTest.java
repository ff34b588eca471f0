/*
 * Drives the recommended-apps screen. The first test opens it through SdkManager and the backend
 * and pages to the end. The second builds a RecommendedAppsPromotion from JSON and follows its
 * unread badge down to zero. RecommendedAppsScreen is read from PromotionActivity's private
 * lifecycleHandler field, and card finds a card among the pager's current children by the position
 * tag on its container, so only cards the pager holds can be found. The pager's scroller is moved
 * by calls to computeScroll made inside the waits, since nothing draws. Backend traffic comes back
 * as BackendServer.Request records, whose query or body the tests parse.
 */
package com.quaderia.sdk.internal.recommendedapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quaderia.sdk.internal.Sdk;
import com.quaderia.sdk.internal.SdkManager;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.views.recommended_apps.RecommendedAppView;
import com.quaderia.sdk.internal.views.recommended_apps.RecommendedAppsViewPager;
import com.quaderia.sdk.promotion.PromotionActivity;
import com.quaderia.stub.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

// The display is 320 dp wide, so a 285 dp page leaves one card in full view with the next peeking.
@RunWith(RobolectricTestRunner.class)
public class RecommendedAppsScreenTest {

	@Test
	public void screenPagesToTheEndAndInstallSendsClick() throws Exception {
		Activity host = Sdk.start();
		SdkManager.openPromotion(host, "recommended");
		ActivityController<PromotionActivity> controller = Robolectric.buildActivity(PromotionActivity.class,
				Sdk.started(host)).setup().visible();
		PromotionActivity activity = controller.get();
		RecommendedAppsScreen screen = screen(activity);
		// Cards can only be looked up once pagerAdapter is set.
		Sdk.waitFor(() -> screen.pagerAdapter != null);
		assertEquals("App A", card(screen, 0).titleText.getText().toString());

		// Each last card, while pages remain, asks the stand-in for the next page and takes its apps.
		Sdk.waitFor(() -> {
			// Jumping to the last card on every try triggers the next page load; the loop ends
			// when the adapter reports no more pages.
			screen.views.pager.setCurrentItem(screen.pagerAdapter.getCount() - 1);
			return !screen.pagerAdapter.hasMore;
		});
		assertEquals(5, screen.pagerAdapter.getCount());
		List<String> queries = new ArrayList<String>();
		for (BackendServer.Request load : Sdk.requests("/load_promotion")) {
			queries.add(load.query);
		}
		// Each next-page request carries the cursor of the page before it: page 1 asks with c0 and
		// page 2 with c1.
		assertEquals(Arrays.asList("breakpoint=recommended", "breakpoint=recommended&page=1&cursor=c0",
				"breakpoint=recommended&page=2&cursor=c1"), queries);

		// Card 3 was bound by instantiateItem, which must pass the screen's open time for the click.
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.d"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, new ResolveInfo());
		// Card 3's install button sends its click and opens the store link registered above.
		card(screen, 3).installButton.performClick();
		Sdk.waitFor(() -> !Sdk.requests("/promo_click").isEmpty());
		JSONObject click = new JSONObject(Sdk.requests("/promo_click").get(0).body);
		assertEquals("rec-d", click.getString("tracking"));
		// A presentedTime of 0 would mean the card was bound without the screen's open time.
		assertTrue(click.getLong("presentedTime") > 0);
		assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());

		activity.onBackPressed();
		Sdk.waitFor(() -> Sdk.called("closed recommended") && activity.isFinishing());
		// Running the rest of the lifecycle keeps the activity from outliving the test.
		controller.pause().stop().destroy();
	}

	/**
	 * The badge, in the promotion's six-digit colour, counts the unread among the first page.size apps
	 * (rec-x lies beyond; a shorter page counts all it has). The shown card
	 * is read: at opening, after a tap on the next card and after a swipe. A pause reports those
	 * reads; the badge refresh on the return reads the stand-in's readMap (rec-d is read there).
	 */
	@Test
	public void readAppsLowerTheBadgeUntilItHides() throws Exception {
		Activity host = Sdk.start();
		StringBuilder apps = new StringBuilder();
		for (String tracking : new String[] {"rec-a", "rec-b", "rec-c", "rec-d", "rec-x"}) {
			// Each app's name and tracking are the same string, and every app starts unread.
			apps.append(apps.length() == 0 ? "" : ",").append("{'name':'").append(tracking)
					.append("','read':false,'sponsored':true,'image_url':'','tracking':'").append(tracking).append("'}");
		}
		// The text_color has six digits and no alpha, yet the test expects opaque Color.RED.
		String json = ("{'header':{'promotionType':'recommended'},'title_bar':{'badge':{'text_color':'FF0000'}},"
				+ "'page':{'size':4,'count':1,'current_page':0,"
				+ "'cursor':'c0'},'recommendations':[" + apps + "]}").replace('\'', '"');
		// "rules" is the breakpoint that the later presents("rules") and "closed rules" checks
		// look for.
		Intent intent = new Intent(host, PromotionActivity.class).putExtra(PromotionActivity.PARAM_PROMOTION,
				(android.os.Parcelable) new RecommendedAppsPromotion(json, "rules", System.currentTimeMillis() + 60000));
		ActivityController<PromotionActivity> controller = Robolectric.buildActivity(PromotionActivity.class, intent).setup().visible();
		RecommendedAppsScreen screen = screen(controller.get());
		TextView badge = screen.views.adHolder.badge;
		// 3 at opening: the four unread apps of the first page, less the card shown at once.
		Sdk.waitFor(() -> "3".equals(badge.getText().toString()));
		// The adapter holds all five cards; only the badge count stops at page.size.
		assertEquals(5, screen.pagerAdapter.getCount());
		assertEquals(Color.RED, badge.getCurrentTextColor());
		// With size 10 the first page covers all five apps, so all five count as unread.
		assertEquals(5, new RecommendedAppsPromotion(json.replace("\"size\":4", "\"size\":10"), "rules", 0).getUnreadCount());

		// Tapping the next card scrolls to it and marks it read, so the badge drops to 2.
		card(screen, 1).container.performClick();
		scroll(screen, () -> screen.views.pager.getCurrentItem() == 1 && "2".equals(badge.getText().toString()));
		// The swipe moves to card 2 and marks rec-c read, so the badge drops to 1.
		swipe(screen.views.pager);
		scroll(screen, () -> screen.views.pager.getCurrentItem() == 2 && "1".equals(badge.getText().toString()));

		controller.pause();
		Sdk.waitFor(() -> presents("rules") != null);
		// The pause reports exactly the three cards shown so far.
		assertEquals(new HashSet<Object>(Arrays.asList("rec-a", "rec-b", "rec-c")), presents("rules"));
		controller.resume();
		// After the refresh, rec-a to rec-c are read here and rec-d is read in the backend's
		// answer, so the unread count is 0 and the badge hides by scaling to 0.
		Sdk.waitFor(() -> !Sdk.requests("/recommended_apps_badge").isEmpty() && badge.getScaleX() == 0f);
		// All five trackings are sent, rec-x included, though only four count toward the badge.
		assertEquals(5, new JSONObject(Sdk.requests("/recommended_apps_badge").get(0).body).getJSONArray("trackingList").length());

		screen.views.adHolder.button.performClick();
		Sdk.waitFor(() -> Sdk.called("closed rules") && controller.get().isFinishing());
		controller.pause().stop().destroy();
	}

	/** The trackingList of the first promo_present for the breakpoint, or null. */
	static HashSet<Object> presents(String breakpoint) throws Exception {
		// Returns at the first body for the breakpoint, so later reports for it are never seen.
		for (BackendServer.Request present : Sdk.requests("/promo_present")) {
			JSONObject body = new JSONObject(present.body);
			if (breakpoint.equals(body.getString("breakpoint"))) {
				// A set, so the check ignores order and duplicates.
				HashSet<Object> trackings = new HashSet<Object>();
				for (int i = 0; i < body.getJSONArray("trackingList").length(); i++) {
					trackings.add(body.getJSONArray("trackingList").get(i));
				}
				return trackings;
			}
		}
		return null;
	}

	/** A finger dragged 200 px to the left across the pager. */
	static void swipe(View pager) {
		// Every event shares the down time t; event times rise with the distance moved.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
		// 20 px steps from 230 to 50, each 20 ms later: x=230 at t+20 and x=50 at t+200, the same
		// time as the ACTION_UP.
		for (int x = 230; x >= 50; x -= 20) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 250 - x, MotionEvent.ACTION_MOVE, x, 100, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 100, 0));
	}

	/** Runs the pager's scroller (nothing draws here) until the condition holds. */
	static void scroll(RecommendedAppsScreen screen, Callable<Boolean> condition) throws Exception {
		Sdk.waitFor(() -> {
			// computeScroll runs before each check, so the scroll moves on one step per poll.
			screen.views.pager.computeScroll();
			return condition.call();
		});
	}

	/** The card bound at a position; instantiateItem tags each card's container with it. */
	static RecommendedAppView card(RecommendedAppsScreen screen, int position) {
		RecommendedAppsViewPager pager = screen.views.pager;
		for (int i = 0; i < pager.getChildCount(); i++) {
			RecommendedAppView card = (RecommendedAppView) pager.getChildAt(i);
			// Comparing from the Integer side gives false, not an exception, for a null tag or a
			// tag of another type.
			if (Integer.valueOf(position).equals(card.container.getTag())) {
				return card;
			}
		}
		// Reached when the pager holds no child bound to the position.
		throw new AssertionError("no card " + position);
	}

	static RecommendedAppsScreen screen(PromotionActivity activity) throws Exception {
		java.lang.reflect.Field field = PromotionActivity.class.getDeclaredField("lifecycleHandler");
		field.setAccessible(true);
		return (RecommendedAppsScreen) field.get(activity);
	}
}
