/*
 * Keeps the listener through which the Java side reaches the engine's dialog and GL-thread calls,
 * and declares the native call that takes an edit result as bytes.
 */
package com.calvora.androidapp;

import android.content.Context;

public class Cocos2dxHelper
{
	/**
	 * Kept by init; the edit box dialog hands its text to the engine through it.
	 */
	static Cocos2dxHelperListener sCocos2dxHelperListener;

	/**
	 * Until this runs, sCocos2dxHelperListener is null, and pressing OK in an edit dialog would
	 * throw.
	 */
	public static void init(final Context pContext, final Cocos2dxHelperListener pCocos2dxHelperListener) {
		sCocos2dxHelperListener = pCocos2dxHelperListener;
	}

	public static native void nativeSetEditTextDialogResult(final byte[] pBytes);

	public interface Cocos2dxHelperListener
	{
		void showDialog(final String pTitle, final String pMessage);

		void showEditTextDialog(final String pTitle, final String pContent, final int pInputMode, final int pInputFlag, final int pReturnType, final int pMaxLength);

		void runOnGLThread(final Runnable pRunnable);

		void setEditInputResult(String pResult);
	}
}
