package com.quaderia.sdk.internal.recommendedapps;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.view.PagerAdapter;
import com.quaderia.sdk.internal.SdkManager;
import com.quaderia.sdk.internal.network.tasks.PromotionLoadTask;
import com.quaderia.sdk.internal.promo.PromotionLoader;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion.RecommendedApp;
import com.quaderia.sdk.internal.views.recommended_apps.RecommendedAppView;
import com.quaderia.sdk.internal.views.recommended_apps.RecommendedAppsViewPager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Pages the apps of a recommended-apps promotion. While hasMore is set, one extra trailing page
 * shows a loading view and requests the next page.
 */
public final class RecommendedAppsPagerAdapter extends PagerAdapter {
	long loadTime;
	Activity activity;
	RecommendedAppsViewPager viewPager;
	RecommendedAppsPromotion promotion;
	List apps;
	RecommendedAppView currentView;
	boolean hasMore = true;

	public RecommendedAppsPagerAdapter(Activity activity, RecommendedAppsPromotion promo, RecommendedAppsViewPager pager, long loadTime) {
		this.activity = activity;
		viewPager = pager;
		apps = new ArrayList();
		promotion = promo;
		apps.addAll(promo.apps);
		this.loadTime = loadTime;
		// A promotion that fits on one page has no loading page.
		hasMore = promo.currentPage + 1 < promo.totalCount;
	}

	@Override
	public final int getCount() {
		// The loading page sits at index apps.size(). For example, 5 apps with more to come gives
		// 6 pages.
		return apps.size() + (hasMore ? 1 : 0);
	}

	@Override
	public final Object instantiateItem(ViewGroup viewGroup, int i) {
		RecommendedAppView view = new RecommendedAppView(activity);
		viewGroup.addView(view);

		// Instantiating the trailing page is what sends the next-page request, so each
		// instantiation of it sends one.
		if (i == apps.size()) {
			SdkManager.getInstance();
			PromotionLoader manager = SdkManager.getPromoManager();

			// Request next page
			Activity activity = this.activity;
			RecommendedAppsPromotion promotion = this.promotion;
			manager.requestPromotion(activity, new PromotionLoadTask(activity, promotion));

			// Display loading page
			currentView = view;
			view.setupLoading(activity);
		} else {
			RecommendedApp app = (RecommendedApp) apps.get(i);
			view.setup(activity, promotion, app, loadTime);
		}

		// The click listener reads this Integer tag to scroll to the page.
		view.container.setTag(Integer.valueOf(i));
		view.container.setOnClickListener(new PageClickListener(this));
		return view;
	}

	public final void markVisibleAppsRead(int i) {
		// Pages visible at once, truncated. For example, getPageWidth() of 0.4 gives 2. Marks at most
		// that many apps from i on and stops at the end of the list.
		int pageCount = (int) (1F / getPageWidth());
		for (int j = i; j < i + pageCount && j < apps.size(); j++) {
			RecommendedApp app = (RecommendedApp) apps.get(j);
			app.read = true;
			app.markedRead = true;
		}
	}

	// Removes the page view from the pager
	@Override
	public final void destroyItem(ViewGroup viewGroup, int position, Object obj) {
		viewGroup.removeView((View) obj);
	}

	@Override
	public final boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	// Width of a 285dp page as a fraction of the screen width
	public final float getPageWidth() {
		Resources resources = activity.getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		// Screen width in dp is widthPixels / (densityDpi / 160). For example, 1080 px at 480 dpi
		// is 360 dp, so 285 / 360 gives about 0.79.
		float pageSizeWidth = (285f / ((float) displayMetrics.widthPixels / (displayMetrics.densityDpi / 160f)));
		return pageSizeWidth;
	}

	/**
	 * Collects the tracking ids of the apps marked since the last call and clears their marks.
	 * @return tracking ids of the marked apps
	 */
	public final Set takeNewAppIds() {
		Set appIds = new HashSet();

		for (Iterator i = apps.iterator(); i.hasNext();) {
			RecommendedApp app = (RecommendedApp) i.next();
			// Only markedRead is cleared, so each id is returned once; read stays set.
			if(app.markedRead){
				appIds.add(app.tracking);
				app.markedRead = false;
			}
		}

		return appIds;
	}
}
