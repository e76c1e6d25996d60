// Stand-in for the Umeng update SDK's UmengUpdateAgent. No update server: the latest version is
// whatever setLatestVersion set (none by default), compared with the installed versionCode. With no
// network the check cannot reach a server and answers status 3 (timeout).
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener updateListener;
	private static UmengDialogButtonListener dialogListener;
	private static UpdateResponse latest;

	/** 设置最新版本 (null 版本名 = 没有) */
	public static void setLatestVersion(int versionCode, String versionName, String updateLog) {
		latest = versionName == null ? null : new UpdateResponse(versionCode, versionName, updateLog);
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		updateListener = l;
	}

	public static void setDialogListener(UmengDialogButtonListener l) {
		dialogListener = l;
	}

	public static void forceUpdate(Context context) {
		int cur;
		try {
			cur = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			cur = 0;
		}
		final UpdateResponse r = latest != null && latest.versionCode > cur ? latest : null;
		final boolean online = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo() != null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (updateListener != null)
					updateListener.onUpdateReturned(!online ? 3 : r != null ? 0 : 1, r);
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse r) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + r.version).setMessage(r.updateLog)
				.setPositiveButton("立即更新", (d, w) -> click(5))
				.setNegativeButton("以后再说", (d, w) -> click(6)).show();
	}

	private static void click(int status) {
		if (dialogListener != null)
			dialogListener.onClick(status);
	}
}
