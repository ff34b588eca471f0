/*
 * Host activity that stores backend URLs in the SDK's preference file, registers a logging
 * listener, initializes the SDK, and then ties the SDK to its own resume and pause.
 * ExampleLauncher drives it from outside by calling perform with one action string per step. The
 * listener field lives as long as the activity, and every callback only prints its name and
 * placement to standard output.
 */
package com.quaderia.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.quaderia.sdk.XplodeListener;
import com.quaderia.sdk.internal.SdkManager;

/**
 * The example host app: points the SDK at the backend given in the Intent, initializes it, prints
 * every listener callback, attaches and detaches itself, and performs the actions its launcher asks for.
 */
public class ExampleActivity extends Activity {
	/**
	 * Intent extra holding the backend base URL; "/core" and "/analytics" are appended to it
	 * below.
	 */
	public static final String EXTRA_BACKEND = "backend";

	// The SDK holds listeners weakly, so the host keeps this reference.
	final XplodeListener listener = new XplodeListener() {
		public void onSDKInitialized() {
			System.out.println("listener: onSDKInitialized");
		}

		public void onSDKInitializationFailed() {
			System.out.println("listener: onSDKInitializationFailed");
		}

		public boolean onPromotionPresent(String placement) {
			System.out.println("listener: onPromotionPresent " + placement);
			// Returning true lets every promotion be shown, since a false answer would stop it.
			return true;
		}

		public void onPromotionPresentFailed(String placement) {
			System.out.println("listener: onPromotionPresentFailed " + placement);
		}

		public void onPromotionPresentCancelled(String placement) {
			System.out.println("listener: onPromotionPresentCancelled " + placement);
		}

		public void onPromotionClosed(String placement) {
			System.out.println("listener: onPromotionClosed " + placement);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Example host");
		setContentView(text);
		String backend = getIntent().getStringExtra(EXTRA_BACKEND);
		// Mode 0 is private, and commit writes before it returns, so both URLs are stored before
		// initialize below runs; AppState reads its idid from this same file.
		getSharedPreferences("quaderia.sdk.preferences", 0).edit()
				.putString("core_url", backend + "/core")
				.putString("analytics_url", backend + "/analytics")
				.commit();
		// Registered before initialize, so a result reported during or right after initialization
		// already has a listener to reach.
		SdkManager.addListener(listener);
		SdkManager.initialize(this, "example-app", "example-secret");
	}

	@Override
	protected void onResume() {
		super.onResume();
		SdkManager.attachActivity(this);
	}

	@Override
	protected void onPause() {
		SdkManager.detachActivity(this);
		super.onPause();
	}

	/** One action as "verb:argument": prefetch, open, dock, show, hide, remove or log. */
	public void perform(String action) {
		// The action must contain a colon, or indexOf gives -1 and substring throws. It splits at
		// the first colon: "log:level_up" gives verb "log" and argument "level_up", and any later
		// colons stay in the argument.
		String verb = action.substring(0, action.indexOf(':'));
		String arg = action.substring(action.indexOf(':') + 1);
		System.out.println("host: " + action);
		// Verbs are matched exactly; an unknown verb is printed and then does nothing.
		if (verb.equals("prefetch")) {
			SdkManager.showPromotion(this, arg);
		} else if (verb.equals("open")) {
			SdkManager.openPromotion(this, arg);
		} else if (verb.equals("dock")) {
			SdkManager.showPromotionDock(this, arg, true);
		} else if (verb.equals("show")) {
			// show, hide and remove ignore the argument, and showDock and hideDock always get 0.
			SdkManager.showDock(this, 0);
		} else if (verb.equals("hide")) {
			SdkManager.hideDock(this, 0);
		} else if (verb.equals("remove")) {
			SdkManager.removeDock(this);
		} else if (verb.equals("log")) {
			SdkManager.logEvent(arg);
		}
	}
}
