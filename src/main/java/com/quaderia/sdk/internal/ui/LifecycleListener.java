package com.quaderia.sdk.internal.ui;

import android.os.Bundle;

/**
 * Abstract hooks named after activity lifecycle events; onCreateDelayed also takes a delay in
 * milliseconds.
 */
public abstract class LifecycleListener {
	
	public abstract void onStart();
	public abstract void onCreate(Bundle param);
	public abstract void onCreateDelayed(Bundle param, long delayMs);
	public abstract void onPause();
	public abstract void onStop();
	public abstract boolean isActive();
	
}
