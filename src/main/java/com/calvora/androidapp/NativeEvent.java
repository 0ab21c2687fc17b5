/*
 * One queued input item; type selects which of event and strParam the render thread reads.
 */
package com.calvora.androidapp;

import android.view.MotionEvent;

class NativeEvent 
{
	public static final int eTouchEvent = 0;
	public static final int eEditEvent = 1;
	public static final int eKeyEvent  = 2;
	public static final int eKeyBack  = 3;
	
	public int type;
	public int nParam;
	public MotionEvent event;
	public String strParam;
}
