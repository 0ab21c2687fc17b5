package com.zbar.lib;

import android.app.Activity;

/**
 * Stand-in for the camera QR scanner's activity, which is not served as a package. It is a plain
 * activity: the app starts it for a result, and a run answers for it with SCAN_RESULT or
 * ERROR_INFO.
 */
public class CaptureActivity extends Activity
{
}
