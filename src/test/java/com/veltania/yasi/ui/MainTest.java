/*
 * Starts MainActivity for a logged-in user. It checks that the device is registered with the
 * server under its push ids, that the tabs and back key behave (back returns to the schedule, then
 * needs a second press to go home), and that a notification's beginClassDate selects that day in
 * the schedule, both at launch and through a later intent.
 */
package com.veltania.yasi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.veltania.yasi.AppTest;
import com.veltania.yasi.R;
import com.veltania.yasi.adapter.CourseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

/** Tabs, back twice to exit, device registration, a date from a notification selected in the schedule. */
public class MainTest extends AppTest {

	/**
	 * Every test here needs a logged-in user before MainActivity starts.
	 */
	@Before
	public void logIn() throws Exception {
		login(PHONE);
	}

	@Test
	public void tabsBackTwiceAndDeviceRegistered() throws Exception {
		MainActivity act = start(MainActivity.class, null).get();
		await(() -> server.getDevices(GUID).containsKey(JPushInterface.getUdid(act)));
		// The server keeps devices per user, keyed by the push udid, with the registration id as
		// the value.
		assertEquals(JPushInterface.getRegistrationID(act), server.getDevices(GUID).get(JPushInterface.getUdid(act)));
		act.findViewById(R.id.main_navPersonal).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(act.findViewById(R.id.main_navPersonal).isSelected());
		assertTrue(act.findViewById(R.id.personal_txtUserName).isShown());
		// Back on the personal tab returns to the schedule tab instead of leaving.
		act.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertTrue(act.findViewById(R.id.main_navSchedule).isSelected());
		assertFalse(act.findViewById(R.id.personal_txtUserName).isShown());
		// The first back on the schedule only toasts; the second starts the home screen and
		// finishes.
		act.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		act.onBackPressed();
		assertTrue(shadowOf(act).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(act.isFinishing());
	}

	@Test
	public void notificationDateIsSelected() throws Exception {
		// a lesson day of this student in this month other than today (seed offsets -2, -1, +1, +2)
		LocalDate today = LocalDate.now(), day = today.plusDays(1);
		// If tomorrow falls in the next month, yesterday is used, so the day stays in the month
		// the schedule shows; for example, on 2026-03-31 the day becomes 2026-03-30.
		if (day.getMonthValue() != today.getMonthValue()) day = today.minusDays(1);
		Intent intent = new Intent().putExtra(JPushInterface.EXTRA_EXTRA,
				"{\"type\":\"1002\",\"beginClassDate\":\"" + day + "\"}");
		ActivityController<MainActivity> main = start(MainActivity.class, intent);
		// Gives the schedule time to load before its list is searched for.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		ListView lv = main.get().findViewById(R.id.schedule_lvData);
		await(() -> lv.getAdapter() != null);
		// The schedule adapter's DayInfo carries the selected day as yyyy-MM-dd.
		assertEquals(day.toString(), ((CourseAdapter) lv.getAdapter()).getDi().getDate());
		// another one while this month is shown
		main.newIntent(new Intent().putExtra(JPushInterface.EXTRA_EXTRA,
				"{\"type\":\"1002\",\"beginClassDate\":\"" + today + "\"}"));
		// A new intent on the running activity moves the selection to today without restarting it.
		await(() -> today.toString().equals(((CourseAdapter) lv.getAdapter()).getDi().getDate()));
	}
}
