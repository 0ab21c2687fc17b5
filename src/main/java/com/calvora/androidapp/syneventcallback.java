/*
 * A plain mutable holder for one queued event code.
 */
package com.calvora.androidapp;

/**
 * Queued lifecycle event for the render thread: 1 resume, 0 resize, 2 pause.
 */
class syneventcallback
{
	public int event;
}
