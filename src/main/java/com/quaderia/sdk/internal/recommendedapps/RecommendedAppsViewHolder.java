/*
 * Plain holder for the views of a recommended apps layout; every field is public and stays null
 * until assigned from outside.
 */
package com.quaderia.sdk.internal.recommendedapps;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaderia.sdk.internal.ui.BannerFactory;
import com.quaderia.sdk.internal.views.recommended_apps.RecommendedAppsViewPager;

public final class RecommendedAppsViewHolder {

	public ViewGroup container;
	public BannerFactory.RowViews adHolder;
	public TextView footer;
	public FrameLayout frame;
	public RecommendedAppsViewPager pager;
	public RelativeLayout layout;
}
