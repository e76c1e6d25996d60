/*
 * Handles push notification broadcasts: a received notification adds one to an unread count in
 * shared storage, and an opened one starts LaunchActivity with the notification's extras. Any
 * other action is ignored.
 */
package com.veltania.yasi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hy.frame.util.MyShare;
import com.veltania.yasi.ui.LaunchActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的接收器
 *
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
			// 收到通知，未读消息数加一
			MyShare share = MyShare.get(context);
			share.putInt("MESSAGE_COUNT", share.getInt("MESSAGE_COUNT") + 1);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
			// 点击通知，带着附加信息打开启动页
			Intent i = new Intent(context, LaunchActivity.class);
			i.putExtras(intent);
			// NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP clears
			// activities above an existing LaunchActivity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}
	}
}
