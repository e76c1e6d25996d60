/*
 * Robolectric tests of MainActivity's schedule screen, run after logging in with PHONE and opening
 * the activity. The @Before step stores the activity and its course ListView in act and lv, which
 * every test then reads. grid and page find the attached calendar page for a month. lessonDays
 * builds the expected lesson dates from OFFSETS and today's real date, and marked collects the
 * dates an adapter flags, so most tests compare these two sets. Because the tests use
 * LocalDate.now() and real sleeps, their expected values change with the day they run.
 */
package com.veltania.yasi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hy.frame.view.LoadingDialog;
import com.veltania.yasi.AppTest;
import com.veltania.yasi.R;
import com.veltania.yasi.adapter.CalenderAdapter;
import com.veltania.yasi.adapter.CourseAdapter;
import com.veltania.yasi.bean.CurDay;
import com.veltania.yasi.bean.DayInfo;
import com.veltania.yasi.qrcode.QrcodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/** Month pages, per-month requests, course marks, the day's course list, helper row, lesson and scan. */
public class ScheduleTest extends AppTest {
	/**
	 * lessonDays keeps only the offsets that fall inside the asked month, so on the first of a
	 * month the -1 and -2 lessons belong to the previous month's page.
	 */
	private static final int[] OFFSETS = {-35, -2, -1, 0, 1, 2, 35}; // the seed's lessons of student A
	private MainActivity act;
	private ListView lv;

	@Before
	public void open() throws Exception {
		// Idling the main looper lets posted start-up work run. The wait needs the adapter to be
		// non-null before it calls getCount, and it needs more than one row because row 0 is the
		// helper row, as the first test asserts.
		login(PHONE);
		act = start(MainActivity.class, null).get();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		lv = act.findViewById(R.id.schedule_lvData);
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);

	}

	/** The calendar page of the month that holds the given day. */
	private GridView grid(LocalDate month) {
		// Only pages that are currently attached as ViewPager children are searched. Each page is
		// matched by the first seven characters (year and month) of the ISO date in its cell 15.
		ViewPager vp = act.findViewById(R.id.schedule_vpCalendar);
		for (int i = 0; i < vp.getChildCount(); i++) {
			GridView gdv = vp.getChildAt(i).findViewById(R.id.schedule_gdvCalendar);
			if (((DayInfo) gdv.getItemAtPosition(15)).getDate().startsWith(month.toString().substring(0, 7))) return gdv;
		}
		// This is reached when the month's page is not attached at the moment of the call.
		throw new AssertionError("no page for " + month);
	}

	private CalenderAdapter page(LocalDate month) {
		return (CalenderAdapter) grid(month).getAdapter();
	}

	/**
	 * Dates are ISO strings from LocalDate.toString, and TreeSet keeps them sorted so a failed
	 * assertion prints them in order.
	 */
	private static Set<String> lessonDays(LocalDate month) {
		Set<String> days = new TreeSet<String>();
		for (int o : OFFSETS) {
			LocalDate d = LocalDate.now().plusDays(o);
			if (d.getMonth() == month.getMonth() && d.getYear() == month.getYear()) days.add(d.toString());
		}
		return days;
	}

	/**
	 * The comparison with lessonDays holds only if DayInfo dates use the same ISO format as
	 * LocalDate.toString.
	 */
	private static Set<String> marked(CalenderAdapter a) {
		Set<String> days = new TreeSet<String>();
		for (int i = 0; i < a.getCount(); i++) if (a.getItem(i).isHave()) days.add(a.getItem(i).getDate());
		return days;
	}

	@Test
	public void todayMarksListHelperAndLesson() throws Exception {
		LocalDate today = LocalDate.now();
		CalenderAdapter a = page(today);
		assertEquals(lessonDays(today), marked(a));
		// getSelect is one more than the adapter position of the selected cell, which is why 1 is
		// subtracted here and pos + 1 is expected later.
		DayInfo sel = a.getItem(a.getSelect() - 1);
		assertEquals(today.toString(), sel.getDate());
		assertEquals(1, sel.getDayType());
		CourseAdapter ca = (CourseAdapter) lv.getAdapter();
		assertEquals("HELPER", ca.getItem(0).getCourseSN());
		assertEquals("BC1004", ca.getItem(1).getBeginClassSN());
		View row = ca.getView(1, null, lv);
		// Each status character sits on its own line, so the label reads vertically.
		assertEquals("进\n行\n中", ((TextView) row.findViewById(R.id.course_i_txtState)).getText().toString());
		lv.performItemClick(null, 0, 0);
		// getNextStartedActivity removes the intent it returns, so the next call after the second
		// click sees the lesson intent.
		Intent web = shadowOf(act).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://www.example.com/helper", web.getStringExtra("FLAG2"));
		lv.performItemClick(null, 1, 1);
		Intent lesson = shadowOf(act).getNextStartedActivity();
		assertEquals(LessonActivity.class.getName(), lesson.getComponent().getClassName());
		assertEquals("BC1004", ((CurDay) lesson.getSerializableExtra("FLAG")).getBeginClassSN());
		assertEquals(today.toString(), ((DayInfo) lesson.getSerializableExtra("FLAG2")).getDate());
	}

	@Test
	public void pastDayClickListsEndedLessons() throws Exception {
		LocalDate day = LocalDate.now().minusDays(1);
		// Yesterday is used unless today is the first of the month, in which case tomorrow is used
		// so the day stays on the current page; on the first of a month the expected state is
		// therefore the not-started one.
		if (day.getMonth() != LocalDate.now().getMonth()) day = LocalDate.now().plusDays(1);
		CalenderAdapter a = page(LocalDate.now());
		int pos = 0;
		while (!a.getItem(pos).getDate().equals(day.toString())) pos++;
		grid(LocalDate.now()).performItemClick(null, pos, pos);
		assertEquals(pos + 1, a.getSelect());
		CourseAdapter ca = (CourseAdapter) lv.getAdapter();
		assertEquals(day.toString(), ca.getDi().getDate());
		// The state is read from the last row, after the helper row and any earlier lessons.
		View row = ca.getView(ca.getCount() - 1, null, lv);
		String state = day.isBefore(LocalDate.now()) ? "结\n束" : "未\n开\n始";
		assertEquals(state, ((TextView) row.findViewById(R.id.course_i_txtState)).getText().toString());
	}

	@Test
	public void monthButtonsRequestMonthsUpToTheLimit() throws Exception {
		Thread.sleep(3000); // the screen takes no clicks for 3 s of real time after it opens
		act.findViewById(R.id.schedule_imgNextMonth).performClick();
		LocalDate next = LocalDate.now().plusMonths(1);
		TextView month = act.findViewById(R.id.schedule_txtCurMonth);
		assertEquals(String.format("%02d月", next.getMonthValue()), month.getText().toString());
		// This waits for the next month's reply to mark its lesson days.
		await(() -> marked(page(next)).equals(lessonDays(next)));
		// One click plus eleven more reaches +12 months. The thirteenth click then only shows the
		// limit toast and leaves the label unchanged.
		for (int i = 1; i < 12; i++) {
			act.findViewById(R.id.schedule_imgNextMonth).performClick();
		}
		assertEquals(String.format("%02d月", LocalDate.now().plusMonths(12).getMonthValue()), month.getText().toString());
		act.findViewById(R.id.schedule_imgNextMonth).performClick();
		assertEquals("童鞋，只能查看+-12个月的课程表哦", ShadowToast.getTextOfLatestToast());
		// The right header button opens the scan screen.
		act.findViewById(R.id.head_vRight).performClick();
		assertEquals(QrcodeActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	/** A later month with a lesson (today + 35 days) and its page number. */
	private static final LocalDate LATER = LocalDate.now().plusDays(35);
	/**
	 * Page 12 is the current month, so a lesson 35 days ahead is usually on page 13. From the 30th
	 * of a 31-day month, 35 days lands two months ahead, which gives page 14.
	 */
	private static final int LATER_PAGE = 12 + (int) ChronoUnit.MONTHS.between(LocalDate.now().withDayOfMonth(1), LATER.withDayOfMonth(1));

	@Test
	public void replyForALeftMonthIsKeptForThatMonth() throws Exception {
		ViewPager vp = act.findViewById(R.id.schedule_vpCalendar);
		vp.setCurrentItem(LATER_PAGE);
		// The ViewPager leaves the later month before that month's reply can arrive.
		vp.setCurrentItem(12); // back before the later month's reply arrives
		// The real sleep gives the request time to finish, and idling then runs its callbacks on
		// the main thread. The later page must still get its own marks, and the current page must
		// keep its own.
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		vp.setCurrentItem(LATER_PAGE);
		assertEquals(lessonDays(LATER), marked(page(LATER)));
		assertEquals(lessonDays(LocalDate.now()), marked(page(LocalDate.now())));
	}

	@Test
	public void selectedDayStaysWhenItsMonthIsShownAgain() throws Exception {
		ViewPager vp = act.findViewById(R.id.schedule_vpCalendar);
		vp.setCurrentItem(LATER_PAGE);
		await(() -> marked(page(LATER)).equals(lessonDays(LATER)));
		CalenderAdapter a = page(LATER);
		int pos = 0;
		while (!a.getItem(pos).getDate().equals(LATER.toString())) pos++;
		grid(LATER).performItemClick(null, pos, pos);
		// The ViewPager goes to the current month and returns to the later one without any new
		// click.
		vp.setCurrentItem(12);
		vp.setCurrentItem(LATER_PAGE);
		assertEquals(View.VISIBLE, lv.getVisibility());
		// The list must still show the day picked on the later page.
		assertEquals(LATER.toString(), ((CourseAdapter) lv.getAdapter()).getDi().getDate());
	}

	@Test
	public void failedMonthRequestClosesTheLoadingDialog() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		// The connectivity broadcast lets registered receivers observe the change before a fresh
		// MainActivity is started.
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		MainActivity again = start(MainActivity.class, null).get();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		awaitToast(again.getString(R.string.API_FLAG_NET_FAIL));
		// The loading dialog must have been shown for the month request and then closed when the
		// request failed.
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
