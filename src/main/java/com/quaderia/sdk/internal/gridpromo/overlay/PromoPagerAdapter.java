/*
 * Supplies a ViewPager with pages of promoted apps, all built up front in the constructor.
 * populatePages walks the items in order and starts a new full-size ApplicationsPage whenever the
 * column counter is 0. It adds one ApplicationItemView per item with its click listener and queues
 * a PromoTickRunnable that may later tick that view. The pager methods only attach, detach and
 * match these prebuilt pages, each view serving as its own key.
 */
package com.quaderia.sdk.internal.gridpromo.overlay;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.utils.tasks.TaskRunner;
import com.quaderia.sdk.internal.views.apps.ApplicationItemView;
import com.quaderia.sdk.internal.views.apps.ApplicationsPage;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public final class PromoPagerAdapter extends PagerAdapter {
    private final List items;
    final Context context;
    final GridPromotion promotion;
    final List pageViews;
    private final int itemsPerPage;

    public PromoPagerAdapter ( final Context context, final GridPromotion promotion,
        final long sessionTime, final List items, final int itemsPerPage ) {

        this.context = context;
        this.items = items;
        this.promotion = promotion;
        this.itemsPerPage = itemsPerPage;
        this.pageViews = new ArrayList();
        this.populatePages(sessionTime);
    }

    private void populatePages ( final long sessionTime ) {
        ApplicationsPage builder = null;
        // column wraps at itemsPerPage, while row counts items from 1 and never resets. With
        // itemsPerPage 3 and 7 items, pages start at items 1, 4 and 7, giving 3 pages with one
        // item on the last; no items gives no pages and getCount 0.
        int column = 0, row = 1;
        for (final PromoItem item : (List<PromoItem>) this.items) {
            if (column == 0) {
                builder = new ApplicationsPage(this.context);
                final ViewPager.LayoutParams p = new ViewPager.LayoutParams();
                p.width = ViewPager.LayoutParams.MATCH_PARENT;
                p.height = ViewPager.LayoutParams.MATCH_PARENT;
                builder.setLayoutParams(p);
                this.pageViews.add(builder);
            }

            final ApplicationItemView view = new ApplicationItemView(this.context, item.ctaLabel, item.image);
            // builder is set by now, because column starts at 0 and the first item always opens a
            // page.
            builder.addView(view);
            builder.items.add(item);
            view.setOnClickListener(new PromoItemClickListener(this, sessionTime, row, item));
            TaskRunner.getInstance().execute(new PromoTickRunnable(this, item, view));

            // itemsPerPage must be positive; zero makes this modulo throw ArithmeticException.
            column = (column + 1) % this.itemsPerPage;
            row++;
        }
    }

    @Override
    public final int getCount () {
        return this.pageViews.size();
    }

    @Override
    public final Object instantiateItem ( final ViewGroup container, final int position ) {
        container.addView((View) this.pageViews.get(position));
        return this.pageViews.get(position);
    }

    @Override
    public final void destroyItem ( final ViewGroup container, final int position, final Object object ) {
        container.removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject ( final View view, final Object object ) {
        return view == object;
    }
}
