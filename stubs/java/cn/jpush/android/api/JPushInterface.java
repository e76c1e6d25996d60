// Stand-in for JPush's JPushInterface: ids made once per install and kept in SharedPreferences.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static String getUdid(Context context) {
		return id(context, "udid");
	}

	/**
	 * Makes random local ids; real JPush gets its registration id from its push service.
	 */
	public static String getRegistrationID(Context context) {
		return id(context, "rid");
	}

	private static synchronized String id(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
		String v = sp.getString(key, null);
		if (v == null) {
			v = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(key, v).commit();
		}
		return v;
	}
}
