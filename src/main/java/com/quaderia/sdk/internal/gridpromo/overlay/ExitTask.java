package com.quaderia.sdk.internal.gridpromo.overlay;

/** Task to run to finish the Activity and suppress any outro transition */
final class ExitTask implements Runnable {
    final SlideDownEndListener listener;

    ExitTask(SlideDownEndListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.presenter.activity.finish();
        // Called after finish so the zero animations apply to this closing transition.
        listener.presenter.activity.overridePendingTransition(0, 0);
    }
}
