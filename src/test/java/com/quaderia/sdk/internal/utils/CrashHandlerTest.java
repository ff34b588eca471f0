/*
 * Checks that starting the SDK installs a default uncaught-exception handler of its own, and that
 * this handler passes every crash on to the handler it replaced, with both the thread and the
 * exception.
 */
package com.quaderia.sdk.internal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.quaderia.sdk.internal.Sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void installedHandlerHandsEveryExceptionToTheOneItReplaced() throws Exception {
		List<Object> handed = new ArrayList<Object>();
		Thread.UncaughtExceptionHandler previous = (thread, ex) -> {
			handed.add(thread);
			handed.add(ex);
		};
		Thread.setDefaultUncaughtExceptionHandler(previous);
		Sdk.start();
		assertNotSame(previous, Thread.getDefaultUncaughtExceptionHandler());

		RuntimeException crash = new RuntimeException("crash");
		Thread thread = new Thread(() -> {
			throw crash;
		});
		thread.start();
		// The handler runs on the dying thread before it ends, so after join the list is complete.
		thread.join();
		assertEquals(2, handed.size());
		assertEquals(thread, handed.get(0));
		assertEquals(crash, handed.get(1));
	}
}
