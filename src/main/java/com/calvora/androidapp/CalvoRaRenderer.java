/*
 * Holds the state shared between the view and the native engine as static fields, and declares the
 * native entry points. The GLSurfaceView.Renderer callbacks are empty; frames come from
 * nativeRender, which the view's render thread calls.
 */
package com.calvora.androidapp;

import android.opengl.GLSurfaceView;
import android.view.Surface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CalvoRaRenderer implements GLSurfaceView.Renderer
{
    public static boolean bResize = false;
    public static boolean bInitOK = false;
	/**
	 * Non-null from a resume event until the next pause or surface loss; DoRun renders only while
	 * it is set.
	 */
	public static Surface mSurface = null;
	public static int mWidth;
	public static int mHeight;
	
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

     }

     public void onSurfaceChanged(GL10 gl, int width, int height) {

     }

     public void onDrawFrame(GL10 gl) {

    }

    public static native void nativeResume(Surface window, int nWidth, int nHeight);
    public static native void nativePause();
    public static native void nativeRun();
    public static native int nativeRender();
    public static native void nativeFlipRender();
    public static native void nativeResize(Surface window, int nWidth, int nHeight);
    public static native void nativeTouchEventBegin(int x, int y);
    public static native void nativeTouchEventEnd(int x, int y);
    public static native void nativeTouchEventMove(int x, int y);
    public static native void nativeKeyBack();
	public static native void Notify(String sEventName, String sEvent);

}
