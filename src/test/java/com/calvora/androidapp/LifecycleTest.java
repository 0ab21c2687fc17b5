/*
 * Takes one activity through start, pause, resume, surface loss and destroy, and checks the engine
 * log at each step. The log is printed at the end for reading. It relies on Start for the 480x800
 * surface and the first render.
 */
package com.calvora.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest
{
	@Rule
	public final Start start = new Start();

	@Test
	public void startResumePauseResume() throws InterruptedException {
		CalvoRaActivity activity = start.activity;
		assertTrue(CalvoRaActivity.tintManager.isStatusBarTintEnabled());
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Start-up posts notification 10000 with a fixed title and text and a content intent.
		Notification notice = shadowOf(notifications).getNotification(10000);
		assertEquals("test", notice.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("testtest", notice.extras.getString(Notification.EXTRA_TEXT));
		assertNotNull(notice.contentIntent);

		// The first four lines fix the start order: package name, asset manager, run, then resume
		// with the surface at 480x800.
		List<String> lines = Start.engineLines();
		assertEquals("setPackageName com.calvora.androidapp", lines.get(0));
		assertTrue(lines.get(1).startsWith("nativeSetAssetManager android.content.res.AssetManager"));
		assertEquals("nativeRun", lines.get(2));
		assertTrue(lines.get(3), lines.get(3).startsWith("nativeResume Surface") && lines.get(3).endsWith(" 480 800"));
		assertTrue(Start.await("nativeResize", 1).endsWith(" 480 800"));

		// Pause tears EGL down; the next resume builds it again before the engine resumes.
		start.controller.pause();
		Start.await("nativePause", 1);
		start.controller.resume();
		// A second resume and a second render show that the engine came back and drew again.
		assertTrue(Start.await("nativeResume", 2).endsWith(" 480 800"));
		Start.await("nativeRender", 2);

		// Once the surface is gone, the render thread lets go of EGL.
		CalvoRaGLSurfaceView view = activity.mGLView;
		view.surfaceDestroyed(view.getHolder());
		// Polls for up to 5 s, because eglSurface is cleared on the render thread, not on this
		// one.
		for (long end = System.currentTimeMillis() + 5000; ReflectionHelpers.getField(view, "eglSurface") != null
				&& System.currentTimeMillis() < end;)
			Thread.sleep(10);
		assertNull(ReflectionHelpers.getField(view, "eglSurface"));
		view.surfaceCreated(view.getHolder());

		// Destroy ends the ticker and the render thread.
		Thread ticker = ReflectionHelpers.getField(view, "mTicker");
		Thread render = ReflectionHelpers.getField(view, "mThread");
		start.controller.pause();
		Start.await("nativePause", 2);
		start.controller.stop().destroy();
		// Both threads must end within 5 s of destroy.
		ticker.join(5000);
		render.join(5000);
		assertFalse(ticker.isAlive() || render.isAlive());

		// The render thread renders every tick: a repeated line is printed once.
		String last = null;
		for (String line : Start.engineLines())
			if (!line.equals(last))
				System.out.println("LXZCore: " + (last = line));
	}
}
