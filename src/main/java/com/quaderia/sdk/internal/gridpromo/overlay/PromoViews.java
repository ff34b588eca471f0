/*
 * Shared holder of the overlay's views. PromoViewFactory fills its fields while building, and the
 * presenter and listeners read them back later. Fields stay null until assigned; actionButton is
 * assigned only when buildItemView is asked for a button.
 */
package com.quaderia.sdk.internal.gridpromo.overlay;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.view.ViewPager;
import com.quaderia.sdk.internal.ui.BannerFactory;
import com.quaderia.sdk.internal.views.CirclePageIndicator;

public final class PromoViews {
    public ViewGroup container, contentContainer;
    public BannerFactory.RowViews primaryStyle;
    public BannerFactory.RowViews secondaryStyle;
    public RelativeLayout itemLayout;
    public LinearLayout pagerContainer;
    public ViewPager pager;
    public CirclePageIndicator pagerIndicator;
    public ImageView iconView, iconImage, thumbnail;
    public TextView titleView;
    public Button actionButton;
    public TextView poweredByText;
}
