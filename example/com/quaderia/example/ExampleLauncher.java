/*
 * Robolectric test that replays a scripted session against the example host and records
 * screenshots. run starts the backend and launches the host, then for each action either taps the
 * dock or calls perform, waits, and checks whether the host started another activity. A started
 * activity is built, shown, captured, backed out of and destroyed before the host is captured
 * again. Time passes only in settle, and png draws the host window plus any showing dock popup
 * into one bitmap.
 */
package com.quaderia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.quaderia.sdk.internal.SdkManager;
import com.quaderia.sdk.internal.ui.dock.PromotionDock;
import com.quaderia.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Plays Android's part for the example host under Robolectric: starts the stand-in backend, creates
 * and resumes ExampleActivity, runs the loopers, follows an Intent the SDK starts into
 * PromotionActivity and writes a PNG of each screen under target/. The actions come from the
 * system property "example", e.g. -Dexample="prefetch:grid open:grid log:level_up"; "tap:x" taps the
 * host's dock.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The display has the size of the PNGs: 480 by 800 pixels, a phone.
@Config(qualifiers = "w320dp-h533dp-hdpi")
public class ExampleLauncher {

	@Test
	public void run() throws Exception {
		BackendServer backend = BackendServer.start(0, new File("example/data"));
		Application app = RuntimeEnvironment.getApplication();
		// The shadow application starts without these permissions; granting them makes permission
		// checks for them pass.
		shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_WIFI_STATE");
		Intent start = new Intent(app, ExampleActivity.class).putExtra(ExampleActivity.EXTRA_BACKEND, backend.baseUrl());
		// setup runs create, start, resume and the post steps, so onResume has attached the host
		// to the SDK before the first settle.
		ActivityController<ExampleActivity> host = Robolectric.buildActivity(ExampleActivity.class, start).setup().visible();
		settle(3000);
		int step = 0;
		// Actions are split on whitespace, and without the property only "open:grid" runs. step
		// counts from 1, so the first files are named "example-1-".
		for (String action : System.getProperty("example", "open:grid").trim().split("\\s+")) {
			if (action.startsWith("tap:")) {
				tap(host.get());
			} else {
				host.get().perform(action);
			}
			settle(3000);
			step++;
			// getNextStartedActivity removes the Intent it returns, so one started activity is
			// followed per step and any further ones wait for the next step.
			Intent next = shadowOf(host.get()).getNextStartedActivity();
			if (next == null || next.getComponent() == null) {
				png(host.get(), "example-" + step + "-host.png");
				continue;
			}
			// The class is loaded by the name in the Intent's component, so it must be an Activity
			// on the test classpath.
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible();
			settle(3000);
			png(screen.get(), "example-" + step + "-screen.png");
			// Back again while a countdown (the interstitial's closeCountdown) holds the screen.
			for (int i = 0; i < 5 && !screen.get().isFinishing(); i++) {
				screen.get().onBackPressed();
				settle(2000);
			}
			screen.pause().stop().destroy();
			settle(1000);
			png(host.get(), "example-" + step + "-host.png");
		}
		// Pausing the host calls its onPause, which detaches it from the SDK.
		host.pause();
		if (System.getProperty("example.upload") != null) {
			System.out.println("host: waiting for the batch upload (two minutes after the detach)");
			// 130 seconds covers the two minutes named in the message, with ten seconds to spare.
			settle(130000);
		}
		settle(1000);
		backend.stop();
	}

	/** Runs the main looper and lets the SDK's threads work for the given time. */
	static void settle(long millis) throws InterruptedException {
		// Wall-clock loop: each round advances the main looper's clock by 20 ms and runs what is
		// due, then sleeps 20 ms of real time for other threads. settle(3000) therefore runs at
		// most about 150 rounds.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** Taps the middle of the activity's dock, as a finger would. */
	static void tap(Activity activity) {
		System.out.println("host: tap on the dock");
		// The activity must have a dock, since getDock's result is used without a null check.
		PromotionDock dock = SdkManager.getActivityStates().getDock(activity);
		View window = dock.popupWindow.getContentView().getRootView();
		long now = android.os.SystemClock.uptimeMillis();
		// Coordinates are inside the popup's own window: half the dock root's width, and the
		// midpoint of its top and bottom.
		float x = dock.views.root.getWidth() / 2f, y = (dock.views.root.getTop() + dock.views.root.getBottom()) / 2f;
		// A down and then an up 50 ms later at the same point make one click; the argument after
		// "tap:" is not read.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void png(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Measured and laid out at exactly 480 by 800, the display set by the qualifiers: 320 dp
		// and 533 dp at the hdpi scale of 1.5.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		// The dock is a PopupWindow, a window of its own: draw it where the window manager places it.
		PromotionDock dock = SdkManager.getActivityStates().getDock(activity);
		if (dock != null && dock.popupWindow != null && dock.popupWindow.isShowing()) {
			View popup = dock.popupWindow.getContentView().getRootView();
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getLayoutParams();
			popup.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY));
			popup.layout(0, 0, 480, params.height);
			// Only vertical gravity is honoured, and x is always 0. With bottom gravity, height
			// 120 and y 20, the popup is drawn from 800 - 120 - 20 = 660.
			canvas.translate(0, (params.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP
					? params.y : 800 - params.height - params.y);
			popup.draw(canvas);
		}
		// The target directory must already exist, or FileOutputStream throws; PNG is lossless, so
		// the quality of 100 has no effect.
		File file = new File("target", name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("host: wrote " + file);
	}
}
