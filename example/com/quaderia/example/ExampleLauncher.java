package com.quaderia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.quaderia.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Plays Android's part for the example host under Robolectric: starts the stand-in backend, creates
 * and resumes ExampleActivity, runs the loopers, follows an Intent the SDK starts into
 * PromotionActivity and writes a PNG of each screen under target/. The actions come from the
 * system property "example", e.g. -Dexample="prefetch:grid open:grid log:level_up".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleLauncher {

	@Test
	public void run() throws Exception {
		BackendServer backend = BackendServer.start(0, new File("example/data"));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_WIFI_STATE");
		Intent start = new Intent(app, ExampleActivity.class).putExtra(ExampleActivity.EXTRA_BACKEND, backend.baseUrl());
		ActivityController<ExampleActivity> host = Robolectric.buildActivity(ExampleActivity.class, start).setup().visible();
		settle(3000);
		int step = 0;
		for (String action : System.getProperty("example", "open:grid").trim().split("\\s+")) {
			host.get().perform(action);
			settle(3000);
			step++;
			Intent next = shadowOf(host.get()).getNextStartedActivity();
			if (next == null || next.getComponent() == null) {
				png(host.get(), "example-" + step + "-host.png");
				continue;
			}
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible();
			settle(3000);
			png(screen.get(), "example-" + step + "-screen.png");
			// Back until the screen finishes: the interstitial refuses it while its close countdown runs.
			for (int tries = 0; tries < 5 && !screen.get().isFinishing(); tries++) {
				screen.get().onBackPressed();
				settle(2000);
			}
			screen.pause().stop().destroy();
			settle(1000);
		}
		host.pause();
		if (System.getProperty("example.upload") != null) {
			System.out.println("host: waiting for the batch upload (two minutes after the detach)");
			settle(125000);
		}
		settle(1000);
		backend.stop();
	}

	/** Runs the main looper and lets the SDK's threads work for the given time. */
	static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	static void png(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("host: wrote " + file);
	}
}
