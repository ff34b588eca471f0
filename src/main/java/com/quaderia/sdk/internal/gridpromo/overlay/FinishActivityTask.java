package com.quaderia.sdk.internal.gridpromo.overlay;

/** Task to run to finish the Activity and suppress any outro transition */
final class FinishActivityTask implements Runnable {
    final SlideOutEndListener listener;

    FinishActivityTask(SlideOutEndListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.presenter.activity.finish();
        // Called after finish so the zero animations apply to this closing transition.
        listener.presenter.activity.overridePendingTransition(0, 0);
    }
}
