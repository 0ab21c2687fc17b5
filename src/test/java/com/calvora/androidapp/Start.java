/*
 * A JUnit rule. before() launches the activity through Robolectric, gives the view a surface and
 * waits for the first render, and after() winds it down. engineLines and await read the engine
 * log, which grows from the render thread while the test runs.
 */
package com.calvora.androidapp;

import static org.junit.Assert.fail;

import android.graphics.PixelFormat;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts CalvoRaActivity as Android would and plays the window system's part: the surface is
 * created and changed to 480x800 with a holder whose getSurface() is a Surface. The engine
 * stand-in's lines (tag LXZCore) are what the engine received. As a rule, each test runs between
 * launch and finish.
 */
class Start extends ExternalResource
{
	final ActivityController<CalvoRaActivity> controller = Robolectric.buildActivity(CalvoRaActivity.class);
	CalvoRaActivity activity;

	@Override
	protected void before() {
		// setup() runs create, start, resume and visible, but no surface exists at that point.
		activity = controller.setup().get();
		// Static: an earlier run in this JVM has already had its one resize.
		CalvoRaRenderer.bResize = false;
		final Surface surface = new Surface();
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SurfaceHolder.class },
				(proxy, method, args) -> method.getName().equals("getSurface") ? surface : null);
		CalvoRaGLSurfaceView view = activity.mGLView;
		// Holding the event pool keeps the render thread from taking the resume event before the
		// size is known.
		synchronized (view.mSynEventPool) {
			view.surfaceCreated(holder);
			view.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		}
		await("nativeRender", 1);
	}

	/** Unless the test has, pauses, waits for the render thread to pause the engine, then stops and destroys. */
	@Override
	protected void after() {
		if (activity.isDestroyed())
			return;
		controller.pause();
		await("nativePause", 1);
		controller.stop().destroy();
	}

	/**
	 * Builds a fresh copy on each call, so a caller sees only what was logged up to then.
	 */
	static List<String> engineLines() {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LXZCore"))
			lines.add(item.msg);
		return lines;
	}

	/** Waits for the engine to receive the nth line that starts with the given text, and returns it. */
	static String await(String start, int nth) {
		// A 5 s deadline polled every 10 ms. nth counts from 1 among the lines that start with the
		// text.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			int found = 0;
			for (String line : engineLines())
				if (line.startsWith(start) && ++found == nth)
					return line;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// fail throws, so the return below is never reached.
		fail("the engine did not receive " + start + "; it received " + engineLines());
		return null;
	}
}
