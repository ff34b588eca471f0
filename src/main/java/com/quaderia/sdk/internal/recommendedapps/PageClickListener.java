/*
 * Scrolls the pager smoothly to the page whose index is stored as the clicked view's Integer tag.
 */
package com.quaderia.sdk.internal.recommendedapps;

import android.view.View;

final class PageClickListener implements View.OnClickListener {
	final RecommendedAppsPagerAdapter parent;
	PageClickListener(RecommendedAppsPagerAdapter parent){
		this.parent = parent; 
	}
	
	@Override
	public final void onClick(View view) {
		int page = ((Integer) view.getTag()).intValue();
		parent.viewPager.setCurrentItem(page, true);
	}
}
