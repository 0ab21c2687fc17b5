/*
 * Copies an Android bitmap's pixels into a byte array, and declares the native call that gives
 * such an array to the engine along with its size and two ids.
 */
package com.calvora.androidapp;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Cocos2dxBitmap
{
	public static native void nativeInitBitmapDC(final int pWidth, final int pHeight, final byte[] pPixels, final int pId, final int pContextId);

	/**
	 * The bitmap's pixels as bytes in its own layout, or null for no bitmap.
	 */
	public static byte[] getPixels(final Bitmap pBitmap) {
		if (pBitmap == null)
			return null;
		// Sized by row bytes, not width times four, so any row padding fits: a 250x50 ARGB_8888
		// bitmap has 1000 row bytes, which gives 50000 bytes.
		final byte[] pixels = new byte[pBitmap.getRowBytes() * pBitmap.getHeight()];
		final ByteBuffer buf = ByteBuffer.wrap(pixels);
		buf.order(ByteOrder.nativeOrder());
		pBitmap.copyPixelsToBuffer(buf);
		return pixels;
	}
}
