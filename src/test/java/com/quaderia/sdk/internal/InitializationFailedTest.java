package com.quaderia.sdk.internal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// A class of its own: the SDK initializes once per JVM.
@RunWith(RobolectricTestRunner.class)
public class InitializationFailedTest {

	@Test
	public void hostWithoutInternetHearsTheFailure() throws Exception {
		Application app = Sdk.prepare();
		shadowOf(app).denyPermissions("android.permission.INTERNET");
		SdkManager.addListener(Sdk.listener);
		SdkManager.initialize(app, "test-app", "test-secret");
		// Fails the test when the listener is not told within ten seconds.
		Sdk.waitFor(() -> Sdk.called("initializationFailed"));
	}
}
