/*
 * An EditText that sends a Back press to the engine and gives focus back to the GL surface view it
 * is tied to. setCocos2dxGLSurfaceView must run before any Back key arrives, because onKeyPreIme
 * uses that view.
 */
package com.calvora.androidapp;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The 1x1 edit text that takes the soft keyboard's input for the GL view.
 */
public class Cocos2dxEditText extends EditText
{
	private CalvoRaGLSurfaceView mCocos2dxGLSurfaceView;

	public Cocos2dxEditText(final Context context) {
		super(context);
	}

	void setCocos2dxGLSurfaceView(final CalvoRaGLSurfaceView pCocos2dxGLSurfaceView) {
		this.mCocos2dxGLSurfaceView = pCocos2dxGLSurfaceView;
	}

	/**
	 * The back key reaches this before the keyboard closes: the engine is told, and focus goes
	 * back to the GL view.
	 */
	@Override
	public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			CalvoRaGLSurfaceView.ImeKeycodeBack();
			mCocos2dxGLSurfaceView.requestFocus();
		}
		// The event still goes on to the superclass, so the keyboard closes as it normally would.
		return super.onKeyPreIme(keyCode, event);
	}
}
