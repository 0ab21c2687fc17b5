package com.calvora.androidapp;

import android.content.res.AssetManager;
import android.util.Log;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the native engine library LXZCore, which is not rebuilt here. Under Robolectric
 * (robolectric.properties lists these shadows) every native method of the Java side lands here and
 * is logged under the tag "LXZCore" as "name arg1 arg2 ...", so a run shows what the engine
 * receives. nativeRender returns 0, so the render thread swaps buffers.
 */
public class LXZCore
{
	static final String TAG = "LXZCore";

	static void call(String name, Object... args) {
		StringBuilder line = new StringBuilder(name);
		for (Object arg : args)
			line.append(' ').append(arg);
		Log.i(TAG, line.toString());
	}

	@Implements(CalvoRaActivity.class)
	public static class Activity extends ShadowActivity
	{
		@Implementation
		protected static void nativeSetAssetManager(AssetManager am) { call("nativeSetAssetManager", am); }

		@Implementation
		protected static void setPackageName(String packageName) { call("setPackageName", packageName); }
	}

	@Implements(CalvoRaRenderer.class)
	public static class Renderer
	{
		@Implementation
		protected static void nativeResume(Surface window, int nWidth, int nHeight) { call("nativeResume", window, nWidth, nHeight); }

		@Implementation
		protected static void nativePause() { call("nativePause"); }

		@Implementation
		protected static void nativeRun() { call("nativeRun"); }

		@Implementation
		protected static int nativeRender() {
			call("nativeRender");
			return 0;
		}

		@Implementation
		protected static void nativeFlipRender() { call("nativeFlipRender"); }

		@Implementation
		protected static void nativeResize(Surface window, int nWidth, int nHeight) { call("nativeResize", window, nWidth, nHeight); }

		@Implementation
		protected static void nativeTouchEventBegin(int x, int y) { call("nativeTouchEventBegin", x, y); }

		@Implementation
		protected static void nativeTouchEventEnd(int x, int y) { call("nativeTouchEventEnd", x, y); }

		@Implementation
		protected static void nativeTouchEventMove(int x, int y) { call("nativeTouchEventMove", x, y); }

		@Implementation
		protected static void nativeKeyBack() { call("nativeKeyBack"); }

		@Implementation
		protected static void Notify(String sEventName, String sEvent) { call("Notify", sEventName, sEvent); }
	}

	@Implements(Cocos2dxHelper.class)
	public static class Helper
	{
		@Implementation
		protected static void nativeSetEditTextDialogResult(byte[] pBytes) {
			call("nativeSetEditTextDialogResult", new String(pBytes, StandardCharsets.UTF_8));
		}
	}

	@Implements(Cocos2dxBitmap.class)
	public static class Bitmap
	{
		@Implementation
		protected static void nativeInitBitmapDC(int pWidth, int pHeight, byte[] pPixels, int pId, int pContextId) {
			// Only the pixel array's length reaches the log, not the pixels.
			call("nativeInitBitmapDC", pWidth, pHeight, pPixels.length, pId, pContextId);
		}
	}
}
