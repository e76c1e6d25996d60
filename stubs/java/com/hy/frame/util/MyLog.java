/* Stand-in for the com.hy.frame library (its android.util.Log wrapper), written for this app's callers. */
package com.hy.frame.util;

import android.util.Log;

public class MyLog {
	private static final String TAG = "MyLog";

	public static void d(Object msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(Class<?> cls, Object msg) {
		Log.d(cls.getSimpleName(), String.valueOf(msg));
	}

	public static void e(Object msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(Class<?> cls, Object msg) {
		Log.e(cls.getSimpleName(), String.valueOf(msg));
	}

	public static void i(Object msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
