/*
 * Hosts the engine on a GL surface, running its own EGL context and render loop on a dedicated
 * looper thread. A ticker thread posts a message every 10 ms, and each message runs DoRun, which
 * applies at most one queued lifecycle event (resize, resume or pause), then forwards queued input
 * and renders one frame. UI-thread callbacks only enqueue: surface and activity lifecycle calls
 * add to mSynEventPool, and keyboard edits add to mEventPool, each list guarded by its own lock.
 * Static IME and brightness calls post to sHandler, which acts on lxzengineview, the most recently
 * constructed view. The TextWatcher methods turn the keyboard's text changes into delete and
 * insert events.
 */
package com.calvora.androidapp;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class CalvoRaGLSurfaceView extends GLSurfaceView implements SurfaceHolder.Callback, Runnable,TextWatcher, OnEditorActionListener
{
	CalvoRaRenderer mRenderer;
    // 输入法 消息
    private static final int HANDLER_OPEN_IME_KEYBOARD = 2;
    private static final int HANDLER_CLOSE_IME_KEYBOARD = 3;
    private static final int HANDLER_SET_BRIGHTNESS = 4;
    private static final int HANDLER_SET_IMEPARAMETER=5;
    

    
    /**
     * Set by each constructor call; the static IME and brightness methods act on this instance, so
     * with several views only the newest is used.
     */
    private static CalvoRaGLSurfaceView lxzengineview = null;
    private Cocos2dxEditText mCocos2dxEditText = null;
	private Handler mHandler = null;
    private Thread mThread = null;
    private Thread mTicker = null;
    /**
     * Static lifecycle counter: the constructor, onStart and onResume each add one, and onStop,
     * onPause and onDestroy reset it to 0. A resume event calls nativeRun only when it reads 3, as
     * after constructor, onStart, onResume (1, 2, 3); a later onPause, onStart, onResume reaches
     * only 2.
     */
    private static int mStartStep = 0;
	/**
	 * Written by the surface callbacks on the UI thread and read by DoRun on the render thread,
	 * hence volatile; false leaves DoRun only the EGL teardown.
	 */
	private volatile boolean mIsReady = false;
	/**
	 * Set once createThread starts the render thread; DoRun does nothing while it is false.
	 */
	private volatile boolean mIsRunning = false;
	private volatile SurfaceHolder mSurfaceHolder = null;
	
    /**
     * Input queue (touch, edit text, back key) filled on the UI thread and drained on the render
     * thread; every access locks the list itself.
     */
    public List<NativeEvent> mEventPool = null;
    /**
     * Lifecycle queue: event 0 is resize, 1 resume, 2 pause. DoRun takes at most one per tick, so
     * events apply in the order queued.
     */
    public List<syneventcallback> mSynEventPool = null;

    /**
     * Created in initView with the constructing thread's looper, so IME and brightness work runs
     * there rather than on the caller's thread.
     */
    private static Handler sHandler;
    
	public CalvoRaGLSurfaceView(Context context) {
		super(context);
		mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		
        mEventPool = new ArrayList<NativeEvent>();
        mSynEventPool = new ArrayList<syneventcallback>();
        
        // Clears any surface left by an earlier view, so the first resume event runs initEGL.
        CalvoRaRenderer.mSurface = null;
        lxzengineview = this;
        
        initView();
		
		mStartStep++;
		
	    // Ticker: every 10 ms asks the render looper for one DoRun. Messages are only sent once
	    // run() has created mHandler. onDestroy interrupts it, which ends the loop.
	    mTicker = new Thread(new Runnable() {
			@Override
	    	public void run() {
		    	while (true) {
		    	    try {
					   Thread.sleep(10);
					} catch (InterruptedException e) {
						return;
					}

					if(mHandler != null){
						mHandler.sendEmptyMessage(0);
					}
				}
		    }
	    });
	    mTicker.start();
	    Log.v("CalvoRaGLSurfaceView", "create");
	}

	protected void initView() {
        setEGLContextClientVersion(2);
        setFocusableInTouchMode(true);
        
        // 返回消息处理机制
        sHandler = new Handler() {
			// Runs on the looper of the thread that built the view; each case reads its arguments
			// from the message Bundle under the keys the static senders use.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_OPEN_IME_KEYBOARD:
					String name = msg.getData().getString("Name");
					openIMEKeyboardSelf(name);					
					break;
				case HANDLER_CLOSE_IME_KEYBOARD:
                    closeIMEKeyboardSelf();
					break;
				case HANDLER_SET_BRIGHTNESS:
					setScreenBrightnessSelf();
					break;
				case HANDLER_SET_IMEPARAMETER:
					int input = msg.getData().getInt("input");
					int ret   = msg.getData().getInt("return");
					setImeParamter(input,ret);
					break;
				default:
					break;
				}

			};
		};		
	}

	/**
	 * Unbinds the current context, then destroys the surface and context and terminates the
	 * display, and nulls the handles. With eglDisplay already null it only resets fields, so DoRun
	 * can call it on every tick while the surface is gone.
	 */
	private void destroyEGL() {
		egl = (EGL10) EGLContext.getEGL();		
		if (null != eglDisplay) {
			egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE,EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(eglDisplay, eglSurface);
			egl.eglDestroyContext(eglDisplay, eglContext);
			egl.eglTerminate(eglDisplay);
		}

		eglDisplay = null;
		eglSurface = null;
		eglContext = null;
	}

	private EGL10 egl;
	private EGLDisplay eglDisplay;
	private EGLSurface eglSurface;
	private EGLContext eglContext;

	/**
	 * Builds EGL on the render thread: default display, a window config with 8-bit RGB and a
	 * 16-bit depth buffer, a context, and a window surface on mSurfaceHolder, then makes them
	 * current on this thread. Any failure tears down what was made and returns false.
	 */
	private boolean initEGL() {
		egl = (EGL10) EGLContext.getEGL();

		eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		if (EGL10.EGL_NO_DISPLAY == eglDisplay) {
			Log.e("initEGL", "eglGetDisplay() failed");
			destroyEGL();
			return false;
		}
		Log.e("initEGL", "eglChooseConfig() 1");
		int[] eglVersions = new int[2];
		if (egl.eglInitialize(eglDisplay, eglVersions)) {
			Log.d("initEGL", "EGL version = " + eglVersions[0] + "."
					+ eglVersions[1]);
		} else {
			Log.e("initEGL", "eglInitialize() failed");
			destroyEGL();
			return false;
		}

		Log.e("initEGL", "eglChooseConfig() 2");
		int eglAttributeList[] = { EGL10.EGL_SURFACE_TYPE,
				EGL10.EGL_WINDOW_BIT, EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE,
				8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_BUFFER_SIZE, 24,
				EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };
		EGLConfig eglConfigs[] = new EGLConfig[1];
		int eglConfigNum[] = new int[1];
		// Only one config is requested; success also needs eglConfigNum[0] > 0, since
		// eglChooseConfig can return true with no match.
		if (!(egl.eglChooseConfig(eglDisplay, eglAttributeList, eglConfigs, 1,
				eglConfigNum)
				&& (eglConfigNum[0] > 0))) {
			Log.e("initEGL", "eglChooseConfig() failed");
			destroyEGL();
			return false;
		}
		EGLConfig eglConfig = eglConfigs[0];

		Log.e("initEGL", "eglChooseConfig() 3");
		eglContext = egl.eglCreateContext(eglDisplay, eglConfig,
				EGL10.EGL_NO_CONTEXT, null);
		if (EGL10.EGL_NO_CONTEXT == eglContext) {
			Log.e("initEGL", "eglCreateContext() failed");
			destroyEGL();
			return false;
		}

		Log.e("initEGL", "eglChooseConfig() 4");
		eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig,
				mSurfaceHolder, null);
		if (EGL10.EGL_NO_SURFACE == eglSurface) {
			Log.e("initEGL", "eglCreateWindowSurface() failed");
			destroyEGL();
			return false;
		}

		Log.e("initEGL", "eglChooseConfig() 5");
		// Binding the context to this thread is what lets nativeRender draw here and
		// eglSwapBuffers present the result.
		if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
			Log.e("initEGL", "eglMakeCurrent() failed");
			destroyEGL();
			return false;
		}
		
		setDebugFlags(DEBUG_CHECK_GL_ERROR | DEBUG_LOG_GL_CALLS);
		Log.e("initEGL", "eglChooseConfig() 6");

		return true;
	}
	
    /**
     * Runs once per ticker message on the render thread. Lifecycle events go first so that a pause
     * tears EGL down before any input or frame. Input stays queued while no surface is set. It
     * holds the view's lock, so surfaceDestroyed waits for a frame in progress, and once the
     * surface is gone the next call tears EGL down.
     */
    public synchronized void DoRun()
    {        
        // Guards against calls before createThread has made the render thread.
        if (mThread == null) return;
    	if(!mIsRunning)  return;
		if(!mIsReady) {
			destroyEGL();
			return;
		}
		
		// A return of 0 means EGL setup failed on resume or a pause was just applied, so the frame
		// is skipped.
		if(ThreadCallSynEvent() == 0)
		{
			return ;
		}

		if(CalvoRaRenderer.mSurface == null)
  	      	return;
		
      	ThreadCallNativeEvent();
        	
        if(CalvoRaRenderer.mSurface != null)
        {
		    // Buffers are swapped only when nativeRender returns 0; any other value skips the swap
		    // for this tick.
		    if(CalvoRaRenderer.nativeRender() == 0 && egl != null)
		        egl.eglSwapBuffers(eglDisplay, eglSurface);
      	}

    }
    
	@Override
	public void run() {
		// Turns the render thread into a looper, so the ticker's messages and onDestroy's posted
		// task run here in order; mHandler becomes non-null only now, which lets the ticker start
		// sending.
		Looper.prepare();
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
		    	DoRun();
		    }
		};
		Looper.loop();				
	}

	int ThreadCallSynEvent()
	{
    	if(mSurfaceHolder == null)
    		return 1;
    	
    	syneventcallback event = null;
    	synchronized (mSynEventPool) 
    	{
    		if (!mSynEventPool.isEmpty()) 
    			event = mSynEventPool.remove(0); 

    	}
    	
    	if(event == null)
    		return 1;
    	
    	// Resume: EGL is built only when no surface is recorded, so a resume that follows another
    	// resume reuses the current context; the surface and stored size then go to nativeResume.
    	if(event.event == 1)
    	{
   	    	Log.v("thread","thread nativeResume");
    		if(CalvoRaRenderer.mSurface == null)
    			if(!initEGL())
    				return 0;
    		
    		if(mStartStep == 3)
				CalvoRaRenderer.nativeRun();
    	  	if(mSurfaceHolder != null){
    	  	    CalvoRaRenderer.mSurface = mSurfaceHolder.getSurface();
	    	    CalvoRaRenderer.nativeResume(CalvoRaRenderer.mSurface, CalvoRaRenderer.mWidth, CalvoRaRenderer.mHeight);
    	  	}
 		}
    	else if(event.event == 0){
       	    // Resize passes the size stored by surfaceChanged or onSizeChanged with whatever
       	    // surface is current, which is null before the first resume.
       	    CalvoRaRenderer.nativeResize(CalvoRaRenderer.mSurface, CalvoRaRenderer.mWidth, CalvoRaRenderer.mHeight);
       	    Log.v("thread","thread nativeResize");
    	}
    	else if(event.event == 2){
  	      	// Pause: the engine is paused before EGL goes away, and queued input is dropped so
  	      	// nothing reaches a paused engine.
  	      	CalvoRaRenderer.nativePause();
  	      	destroyEGL();			
		    CalvoRaRenderer.mSurface = null;		
		    synchronized (mEventPool){
			    mEventPool.clear();  
		    }
		    Log.v("thread","thread nativePause");
		    return 0;
    	}
    	return 1;
	}
	
    /**
     * Removes the oldest input event under the list's lock, or returns null when the list is
     * empty.
     */
    NativeEvent PopNativeEvent()
    {
    	synchronized (mEventPool) 
    	{
    		if (!mEventPool.isEmpty()) 
    		{
    			return mEventPool.remove(0); 
    		}
    		else
    			return null;
    	}
    }
    
    void ThreadCallNativeEvent()
    {
		// Drains the whole input queue in one tick, taking one event per lock so the UI thread can
		// keep adding meanwhile; events added during the loop are handled in the same tick.
		for(NativeEvent nativeEvent = PopNativeEvent(); nativeEvent != null; nativeEvent  = PopNativeEvent())
        {
			Log.v("MotionEvent","remove ");
	    	if (nativeEvent.type == NativeEvent.eTouchEvent)
	    	{
	    	    MotionEvent event = nativeEvent.event;
			    // Touch y is shifted up by the status bar height, so a touch at y=100 under a
			    // 24-pixel bar reaches the engine as 76, while x passes unchanged. Actions other
			    // than down, up and move are ignored.
			    int h = CalvoRaActivity.tintManager.getConfig().getStatusBarHeight();

	    	    if( event.getAction() == MotionEvent.ACTION_DOWN)
	    	    {
	    		    CalvoRaRenderer.nativeTouchEventBegin((int)event.getX(), (int)event.getY()-h);
	 	    	}
	    	    else if( event.getAction() == MotionEvent.ACTION_UP)
	    	    {
	    		    CalvoRaRenderer.nativeTouchEventEnd((int)event.getX(), (int)event.getY()-h);
	 	    	}
	    	    else if( event.getAction() == MotionEvent.ACTION_MOVE)
	    	    {
	    		    CalvoRaRenderer.nativeTouchEventMove((int)event.getX(), (int)event.getY()-h);
	 	    	}
	    	}
	    	else if (nativeEvent.type == NativeEvent.eEditEvent)
	    	{
    		    byte[] bytes;
				try {
					// The text reaches the engine as UTF-8 bytes.
					bytes = nativeEvent.strParam.getBytes("UTF8");
					Cocos2dxHelper.nativeSetEditTextDialogResult(bytes);
				} catch (UnsupportedEncodingException pUnsupportedEncodingException) {
				}
	    	}
	    	else if (nativeEvent.type == NativeEvent.eKeyBack)
	    	{
		    	// Each eKeyBack event, queued by deleteBackward once per deleted code point,
		    	// becomes one nativeKeyBack call.
		    	CalvoRaRenderer.nativeKeyBack();
	    	}
        }
    }
    
	/**
	 * mIsRunning keeps later resumes from starting a second render thread.
	 */
	public void createThread() {
		if(!mIsRunning){
			mIsRunning = true;
			mThread = new Thread(this);
			mThread.start();
			sHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Clearing the holder keeps lifecycle events queued, and mIsReady=false leaves DoRun nothing
	 * but the EGL teardown until the surface is created again.
	 */
	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("GLSurfaceView", "ss surfaceDestroyed");
		mSurfaceHolder = null;
        mIsReady = false;
        CalvoRaRenderer.mSurface = null;
		super.surfaceDestroyed(holder);
	}

	/**
	 * Only records the holder and lets DoRun proceed; EGL is rebuilt when the next resume event
	 * finds no surface.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		 Log.d("GLSurfaceView", "ss surfaceCreated");
		 mSurfaceHolder = holder;
		 mIsReady = true;
	}
	

	@Override
	protected void onSizeChanged(final int pNewSurfaceWidth,
			final int pNewSurfaceHeight, final int pOldSurfaceWidth,
			final int pOldSurfaceHeight) {

        // Sizes are stored only outside the layout editor preview; they feed the next resume or
        // resize event.
        if (!this.isInEditMode()) {
            CalvoRaRenderer.mWidth = pNewSurfaceWidth;
            CalvoRaRenderer.mHeight= pNewSurfaceHeight;
        }
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mSurfaceHolder = holder;
        Log.d("GLSurfaceView", "ss surfaceChanged");
		// While bResize stays true, later calls only record the holder, and new sizes reach the
		// engine through onSizeChanged and the next resume.
		if(!CalvoRaRenderer.bResize){
     		CalvoRaRenderer.mWidth = width;
     		CalvoRaRenderer.mHeight = height;
     		CalvoRaRenderer.bResize = true;
     		
     		syneventcallback event =  new syneventcallback();
     	    event.event = 0;
     	    synchronized (mSynEventPool) {
     	        mSynEventPool.add(event);
     	    }
		}
	}
	
	/**
	 * Each resume queues event 1, which makes the render thread rebuild EGL if the surface was
	 * dropped and then hand the surface to nativeResume.
	 */
	public void onResume() {
		super.onResume();
		mStartStep++;
		createThread();
        Log.d("GLSurfaceView", "ss onResume step:"+mStartStep);
 	    syneventcallback event =  new syneventcallback();
 	    event.event = 1;
 	    synchronized (mSynEventPool) {
 	        mSynEventPool.add(event);
 	    }
	}
	
    public void onStart() {
		mStartStep++;
    }
    
    public void onStop() {
    	mStartStep = 0;
    }
    
    /**
     * Stops the ticker, and the render looper quits after one last DoRun, so that a pause still
     * queued reaches the engine.
     */
    public void onDestroy() {
    	mStartStep = 0;
    	mTicker.interrupt();
    	if (mHandler != null)
    		mHandler.post(new Runnable() {
    			@Override
    			public void run() {
    				DoRun();
    				Looper.myLooper().quit();
    			}
    		});
    }

	/**
	 * Pending input is cleared before the pause is queued, so stale touches or text are not
	 * delivered; the render thread clears the queue again when it applies the pause.
	 */
	public void onPause() {
        Log.d("GLSurfaceView", "ss onPause 1");
    	mStartStep = 0;
	    synchronized (mEventPool) {
		    mEventPool.clear();
	    }
	    syneventcallback event =  new syneventcallback();
	    event.event = 2;
	    synchronized (mSynEventPool){
	        mSynEventPool.add(event);
        }
        Log.d("GLSurfaceView", "ss onPause 4");
        super.onPause();
	}
	
    /**设置 输入法参数
     */
    public static void StaticSetIMEParamter(int inputMode,int keyboardReturn) {

		// Can be called from any thread; setImeParamter applies the codes later on sHandler's
		// thread, reading them under the Bundle keys input and return.
		Message msg = new Message();
		msg.what = HANDLER_SET_IMEPARAMETER;
		msg.obj = lxzengineview;
		
		Bundle bundle = new Bundle();  
		bundle.putInt("input", inputMode);  
		bundle.putInt("return", keyboardReturn); 
		msg.setData(bundle); 		
		
		sHandler.sendMessage(msg);

    }
    /**
     * 打开输入法
     * @param pName 首次文本
     */
    public static void openIMEKeyboard(final String pName) {

    	// Posts pName under the key Name; the keyboard opens later on sHandler's thread.
    	Log.d("GLSurfaceView", "openIMEKeyboard");
		Message msg = new Message();
		msg.what = HANDLER_OPEN_IME_KEYBOARD;
		msg.obj = lxzengineview;
		
		Bundle bundle = new Bundle();  
		bundle.putString("Name", pName); 
		msg.setData(bundle); 		
		
		sHandler.sendMessage(msg);
    }
    /**
     * 关闭输入法
     */
    public static void closeIMEKeyboard() {
    	Log.d("GLSurfaceView", "closeIMEKeyboard");
		Message msg = new Message();
		msg.what = HANDLER_CLOSE_IME_KEYBOARD;
		msg.obj = lxzengineview;

		sHandler.sendMessage(msg);
    }
    
    /**
     * 通知引擎 输入法返回键
     */
    public static void ImeKeycodeBack(){
    	// Sent straight to the engine, with no handler hop.
    	CalvoRaRenderer.Notify("ImeKeycodeBack", "");
    }
    
    public  static void openIMEKeyboardSelf(final String pName) {
       	
    	// The field is filled only if it takes focus. The watcher is detached while the text is
    	// set, so the initial text produces no delete or insert events, and mOriginText records it
    	// for the fullscreen path in onEditorAction.
    	if (null != lxzengineview.mCocos2dxEditText
    			&& lxzengineview.mCocos2dxEditText.requestFocus()){
    		
			lxzengineview.mCocos2dxEditText.removeTextChangedListener(lxzengineview);
			lxzengineview.mCocos2dxEditText.setText(pName);
			lxzengineview.mCocos2dxEditText.setSelection(pName.length());
			lxzengineview.mOriginText = pName;
			lxzengineview.mCocos2dxEditText.addTextChangedListener(lxzengineview);
			
			final InputMethodManager imm = (InputMethodManager) lxzengineview.getContext().
					getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(lxzengineview.mCocos2dxEditText, 0);
			
			lxzengineview.mCocos2dxEditText.requestFocus();    
            Log.d("GLSurfaceView", "showSoftInput:"+ pName);
		}
    }

    public static void closeIMEKeyboardSelf() {
		 // Detaching the watcher stops further edits from being forwarded, and focus returns to
		 // the GL view.
		 if (null != lxzengineview.mCocos2dxEditText) {
			 lxzengineview.mCocos2dxEditText.removeTextChangedListener(lxzengineview);
			 final InputMethodManager imm = (InputMethodManager) lxzengineview.getContext().
					 getSystemService(Context.INPUT_METHOD_SERVICE);
			 imm.hideSoftInputFromWindow(lxzengineview.mCocos2dxEditText.getWindowToken(), 0);
			 lxzengineview.requestFocus();
			 Log.d("GLSurfaceView", "HideSoftInput");
		 }
    }
    
    public float mfBrightness;
    /**
     * Stores the value on this instance, but setScreenBrightnessSelf reads it from lxzengineview,
     * the newest view.
     */
    public  void setScreenBrightness(float fVal) {
		 Log.d("GLSurfaceView", "closeIMEKeyboard");
         mfBrightness = fVal;
		Message msg = new Message();
		msg.what =   HANDLER_SET_BRIGHTNESS;
		msg.obj = lxzengineview;
		sHandler.sendMessage(msg);
    }
    
    public  static void setScreenBrightnessSelf() {
        // Runs on sHandler's thread; the window attribute takes 0 to 1, and a negative value
        // leaves brightness to the user setting.
        Window window = CalvoRaActivity.mActive.getWindow(); 
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = lxzengineview.mfBrightness;
        window.setAttributes(lp);
     }
    
    public Cocos2dxEditText getCocos2dxEditText() {
		return mCocos2dxEditText;
	}

	/**
	 * Registers this view as the field's editor-action listener; setImeParamter later replaces it
	 * with its own listener, since a TextView keeps only one.
	 */
	public void setCocos2dxEditText(Cocos2dxEditText pCocos2dxEditText) {
		this.mCocos2dxEditText = pCocos2dxEditText;
		if (null != this.mCocos2dxEditText) {
			this.mCocos2dxEditText.setOnEditorActionListener(this);
			this.mCocos2dxEditText.setCocos2dxGLSurfaceView(this);
			this.requestFocus();
		}
	}

	/**
	 * 是否全屏输入
	 */
	private boolean isFullScreenEdit() {
		// Asks the input method manager whether the keyboard is in fullscreen mode, where results
		// come through onEditorAction instead of afterTextChanged.
		final TextView textField = this.getCocos2dxEditText();
		final InputMethodManager imm = (InputMethodManager)textField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.isFullscreenMode();
	}
	
	/**
	 * 插入字串
	 * @param pResult
	 */
	public void insertText(final String pResult) {	
        // Queues text for the render thread, which passes it to the engine as UTF-8.
        NativeEvent nevent =  new NativeEvent();	
        nevent.type = NativeEvent.eEditEvent;
        nevent.strParam = pResult;
        synchronized (mEventPool) 
        {

		    mEventPool.add(nevent);
    		Log.i("MotionEvent", "Input:" + pResult);

        }
	}
		
	/**
	 * 删除字符
	 */
	public void deleteBackward() {	
		// Queues one back-key event; afterTextChanged and onEditorAction call this once per code
		// point to delete.
		NativeEvent nevent =  new NativeEvent();
		nevent.type = NativeEvent.eKeyBack;
        synchronized (mEventPool) 
        {
        	mEventPool.add(nevent);
    		Log.i("MotionEvent", "Input: NativeEvent.eKeyBack");

        }
	}
	
	/**
	 * 最新文本
	 */
	private String mText;
	
	/**
	 * 原始文本
	 */
	private String mOriginText;
	
	/**
	 * 把文本变化转成插入或删除事件
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Fullscreen edits are skipped here; onEditorAction sends their result instead. After the
		// prefix that mText and the new text share, mText is deleted and the new text inserted.
		// For example, "ab"→"abcd" inserts "cd", "teh"→"the" sends two deletes and inserts "he",
		// and "ab😀"→"ab" sends one delete, because codePointCount counts the surrogate pair once.
		if( this.isFullScreenEdit() ){
			//全屏输入不处理
			//后再触发actionDone事件，保存结果
			return;
		}

		//非全屏输入
		int nPrefix = 0;
		while (nPrefix < s.length() && nPrefix < mText.length() && s.charAt(nPrefix) == mText.charAt(nPrefix))
			++nPrefix;
		// Backs off one char when the shared prefix ends on a high surrogate, so a pair whose low
		// halves differ is deleted and reinserted whole rather than split.
		if (nPrefix > 0 && Character.isHighSurrogate(mText.charAt(nPrefix - 1)))
			--nPrefix;
		//删除字符
		String deletetext = mText.subSequence(nPrefix, mText.length()).toString();
		int characterCount = deletetext.codePointCount(0, deletetext.length());
        for (int i = 0; i < characterCount; ++i) {
        	this.deleteBackward();
        }
		if( s.length() > nPrefix ) {
			//插入字符
			String insertText = s.subSequence(nPrefix, s.length()).toString();
			this.insertText(insertText);
		}
		mText = s.toString();
	}
	
	@Override
	public void beforeTextChanged(final CharSequence pCharSequence, final int start, final int count, final int after) {
		// Snapshot of the text before each change; afterTextChanged compares the new text against
		// it.
		mText = pCharSequence.toString();
	}

	@Override
	public void onTextChanged(final CharSequence pCharSequence, final int start, final int before, final int count) {
	}

	@Override
	public boolean onEditorAction(final TextView pTextView, final int pActionID, final KeyEvent pKeyEvent) {
		// Fullscreen only: the engine text is replaced wholesale by deleting as many code points
		// as mOriginText has and inserting the field's text. For example, original "hi" and result
		// "hey" send two deletes and then "hey\n"; an empty result sends "\n".
		if(this.getCocos2dxEditText()==pTextView && this.isFullScreenEdit()){
			//全屏输入时 删除原有的文本
			//Editor在setText时仍然走文本接口，仿照afterTextChanged 处理逻辑
			//1 、删除原有文本
			int characterCount = mOriginText == null ? 0 : mOriginText.codePointCount(0, mOriginText.length());
	        for (int i = characterCount; i > 0; --i) {
	        	this.deleteBackward();
	        }
	        //2 、插入editor的结果
	        String text =  pTextView.getText().toString();
	        if(text.compareTo("") == 0){
	        	//如果初次text结果为空时，即插入 \n 字符
	        	text = "\n";
	        }
			
			if('\n' != text.charAt(text.length() - 1)){
				//不是 \n 结果时，补一个
				text += '\n';
			}
			this.insertText(text);
		}

		// Both paths return false, leaving the action unconsumed so the text view's default
		// handling still runs.
		if(pActionID == EditorInfo.IME_ACTION_DONE) {
			//结束输入
			this.requestFocus();
			return false;
		}
		return false;
	}

	 private int mInputFlagConstraints;
	 private int mInputModeContraints;

	 /**
	  * inputMode codes accepted by setImeParamter.
	  */
	 private final int kEditBoxInputModeAny = 0;
	 private final int kEditBoxInputModeEmailAddr = 1;
	 private final int kEditBoxInputModeNumeric = 2;
	 private final int kEditBoxInputModePhoneNumber = 3;
	 private final int kEditBoxInputModeUrl = 4;
	 private final int kEditBoxInputModeDecimal = 5;
	 private final int kEditBoxInputModeSingleLine = 6;

	 /**
	  * keyboardReturn codes accepted by setImeParamter.
	  */
	 private final int kKeyboardReturnTypeDefault = 0;
	 private final int kKeyboardReturnTypeDone = 1;
	 private final int kKeyboardReturnTypeSend = 2;
	 private final int kKeyboardReturnTypeSearch = 3;
	 private final int kKeyboardReturnTypeGo = 4;
		
	 /**
	  * Runs on the sHandler thread. NO_EXTRACT_UI is added first and the options are re-read
	  * without their action, so every action below keeps it and replaces an earlier call's.
	  */
	 void setImeParamter(int inputMode,int keyboardReturn)
	 {   

         Log.d("setImeParamter" , "" + inputMode + "," + keyboardReturn);  

         int oldImeOptions = mCocos2dxEditText.getImeOptions();
		 mCocos2dxEditText.setImeOptions(oldImeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
		 oldImeOptions = mCocos2dxEditText.getImeOptions() & ~EditorInfo.IME_MASK_ACTION;
		
		 // An unknown inputMode matches no case and keeps the constraint from the previous call,
		 // or 0 before any.
		 switch (inputMode) {
		 case kEditBoxInputModeAny:
			 mInputModeContraints = InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_MULTI_LINE;
			 break;
		 case kEditBoxInputModeEmailAddr:
			 mInputModeContraints = InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			 break;
		 case kEditBoxInputModeNumeric:
			 mInputModeContraints = InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_SIGNED;
			 break;
		 case kEditBoxInputModePhoneNumber:
			 mInputModeContraints = InputType.TYPE_CLASS_PHONE;
			 break;
		 case kEditBoxInputModeUrl:
			 mInputModeContraints = InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_URI;
			 break;
		 case kEditBoxInputModeDecimal:
			 mInputModeContraints = InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL
					| InputType.TYPE_NUMBER_FLAG_SIGNED;
			 break;
		 case kEditBoxInputModeSingleLine:
			 mInputModeContraints = InputType.TYPE_CLASS_TEXT;
			 break;
		 }

		mCocos2dxEditText.setInputType(mInputModeContraints
				| mInputFlagConstraints);

		// An unknown return code falls to IME_ACTION_NONE, the same as the default code.
		switch (keyboardReturn) {
		case kKeyboardReturnTypeDefault:
			mCocos2dxEditText.setImeOptions(oldImeOptions
					| EditorInfo.IME_ACTION_NONE);
			break;
		case kKeyboardReturnTypeDone:
			mCocos2dxEditText.setImeOptions(oldImeOptions
					| EditorInfo.IME_ACTION_DONE);
			break;
		case kKeyboardReturnTypeSend:
			mCocos2dxEditText.setImeOptions(oldImeOptions
					| EditorInfo.IME_ACTION_SEND);
			break;
		case kKeyboardReturnTypeSearch:
			mCocos2dxEditText.setImeOptions(oldImeOptions
					| EditorInfo.IME_ACTION_SEARCH);
			break;
		case kKeyboardReturnTypeGo:
			mCocos2dxEditText.setImeOptions(oldImeOptions
					| EditorInfo.IME_ACTION_GO);
			break;
		default:
			mCocos2dxEditText.setImeOptions(oldImeOptions
					| EditorInfo.IME_ACTION_NONE);
			break;
		}
		
		// Replaces any earlier listener, including this view's onEditorAction, so from here on
		// every action is reported to the engine as an ImeReturn notification and consumed by
		// returning true.
		mCocos2dxEditText.setOnEditorActionListener(new OnEditorActionListener() { 
            @Override 
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d("CalvoRaView" , "" + actionId + "," + event);  
                if(actionId == EditorInfo.IME_ACTION_SEND) { 
                	 CalvoRaRenderer.Notify("ImeReturn", "OnActionSend");
                	 return true;
                } 
                else if(actionId == EditorInfo.IME_ACTION_GO) { 
                	 CalvoRaRenderer.Notify("ImeReturn", "OnActionGo");
                	 return true;
                }
                else if(actionId == EditorInfo.IME_ACTION_SEARCH) { 
                	 CalvoRaRenderer.Notify("ImeReturn", "OnActionSearch");
                	 return true;
                }
                else if(actionId == EditorInfo.IME_ACTION_DONE) { 
                	 CalvoRaRenderer.Notify("ImeReturn", "OnActionDone");
                	 return true;
                }
                else{
                	CalvoRaRenderer.Notify("ImeReturn", "OnActionNone");
                	return true;
                }
            } 
		}); 
	 }
}
