/*
 * Links pager scrolling to the presenter: it records the scroll state for SlideTask, pushes back
 * automatic sliding after a page change by the user, and moves the collage overlay so the blurred
 * background scrolls with the pages.
 */
package com.quaderia.sdk.internal.interstitial.ui;

import com.nineoldandroids.view.ViewHelper;
import android.support.v4.view.ViewPager;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
    final LayoutListener layoutListener;

    PageChangeListener(LayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    @Override 
    public final void onPageSelected(int position) {
        // A page change by the user delays the next automatic slide
        if (!(this.layoutListener.presenter.slideHandler == null || this.layoutListener.presenter.autoScrolling)) {
            this.layoutListener.presenter.slideHandler.removeCallbacksAndMessages(null);
            // Shifting left by one doubles the wait, so with a 4000 ms interval the next automatic
            // slide comes 8000 ms later.
            this.layoutListener.presenter.slideHandler.postDelayed(this.layoutListener.presenter.slideTask, this.layoutListener.presenter.slideInterval << 1);
        }
        // Cleared after every selection, so only the single change that SlideTask started counts
        // as automatic.
        this.layoutListener.presenter.autoScrolling = false;
    }

    @Override 
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (this.layoutListener.presenter.collage != null) {
            // The offset is the page index times the pager width plus the pixels into the current
            // page: on page 1 of a 1080-wide pager, 300 pixels along, the overlay moves to -1380.
            ViewHelper.setTranslationX(this.layoutListener.presenter.views.overlay, -((this.layoutListener.presenter.views.pager.getWidth() * position) + positionOffsetPixels));
        }
    }

    @Override 
    public final void onPageScrollStateChanged(int state) {
        this.layoutListener.presenter.scrollState = state;
    }
}
