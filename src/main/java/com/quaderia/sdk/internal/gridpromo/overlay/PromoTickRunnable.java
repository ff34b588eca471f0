/*
 * For one item, asks ViewUtils.canOpenStore about the item's title and optional description. Only
 * when that returns true does it post a PromoTickSetter through TaskRunner to switch on the tick
 * of that item's view. Otherwise the view is left as it is.
 */
package com.quaderia.sdk.internal.gridpromo.overlay;

import com.quaderia.sdk.internal.utils.ViewUtils;
import com.quaderia.sdk.internal.utils.tasks.TaskRunner;
import com.quaderia.sdk.internal.views.apps.ApplicationItemView;

final class PromoTickRunnable implements Runnable {
    final PromoPagerAdapter adapter;
    final PromoItem item;
    final ApplicationItemView itemView;

    PromoTickRunnable ( final PromoPagerAdapter adapter,
        final PromoItem item, final ApplicationItemView itemView ) {

        this.adapter = adapter;
        this.item = item;
        this.itemView = itemView;
    }

    @Override
    public final void run () {
        if (ViewUtils.canOpenStore(this.adapter.context, this.item.title, this.item.getOptionalDescription())) {
            TaskRunner.getInstance().post(new PromoTickSetter(this));
        }
    }
}
