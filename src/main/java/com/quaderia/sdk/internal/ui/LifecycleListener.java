package com.quaderia.sdk.internal.ui;

import android.os.Bundle;

/**
 * A presenter's hooks, called by PromotionActivity: onCreateDelayed from onCreate (with the
 * presented time), onStart from onResume, onCreate from onSaveInstanceState (to save state), onPause
 * from onPause, onStop from onDestroy and isActive from onBackPressed (dismiss).
 */
public abstract class LifecycleListener {
	
	public abstract void onStart();
	public abstract void onCreate(Bundle param);
	public abstract void onCreateDelayed(Bundle param, long delayMs);
	public abstract void onPause();
	public abstract void onStop();
	public abstract boolean isActive();
	
}
