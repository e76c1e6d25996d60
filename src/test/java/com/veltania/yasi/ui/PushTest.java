/*
 * Sends push broadcasts to the app and checks the personal tab's message badge and where an opened
 * notification leads. Received notifications raise a saved count that shows as "99+" above 99, and
 * opening the messages resets it. An opened one starts the splash, which passes the notification
 * on to MainActivity, which opens WebActivity with its message and url.
 */
package com.veltania.yasi.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.hy.frame.util.MyShare;
import com.veltania.yasi.AppTest;
import com.veltania.yasi.R;
import com.veltania.yasi.common.MyApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

/** A received notification raises the personal badge; an opened one reaches MainActivity.checkExtra. */
public class PushTest extends AppTest {

	@Test
	public void receivedRaisesBadgeCappedAt99() throws Exception {
		login(PHONE);
		// Presets the saved count to 98, so one notification reaches 99 and a second reaches 100.
		MyShare.get(RuntimeEnvironment.getApplication()).putInt("MESSAGE_COUNT", 98);
		// The category is required so the broadcast reaches the app's receiver.
		broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory("com.veltania.yasi"));
		MainActivity act = start(MainActivity.class, null).get();
		act.findViewById(R.id.main_navPersonal).performClick();
		ShadowLooper.idleMainLooper();
		TextView num = act.findViewById(R.id.personal_txtNum);
		assertEquals("99", num.getText().toString());
		broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory("com.veltania.yasi"));
		// Switching tabs makes the personal tab refresh its badge.
		act.findViewById(R.id.main_navSchedule).performClick();
		act.findViewById(R.id.main_navPersonal).performClick();
		ShadowLooper.idleMainLooper();
		// A count of 100 is shown as "99+".
		assertEquals("99+", num.getText().toString());
		act.findViewById(R.id.personal_txtMessage).performClick();
		// Opening the messages resets the saved count to 0.
		assertEquals(0, MyShare.get(act).getInt("MESSAGE_COUNT"));
	}

	@Test
	public void openedWebNotificationReachesMain() throws Exception {
		login(PHONE);
		// Clearing the in-memory values makes the splash fetch the user again before it continues.
		MyApplication.getApp().clear();
		String extra = "{\"type\":\"1001\",\"message\":\"新课程\",\"url\":\"https://www.example.com/n\"}";
		broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.veltania.yasi")
				.putExtra(JPushInterface.EXTRA_EXTRA, extra));
		// Opening a notification starts LaunchActivity from the application context.
		Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
		LaunchActivity splash = start(LaunchActivity.class, launch).get();
		await(() -> MyApplication.getApp().getValue("USER_INFO") != null);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// The splash forwards the notification to MainActivity, which opens WebActivity with the
		// message in FLAG and the url in FLAG2.
		MainActivity act = start(MainActivity.class, awaitNext(splash)).get();
		Intent web = shadowOf(act).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("新课程", web.getStringExtra("FLAG"));
		assertEquals("https://www.example.com/n", web.getStringExtra("FLAG2"));
	}
}
