package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in for the platform's EGL, the renderer, which is native and not rebuilt here. It comes
 * ahead of android-all on the class path, and EGLContext.getEGL() hands it out outside
 * Robolectric's sandbox, so it must not call android.util.Log. Display, config, context and window
 * surface are plain handles, and every call the render thread makes succeeds; there is no pixel
 * buffer behind them.
 */
public class EGLImpl implements EGL10
{
	/**
	 * Always reports version 1.4, whatever the display.
	 */
	public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
		if (major_minor != null) {
			major_minor[0] = 1;
			major_minor[1] = 4;
		}
		return true;
	}

	/**
	 * Always reports one config, placed in the first slot only, whatever attrib_list asks for; the
	 * platform matches the attributes.
	 */
	public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
		if (configs != null && config_size > 0)
			configs[0] = new EGLConfigImpl(1);
		num_config[0] = 1;
		return true;
	}

	public EGLDisplay eglGetDisplay(Object native_display) { return new EGLDisplayImpl(1); }
	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) { return new EGLContextImpl(1); }
	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) { return new EGLSurfaceImpl(1); }
	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return true; }
	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return true; }
	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
	public boolean eglTerminate(EGLDisplay display) { return true; }

	// Not called by the app.
	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) { return false; }
	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) { return EGL_NO_SURFACE; }
	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) { return EGL_NO_SURFACE; }
	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) { return false; }
	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) { return false; }
	public EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }
	public EGLDisplay eglGetCurrentDisplay() { return EGL_NO_DISPLAY; }
	public EGLSurface eglGetCurrentSurface(int readdraw) { return EGL_NO_SURFACE; }
	/**
	 * Always EGL_SUCCESS, whereas the platform returns the last call's error.
	 */
	public int eglGetError() { return EGL_SUCCESS; }
	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return false; }
	public String eglQueryString(EGLDisplay display, int name) { return null; }
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return false; }
	public boolean eglReleaseThread() { return true; }
	public boolean eglWaitGL() { return true; }
	public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
