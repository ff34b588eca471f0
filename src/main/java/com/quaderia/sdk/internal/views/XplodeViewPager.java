/*
 * Adds no behaviour of its own; the context constructor is declared because Java does not inherit
 * constructors.
 */
package com.quaderia.sdk.internal.views;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The interstitial's screenshot pager: a plain ViewPager, so CirclePageIndicator can follow it.
 */
public final class XplodeViewPager extends ViewPager {

    public XplodeViewPager(Context context) {
        super(context);
    }
}
