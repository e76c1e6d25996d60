/* Stand-in for the com.hy.frame library (its string/list/format helpers), written for this app's callers. */
package com.hy.frame.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

public class HyUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNoEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	public static boolean isNoEmpty(List<?> list) {
		return !isEmpty(list);
	}

	/** 11位，1开头 */
	public static boolean isMobile(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	public static boolean isEmail(String s) {
		return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 读不到时返回 null */
	public static PackageInfo getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}
}
