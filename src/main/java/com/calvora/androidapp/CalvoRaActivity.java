/*
 * Runs a native engine inside an Android activity. A static block loads the native library.
 * onCreate builds a GL surface view and its renderer, gives the package name and asset manager to
 * native code, lays out the screen and posts a status bar notification. Static wrappers reach the
 * current instance through mActive, so they depend on onCreate having run. Touch and text input
 * are queued into the view's shared event pool under its lock. Picked images and scan results come
 * back through onActivityResult and go to native code or to CalvoRaRenderer.Notify.
 */
package com.calvora.androidapp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CalvoRaActivity extends Activity implements Cocos2dxHelper.Cocos2dxHelperListener
{
	/**
	 * Runs once when the class loads, before onCreate. A load failure is only logged, and any
	 * later call to one of the native methods then throws UnsatisfiedLinkError.
	 */
	static
	{
		try
		{
			System.loadLibrary("LXZCore");
			Log.v("CalvoRa", "loadLibrary LXZCore");
		} catch (java.lang.UnsatisfiedLinkError ulink)
		{
			Log.i("HVnative====", "Can not load library");
			ulink.printStackTrace();
		}
	}

	static final String TAG = "CalvoRa";
	/**
	 * Set in onCreate and read by every static helper below, so those helpers throw
	 * NullPointerException if called before onCreate.
	 */
	public static CalvoRaActivity mActive = null;
	private static int mPreviewEvent = -1;
	public static CalvoRaActivity getInstance() {
		return mActive;
	}

	public static int getAndroidSDKVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * Holds the last showAD parameter. The worker thread reads this field when it runs, not the
	 * argument, so it sees whatever value was stored most recently.
	 */
	public static String adParam = "";
	/**
	 * Reads through the current activity's assets. Any exception, such as a missing file, is
	 * swallowed and returns null.
	 */
	public static Bitmap getBitmapFromAssets(String file) {
		Bitmap image = null;
		try {
			AssetManager am = mActive.getAssets();
			InputStream is = am.open(file);
			image = BitmapFactory.decodeStream(is);
			is.close();
		}catch (Exception e) {
		}
		return image;
	}

	public static native void nativeSetAssetManager(AssetManager am);
	public static native void setPackageName(String packageName);

	private Cocos2dxHandler mHandler;
	public FrameLayout framelayout;
	public CalvoRaGLSurfaceView mGLView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mActive = this;

		// The helper gets this activity as its listener, which routes edit-box results back to
		// setEditInputResult.
		Cocos2dxHelper.init(this, this);
		mHandler = new Cocos2dxHandler(this);

		mGLView = new CalvoRaGLSurfaceView(this);
		// setRenderMode works through the renderer's thread, so the renderer must be set first.
		mGLView.setRenderer(new CalvoRaRenderer());
		// Frames are drawn only when a render is requested, not continuously.
		mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		mGLView.getHolder().setFormat(android.graphics.PixelFormat.RGBA_8888);

		setPackageName(getPackageName());
		nativeSetAssetManager(getAssets());
		init();
		Context context = getApplicationContext();
		Intent notificationIntent = new Intent(context, CalvoRaActivity.class);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent. Posting with the
		// fixed id 10000 replaces any earlier notice instead of stacking a new one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notice = new Notification.Builder(context).setContentTitle("test").setContentText("testtest")
				.setContentIntent(contentIntent).build();

// 让该 Notification 展示在状态栏
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(10000, notice);
	}
	public void init()
	{
		ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		framelayout = new FrameLayout(this);
		framelayout.setLayoutParams(framelayout_params);

		// The edit text is one pixel square and added after the GL view, so it lies on top but is
		// barely visible. The GL view uses it for keyboard input.
		ViewGroup.LayoutParams edittext_layout_params = new ViewGroup.LayoutParams(1,1);
		Cocos2dxEditText edittext = new Cocos2dxEditText(this);
		edittext.setLayoutParams(edittext_layout_params);

		framelayout.addView(mGLView);
		framelayout.addView(edittext);
		mGLView.setCocos2dxEditText(edittext);

		// requestWindowFeature must precede setContentView. Fitting system windows keeps content
		// out from under the status bar tinted below.
		if(android.os.Build.VERSION.SDK_INT >= 19)
		{
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			framelayout.setFitsSystemWindows(true);
		}

		setContentView(framelayout);

	    tintManager = new SystemBarTintManager(this);
	    tintManager.setStatusBarTintEnabled(true);
		// Opaque black.
		tintManager.setTintColor(Color.parseColor("#FF000000"));
	}
	static public SystemBarTintManager tintManager;
	/**
	 * The view applies the value to the window.
	 */
	public static void setScreenBrightness(float fVal)
	{
		mActive.mGLView.setScreenBrightness(fVal);
	}
	public static float getScreenBrightness()
	{
		Window window = mActive.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		Log.i("getScreenBrightness", "getScreenBrightness:"+layoutParams.screenBrightness);
		float fVal = layoutParams.screenBrightness;
		// A negative value means the window does not override the system brightness, and that case
		// is reported as the midpoint 0.5.
		if(fVal<0)
		{
			fVal = 0.5f;
		}
		return fVal;
	}

	public void ThreadShowAD(String param)
	{
	}
	public static void showAD(String param)
	{
		Log.i("showAD"," param:"+param);
		adParam = param;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				mActive.ThreadShowAD(adParam);
			}
		});
		thread.start();
	}

	public static String StaticGetExternalStorageDirectory()
	{
		return mActive.getExternalStorageDirectory();
	}
	/**
	 * The path ends with a separator so a file name can be appended directly.
	 */
	public String getExternalStorageDirectory()
	{
		return Environment.getExternalStorageDirectory()+File.separator+Environment.DIRECTORY_DCIM+File.separator;
	}
	private MediaRecorder myRecorder;
	private MediaPlayer myPlayer;
	/**
	 * Takes a name relative to the DCIM folder. A call made while a recording is running is
	 * ignored. The setters run in the order MediaRecorder requires: source, format, encoder,
	 * output file, then prepare and start.
	 */
	public void StartRecord(String file)
	{
		if(myRecorder==null)
		{
			String path = Environment.getExternalStorageDirectory()+File.separator+Environment.DIRECTORY_DCIM+File.separator+file;
			myRecorder = new MediaRecorder();
			myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			myRecorder.setOutputFile(path);
			Log.i("Record", path);
			try
			{
				myRecorder.prepare();
			}
			catch(IOException e)
			{
				e.printStackTrace();
				myRecorder.release();
				// Clearing the field lets a later call try again with a new recorder.
				myRecorder = null;
				return;
			}
			myRecorder.start();
		}
	}
	/**
	 * Clearing the recorder after release lets StartRecord create a fresh one.
	 */
	public void StopRecord()
	{
		if(myRecorder!=null)
		{
			myRecorder.stop();
			myRecorder.release();
			myRecorder = null;
		}
	}
	/**
	 * Unlike StartRecord, this takes a full path. One player is reused, and reset returns it to
	 * the idle state so a new data source is accepted.
	 */
	public void PlayRecord(String file)
	{
		Log.i("PlayRecord", file);
		if(myPlayer==null)
			myPlayer = new MediaPlayer();
		myPlayer.reset();
		try
		{
			myPlayer.setDataSource(file);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return;
		}
		if(!myPlayer.isPlaying())
		{
			try
			{
				myPlayer.prepare();
			}
			catch(IOException e)
			{
				e.printStackTrace();
				return;
			}
			myPlayer.start();
		}
	}
	static void StaticStartRecord(String file)
	{
		mActive.StartRecord(file);
	}
	static void StaticPlayRecord(String file)
	{
		mActive.PlayRecord(file);
	}
	static void StaticStopRecord()
	{
		mActive.StopRecord();
	}
	/**
	 * Every touch is consumed by returning true, including the actions that are not queued.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		Log.i("MotionEvent", "onTouchEvent:"+event.getAction());
		// Only down, move and up are queued, as eTouchEvent with a copy of the event, because the
		// framework recycles the event after dispatch. Text input uses eEditEvent,
		// queued under the same lock in setEditInputResult.
		if(event.getAction()==MotionEvent.ACTION_DOWN
		 ||event.getAction()==MotionEvent.ACTION_MOVE
		 ||event.getAction()==MotionEvent.ACTION_UP)
		{
			NativeEvent nativeevent = new NativeEvent();
			nativeevent.type = NativeEvent.eTouchEvent;
			nativeevent.event = MotionEvent.obtain(event);
			synchronized (mGLView.mEventPool) {
				mGLView.mEventPool.add(nativeevent);
				Log.i("MotionEvent", "add:"+event.getAction());
			}
		}
		return true;
	}
	/**
	 * The lifecycle callbacks are forwarded to the view, which for a GLSurfaceView pauses and
	 * resumes its rendering thread.
	 */
	@Override
	public void onStart() {
		super.onStart();

		mGLView.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();

		mGLView.onStop();
    }

	/**
	 * The media objects owned by this activity are released before the view is torn down.
	 */
	@Override
	public void onDestroy() {
		if(myPlayer!=null && myPlayer.isPlaying())
		{
			myPlayer.stop();
			myPlayer.release();
		}
		if(myPlayer!=null){
			myPlayer.release();
		}
		if(myRecorder!=null)
			myRecorder.release();
		super.onDestroy();

		mGLView.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();

		mGLView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		mGLView.onPause();
	}

	/**
	 * The dialog goes through mHandler as a message, so it is shown on the handler's thread rather
	 * than the caller's.
	 */
	public void showDialog(final String pTitle, final String pMessage) {
		Message msg = new Message();
		msg.what = Cocos2dxHandler.HANDLER_SHOW_DIALOG;
		msg.obj = new Cocos2dxHandler.DialogMessage(pTitle, pMessage);
		this.mHandler.sendMessage(msg);
	}

	public void showEditTextDialog(final String pTitle, final String pContent, final int pInputMode, final int pInputFlag, final int pReturnType, final int pMaxLength) {
		Message msg = new Message();
		msg.what = Cocos2dxHandler.HANDLER_SHOW_EDITBOX_DIALOG;
		msg.obj = new Cocos2dxHandler.EditBoxMessage(pTitle, pContent, pInputMode, pInputFlag, pReturnType, pMaxLength);
		this.mHandler.sendMessage(msg);
	}

	public void runOnGLThread(final Runnable pRunnable) {
	}
	/**
	 * The typed text is queued for the GL view alongside touches, under the same pool lock.
	 */
	@Override
	public void setEditInputResult(String pResult)
	{
		NativeEvent nevent = new NativeEvent();
		nevent.type = NativeEvent.eEditEvent;
		nevent.strParam = pResult;
		synchronized (mGLView.mEventPool) {
			mGLView.mEventPool.add(nevent);
			Log.i("MotionEvent", "Input:"+pResult);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only the first back press is consumed and reported to the renderer as "SystemBack".
    	// Repeats from a held key fall through to the default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
    	{
			CalvoRaRenderer.Notify("SystemBack", "");
    		return true;
    	}
    	else
    	{
    		return super.onKeyDown(keyCode, event);
    	}
    }
	public static void StaticExitApp() {
		CalvoRaActivity.mActive.finish();
	}
	public static void StaticOpenPhotoFolder(int contextId,String param) {
		Log.v(TAG, "StaticOpenPhotoFolder" + contextId);
		CalvoRaActivity.mActive.OpenPhotoFolder(contextId,param);
	}


	public void PrivateOpenWebView(String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}
	public static void OpenWebView(String url) {
		mActive.PrivateOpenWebView(url);
	}
	/**
	 * These statics carry the caller's parameter and context id across the asynchronous picker
	 * round trip to case 1000 of onActivityResult.
	 */
	public static String photo_param = "";
	public static int _context_id = -1;
	public void OpenPhotoFolder(int contextId,String param) {
		Log.v(TAG, "onActivityResult 0000");

		//启动选择图片
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");

		photo_param = param;
		CalvoRaActivity._context_id = contextId;
		// Request code 1000 selects the image branch in onActivityResult.
		startActivityForResult(intent, 1000);
	}
	//扫描二维码
	public void launchScanner(View v) {
		if (isCameraAvailable()) {
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putExtra("show_continue", false);
			startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
		} else {
			Toast.makeText(this, "Rear Facing Camera Unavailable", Toast.LENGTH_SHORT).show();
		}
	}
	public static void ScanDevice()
	{
		Log.v(TAG, "ScanDevice ScanDevice");
		mActive.launchScanner(mActive.mGLView);
	}
	//是否有摄像头
	public boolean isCameraAvailable() {
		PackageManager pm = getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	private static final int ZBAR_SCANNER_REQUEST = 0;
	/**
	 * Handled exactly like ZBAR_SCANNER_REQUEST.
	 */
	private static final int ZBAR_QR_SCANNER_REQUEST = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "onActivityResult kkkk");

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case ZBAR_SCANNER_REQUEST:
			case ZBAR_QR_SCANNER_REQUEST:
				if (resultCode == RESULT_OK) {
					Toast.makeText(this, "Scan Result = " + data.getStringExtra(SCAN_RESULT), Toast.LENGTH_SHORT).show();
					CalvoRaRenderer.Notify("ScanResult",data.getStringExtra(SCAN_RESULT));
					Log.v(TAG, "onActivityResult kkkk:" + data.getStringExtra(SCAN_RESULT));
				} else if (resultCode == RESULT_CANCELED && data != null) {
					String error = data.getStringExtra(ERROR_INFO);
					if (!TextUtils.isEmpty(error)) {
						Log.v(TAG, "onActivityResult error:" + data.getStringExtra(SCAN_RESULT));
						Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 1000://选择图片
			{
				Log.v(TAG, "onActivityResult 1111");

				// A cancelled pick or missing data leaves native code untouched.
				if (null == data || RESULT_OK != resultCode) {
					return;
				}
				Uri uri = data.getData();
				Log.e("uri", uri.toString());

				try {
					BitmapFactory.Options option = new BitmapFactory.Options();
					// The first stream is consumed by the bounds-only decode, so a second stream
					// is opened for the real decode.
					InputStream iss = getContentResolver().openInputStream(uri);
					option.inSampleSize = getImageScale(iss);
					iss.close();
					InputStream is = getContentResolver().openInputStream(uri);

					Bitmap bitmap = BitmapFactory.decodeStream(is, null, option);
					is.close();
					byte[] bit = Cocos2dxBitmap.getPixels(bitmap);
					if (bit != null) {
						Log.v(TAG, "onActivityResult 33333");
						// pId defaults to 1. A non-numeric photo_param throws
						// NumberFormatException, which the IOException handler does not catch.
						int pId = 1;
						if(CalvoRaActivity.photo_param.length()>0)
							pId = Integer.parseInt(CalvoRaActivity.photo_param);
						Cocos2dxBitmap.nativeInitBitmapDC(bitmap.getWidth(), bitmap.getHeight(), bit,pId,CalvoRaActivity._context_id);
					}
				} catch (IOException e) {
					Log.e("Exception", e.getMessage(), e);
				}
			}
			break;
		}
	}

	static private int IMAGE_MAX_WIDTH = 480;
	static private int IMAGE_MAX_HEIGHT = 960;
	/**
	 * Doubles the sample size until both scaled dimensions fall below the limits. For a 2000x1500
	 * image: 2000 gives scale 2, then 1000 gives 4, then 500 gives 8, and then 250 and 187 both
	 * fit, so the result is 8. A failed bounds decode leaves the sizes at -1 and returns 1.
	 */
	static private int getImageScale(InputStream is) {
		int scale = 1;
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, option);
		while (option.outWidth / scale >= IMAGE_MAX_WIDTH
				|| option.outHeight / scale >= IMAGE_MAX_HEIGHT) {
			scale *= 2;
		}
		return scale;
	}

	/**
	 * Text longer than 70 characters, the single-message limit for UCS-2 text, is split by
	 * divideMessage and sent as separate messages. Because no sent or delivery intents are given,
	 * the outcome is not reported back.
	 */
	public static void smsSend(String phoneNum, String sms_content)
	{
		Log.v("MainActivity", "smsSend phone:" + phoneNum + " sms:" + sms_content);
		SmsManager smsManager = SmsManager.getDefault();
		if (sms_content.length() > 70) {
			List<String> contents = smsManager.divideMessage(sms_content);
			for (String sms : contents) {
				smsManager.sendTextMessage(phoneNum, null, sms, null, null);
			}
		} else {
			smsManager.sendTextMessage(phoneNum, null, sms_content, null, null);
		}
	}

	/**
	 * Extra keys shared with the scanner. onActivityResult reads SCAN_RESULT and ERROR_INFO.
	 */
	public static final String SCAN_MODES = "SCAN_MODES";
	public static final String SCAN_RESULT = "SCAN_RESULT";
	public static final String SCAN_RESULT_TYPE = "SCAN_RESULT_TYPE";
	public static final String ERROR_INFO = "ERROR_INFO";

}
