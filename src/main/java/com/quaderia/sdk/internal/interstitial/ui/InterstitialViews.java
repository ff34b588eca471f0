/*
 * Holds the interstitial's views so the presenter and its listeners share one set of references;
 * the fields are filled outside this class.
 */
package com.quaderia.sdk.internal.interstitial.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaderia.sdk.internal.views.CirclePageIndicator;
import com.quaderia.sdk.internal.views.StarRatingView;
import com.quaderia.sdk.internal.views.XplodeViewPager;

public final class InterstitialViews {
    public RelativeLayout header;
    public TextView closeIcon;
    public TextView titleView;
    public TextView subtitleView;
    public Button closeButton;
    public StarRatingView ratingView;
    public ImageView iconView;
    /**
     * LayoutListener widens it to one pager width per screenshot, and PageChangeListener shifts it
     * so it follows scrolling.
     */
    public View overlay;
    public CirclePageIndicator pageIndicator;
    public XplodeViewPager pager;
    public ViewGroup container;
}
