/*
 * Switches on the tick of the item view held by the PromoTickRunnable that posted it.
 */
package com.quaderia.sdk.internal.gridpromo.overlay;

final class PromoTickSetter implements Runnable {
    final PromoTickRunnable runnable;

    PromoTickSetter ( final PromoTickRunnable runnable ) {
        this.runnable = runnable;
    }

    @Override
    public final void run () {
        this.runnable.itemView.setTick(true);
    }
}
