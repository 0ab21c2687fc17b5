/*
 * Checks what each call produces in Robolectric's shadows or in the engine log. Photo picking and
 * scanning go out as started intents and are answered with receiveResult. Recording, SMS and
 * brightness are read from platform shadows, and the other calls from fields and return values.
 * Every test relies on Start having run the activity to its first render and winding it down
 * afterwards.
 */
package com.calvora.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Environment;
import android.telephony.SmsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The static calls the engine makes on the running activity; Robolectric plays the device. */
@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest
{
	@Rule
	public final Start start = new Start();

	/**
	 * Checks the picker intent and returns it so the test can answer it. Request code 1000 is the
	 * one the result must come back under.
	 */
	private Intent pickPhoto(int id, String param) {
		CalvoRaActivity.StaticOpenPhotoFolder(id, param);
		ShadowActivity.IntentForResult picker = shadowOf(start.activity).getNextStartedActivityForResult();
		assertEquals(1000, picker.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		assertEquals("image/*", picker.intent.getType());
		return picker.intent;
	}

	@Test
	public void photoIsScaledAndHandedToTheEngine() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(500, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/1");
		// The URI opens a fresh stream of the same PNG each time, so both picks below can decode
		// it.
		shadowOf(start.activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));

		Intent picker = pickPhoto(7, "3");
		// A cancelled pick must send nothing to the engine.
		shadowOf(start.activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertTrue(Start.engineLines().stream().noneMatch(l -> l.startsWith("nativeInitBitmapDC")));
		// 500 wide is at least 480, so the picture is halved once.
		shadowOf(start.activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
		// After the halving the engine gets 250 by 50 pixels, 250*50*4 = 50000 bytes, pId 3 from
		// the param string and pContextId 7 from id.
		assertEquals("nativeInitBitmapDC 250 50 " + 250 * 50 * 4 + " 3 7", Start.await("nativeInitBitmapDC", 1));

		shadowOf(start.activity).receiveResult(pickPhoto(8, ""), Activity.RESULT_OK, new Intent().setData(uri));
		// An empty param arrives as pId 1.
		assertTrue(Start.await("nativeInitBitmapDC", 2).endsWith(" 1 8"));
	}

	@Test
	public void scanStartsTheScannerAndReportsItsResult() {
		// Without the camera feature, only a toast is shown and no scanner starts.
		CalvoRaActivity.ScanDevice();
		assertEquals("Rear Facing Camera Unavailable", ShadowToast.getTextOfLatestToast());

		// Robolectric reports no camera until the feature is set.
		shadowOf(start.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		CalvoRaActivity.ScanDevice();
		ShadowActivity.IntentForResult scan = shadowOf(start.activity).getNextStartedActivityForResult();
		assertEquals(com.zbar.lib.CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		// RESULT_OK with SCAN_RESULT produces both a toast and Notify("ScanResult", text).
		shadowOf(start.activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(CalvoRaActivity.SCAN_RESULT, "hello"));
		assertEquals("Scan Result = hello", ShadowToast.getTextOfLatestToast());
		assertEquals("Notify ScanResult hello", Start.await("Notify ScanResult", 1));

		// A cancelled scan shows its ERROR_INFO text as a toast.
		shadowOf(start.activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, new Intent().putExtra(CalvoRaActivity.ERROR_INFO, "no camera access"));
		assertEquals("no camera access", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordIntoDcimStopAndPlay() {
		CalvoRaActivity.StaticStartRecord("a.3gp");
		MediaRecorder recorder = ReflectionHelpers.getField(start.activity, "myRecorder");
		ShadowMediaRecorder shadowRecorder = shadowOf(recorder);
		// The directory string ends in a slash, so the file name is appended directly.
		String path = CalvoRaActivity.StaticGetExternalStorageDirectory() + "a.3gp";
		assertEquals(path, shadowRecorder.getOutputPath());
		assertEquals(MediaRecorder.AudioSource.MIC, shadowRecorder.getAudioSource());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
		CalvoRaActivity.StaticStopRecord();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.getState());

		// Registers 1000 ms of media at the path, ready with no preparation delay, so the player
		// can start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
		// A missing file is not played, and the next one still is.
		ShadowMediaPlayer.addException(DataSource.toDataSource(path + "x"), new IOException("missing"));
		CalvoRaActivity.StaticPlayRecord(path + "x");
		CalvoRaActivity.StaticPlayRecord(path);
		// player[0] holds the second player, because every create overwrites it.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
		assertEquals(DataSource.toDataSource(path), shadowOf(player[0]).getDataSource());
	}

	@Test
	public void smsIsSentWholeOrInParts() {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		CalvoRaActivity.smsSend("5551234", "hi");
		assertEquals("5551234", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("hi", sms.getLastSentTextMessageParams().getText());

		// 200 digits are more than one SMS holds, so the platform split gives two parts;
		// divideMessage runs through the SmsSubscription shadow.
		String text = "0123456789".repeat(20);
		List<String> parts = SmsManager.getDefault().divideMessage(text);
		assertEquals(2, parts.size());
		CalvoRaActivity.smsSend("5551234", text);
		// Only the last sent part can be seen, so matching it to part two shows that the text went
		// out split.
		assertEquals(parts.get(1), sms.getLastSentTextMessageParams().getText());
	}

	@Test
	public void webPageOpensAViewIntent() {
		CalvoRaActivity.OpenWebView("http://localhost/page");
		Intent view = shadowOf(start.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost/page", view.getDataString());
	}

	@Test
	public void brightnessIsSetThroughTheViewsHandler() {
		// Before any set, the reported brightness is 0.5.
		assertEquals(0.5f, CalvoRaActivity.getScreenBrightness(), 0f);
		CalvoRaActivity.setScreenBrightness(0.3f);
		// The change is posted to the main looper, so it takes effect only once the looper is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0.3f, start.activity.getWindow().getAttributes().screenBrightness, 0f);
		assertEquals(0.3f, CalvoRaActivity.getScreenBrightness(), 0f);
	}

	@Test
	public void bitmapFromAssets() {
		// box.png is a 4x3 test asset that is red at (2, 1). A missing asset gives null, not an
		// exception.
		Bitmap box = CalvoRaActivity.getBitmapFromAssets("box.png");
		assertEquals(4, box.getWidth());
		assertEquals(3, box.getHeight());
		assertEquals(0xFFFF0000, box.getPixel(2, 1));
		assertNull(CalvoRaActivity.getBitmapFromAssets("missing.png"));
	}

	@Test
	public void smallCalls() throws InterruptedException {
		assertEquals(start.activity, CalvoRaActivity.getInstance());
		assertEquals(Build.VERSION.SDK_INT, CalvoRaActivity.getAndroidSDKVersion());
		// The DCIM folder on external storage, with a trailing slash.
		assertEquals(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/",
				CalvoRaActivity.StaticGetExternalStorageDirectory());
		// The ad is shown by ThreadShowAD on a worker thread, with the param given.
		CountDownLatch shown = new CountDownLatch(1);
		Object[] seen = new Object[2];
		// Puts a subclass in the static active slot so that the worker thread's call can be
		// caught. The launched activity is put back before exit.
		CalvoRaActivity.mActive = new CalvoRaActivity() {
			@Override
			public void ThreadShowAD(String param) {
				seen[0] = param;
				seen[1] = Thread.currentThread();
				shown.countDown();
			}
		};
		CalvoRaActivity.showAD("banner");
		// Waits up to 5 s, since the call arrives from another thread.
		assertTrue(shown.await(5, TimeUnit.SECONDS));
		assertEquals("banner", seen[0]);
		assertNotEquals(Thread.currentThread(), seen[1]);
		CalvoRaActivity.mActive = start.activity;
		// Exit only marks the activity as finishing; Start.after then pauses and destroys it.
		CalvoRaActivity.StaticExitApp();
		assertTrue(start.activity.isFinishing());
	}
}
