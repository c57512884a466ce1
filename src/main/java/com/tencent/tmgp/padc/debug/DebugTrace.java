/*
 * Wraps android.util.Log so every call does nothing in release builds; d() and i() share one fixed
 * tag, while e() takes its caller's tag.
 */
package com.tencent.tmgp.padc.debug;

import android.util.Log;

import com.tencent.tmgp.padc.BuildConfig;

/**
 * Debug logging to android.util.Log, silent unless BuildConfig.DEBUG is true.
 */
public class DebugTrace {
	private static final String TAG = "padc";

	public static void d(String msg) {
		if (BuildConfig.DEBUG) Log.d(TAG, msg);
	}

	public static void i(String msg) {
		if (BuildConfig.DEBUG) Log.i(TAG, msg);
	}

	public static void e(String tag, Exception e) {
		// String.valueOf makes the message "null" for a null exception rather than throwing.
		if (BuildConfig.DEBUG) Log.e(tag, String.valueOf(e), e);
	}
}
