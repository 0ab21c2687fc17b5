package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the platform's EGL context, whose GL is native: a handle with no GL behind it.
 * It comes ahead of android-all on the class path (see EGLImpl).
 */
public class EGLContextImpl extends EGLContext
{
	long mEGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
	}

	/**
	 * Null here, unlike the platform's GL object.
	 */
	@Override
	public GL getGL() {
		return null;
	}
}
