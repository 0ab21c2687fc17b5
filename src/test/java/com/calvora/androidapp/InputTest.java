/*
 * Drives touch, Back, soft keyboard and dialog input through the running activity and reads the
 * engine log to see what arrived. Touches pass from the UI thread to the render thread through the
 * view's event pool, so tests that must freeze that hand-off hold the pool's lock. Keyboard and
 * dialog calls are posted to the main looper, which must be idled before checking.
 */
package com.calvora.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Touch, Back key, soft keyboard and dialogs, each from the start to what the engine receives. */
@RunWith(RobolectricTestRunner.class)
public class InputTest
{
	@Rule
	public final Start start = new Start();

	private static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	/**
	 * Counts exact matches, whereas await only finds the nth prefix match.
	 */
	private static int count(String line) {
		int n = 0;
		for (String l : Start.engineLines())
			if (l.equals(line))
				n++;
		return n;
	}

	@Test
	public void touchReachesTheEngineLessTheStatusBar() {
		// The engine's y is the window y minus this status bar height, as every expected line
		// below shows.
		int h = CalvoRaActivity.tintManager.getConfig().getStatusBarHeight();
		MotionEvent down = touch(MotionEvent.ACTION_DOWN, 100, 300);
		// Holding the pool keeps the render thread from reading the event before the framework
		// recycles it for the next one.
		synchronized (start.activity.mGLView.mEventPool) {
			start.activity.dispatchTouchEvent(down);
			// The engine must still get (100, 300), so the view has to keep its own coordinates
			// rather than the event object.
			down.setLocation(0, 0);
		}
		// CANCEL sends nothing; the list below has no line for it.
		start.activity.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 100, 300));
		start.activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 320));
		start.activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 120, 340));
		// Waiting for the last touch is enough, because the render thread sends the touches in
		// order.
		assertEquals("nativeTouchEventEnd 120 " + (340 - h), Start.await("nativeTouchEventEnd", 1));
		List<String> touches = new ArrayList<>();
		for (String line : Start.engineLines())
			if (line.startsWith("nativeTouch"))
				touches.add(line);
		assertEquals(List.of("nativeTouchEventBegin 100 " + (300 - h), "nativeTouchEventMove 110 " + (320 - h),
				"nativeTouchEventEnd 120 " + (340 - h)), touches);
	}

	@Test
	public void touchQueuedBeforeAPauseIsDropped() {
		CalvoRaGLSurfaceView view = start.activity.mGLView;
		// Holding the pool keeps the render thread from taking the touch before the pause.
		synchronized (view.mEventPool) {
			// The pause lands while the touch is still queued.
			start.activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 300));
			start.controller.pause();
		}
		Start.await("nativePause", 1);
		start.controller.resume();
		Start.await("nativeResume", 2);
		Start.await("nativeRender", 2);
		// A touch still queued at pause never reaches the engine, even after the resume and a
		// second render.
		assertEquals(0, count("nativeTouchEventBegin 100 " + (300 - CalvoRaActivity.tintManager.getConfig().getStatusBarHeight())));
	}

	@Test
	public void firstBackNotifiesTheEngineAndRepeatsGoToTheDefault() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back is consumed, and Notify gets "SystemBack" with an empty event, hence the
		// trailing space.
		assertTrue(start.activity.dispatchKeyEvent(back));
		assertEquals(1, count("Notify SystemBack "));
		// A repeat with count 1 sends no second Notify, and without an up event the activity does
		// not finish.
		start.activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(back, SystemClock.uptimeMillis(), 1));
		assertEquals(1, count("Notify SystemBack "));
		assertFalse(start.activity.isFinishing());
	}

	@Test
	public void softKeyboardTypingDeletingAndKeys() {
		CalvoRaGLSurfaceView view = start.activity.mGLView;
		EditText edit = view.getCocos2dxEditText();
		InputMethodManager imm = (InputMethodManager) start.activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Opens the keyboard on the main looper with "ab" preset; the preset itself is never sent
		// to the engine.
		CalvoRaGLSurfaceView.openIMEKeyboard("ab");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(edit.hasFocus());
		assertTrue(shadowOf(imm).isSoftInputVisible());
		assertEquals("ab", edit.getText().toString());

		edit.append("cd\uD83D\uDE00");
		// Typed text goes to the engine unchanged, including the emoji's surrogate pair.
		assertEquals("nativeSetEditTextDialogResult cd\uD83D\uDE00", Start.await("nativeSetEditTextDialogResult", 1));
		// "bcd" and the surrogate pair: four characters removed.
		edit.getText().delete(1, edit.length());
		// Each removed char becomes one nativeKeyBack, so the fourth one marks the end of the
		// delete.
		Start.await("nativeKeyBack", 4);
		assertEquals(1, count("nativeSetEditTextDialogResult cd\uD83D\uDE00"));
		for (String line : Start.engineLines())
			assertFalse(line, line.contains("ab"));
		// An equal-length replacement, as autocorrect makes: one delete, then the new text.
		edit.getText().replace(0, 1, "x");
		// Replacing "a" with "x" gives a fifth nativeKeyBack and then "x".
		assertEquals("nativeSetEditTextDialogResult x", Start.await("nativeSetEditTextDialogResult", 2));
		Start.await("nativeKeyBack", 5);

		// The second call's action replaces the first's.
		CalvoRaGLSurfaceView.StaticSetIMEParamter(0, 1);
		CalvoRaGLSurfaceView.StaticSetIMEParamter(1, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, edit.getInputType());
		assertEquals(EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_EXTRACT_UI, edit.getImeOptions());
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals(1, count("Notify ImeReturn OnActionSend"));
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(1, count("Notify ImeReturn OnActionDone"));

		// Back before the IME goes to Cocos2dxEditText.onKeyPreIme, which notifies the engine and
		// gives focus back to the GL view.
		edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, count("Notify ImeKeycodeBack "));
		assertTrue(view.hasFocus());

		// Even with empty text, closing hides the keyboard and leaves focus on the GL view.
		CalvoRaGLSurfaceView.openIMEKeyboard("");
		shadowOf(Looper.getMainLooper()).idle();
		CalvoRaGLSurfaceView.closeIMEKeyboard();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertTrue(view.hasFocus());
	}

	@Test
	public void dialogs() {
		start.activity.showDialog("Title", "Message");
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Title", alert.getTitle().toString());
		assertEquals("Message", alert.getMessage().toString());

		// maxLength 5 cuts both the preset and later text to five chars.
		start.activity.showEditTextDialog("Name", "preset text", 0, 0, 1, 5);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(dialog).getView();
		assertEquals("prese", input.getText().toString());
		input.setText("hello world");
		assertEquals("hello", input.getText().toString());
		// OK sends the dialog's text to the engine through Cocos2dxHelper's listener.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("nativeSetEditTextDialogResult hello", Start.await("nativeSetEditTextDialogResult", 1));
	}
}
