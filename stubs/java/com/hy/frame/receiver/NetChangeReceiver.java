/* Stand-in for the com.hy.frame library (its network change receiver), written for this app's callers. */
package com.hy.frame.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.hy.frame.util.MyShare;

public class NetChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// 保存网络类型，无连接为 -1
		MyShare.get(context).putInt("NET_STATUS", info != null && info.isConnected() ? info.getType() : -1);
		context.sendBroadcast(new Intent("com.hy.frame.ACTION_NET_CHANGE"));
	}
}
