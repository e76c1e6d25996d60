/* Stand-in for the com.hy.frame library (its SharedPreferences wrapper), written for this app's callers. */
package com.hy.frame.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MyShare {
	private final SharedPreferences sp;

	private MyShare(SharedPreferences sp) {
		this.sp = sp;
	}

	public static MyShare get(Context context) {
		return new MyShare(context.getSharedPreferences("hy_frame_share", Context.MODE_PRIVATE));
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	/** 没有时为 0 */
	public int getInt(String key) {
		return sp.getInt(key, 0);
	}

	/** value 为 null 时删除 */
	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public String getString(String key) {
		return sp.getString(key, null);
	}
}
