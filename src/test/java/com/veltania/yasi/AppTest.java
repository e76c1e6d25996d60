/*
 * Base class for Robolectric tests that start a local backend on a fixed port once per test class
 * and drive the app against it. Requests go through MyHttpClient, whose replies come from worker
 * threads and are posted to the main looper, so await polls a condition while idling that looper
 * and fails after 10 seconds. Helpers log in the way the app does, look up a lesson in the
 * schedule, deliver broadcasts to manifest receivers and launch activities.
 */
package com.veltania.yasi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.hy.frame.http.IMyHttpListener;
import com.hy.frame.http.MyAjaxParams;
import com.veltania.yasi.bean.CurDay;
import com.veltania.yasi.bean.CurMonth;
import com.veltania.yasi.bean.DayInfo;
import com.veltania.yasi.bean.LoginToken;
import com.veltania.yasi.bean.ScheduleResult;
import com.veltania.yasi.bean.UserInfo;
import com.veltania.yasi.common.MyApplication;
import com.veltania.yasi.common.MyHttpClient;
import com.veltania.yasi.util.ComUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Runs the stand-in backend for each test class and gives the waits the app's worker threads need. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String PHONE = "13800138001";
	protected static final String GUID = "6f1d2c3a-8b4e-4f5a-9c7d-1a2b3c4d5e01";
	/**
	 * Shared by all tests of a subclass; started before the first test and stopped after the last.
	 */
	protected static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new BackendServer(18321);
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (replies arrive from worker threads). */
	protected static void await(Callable<Boolean> cond) throws Exception {
		// The condition is checked before each sleep, so a condition that already holds returns
		// without idling; each round sleeps 20 ms, then runs queued main-looper tasks such as
		// MyHttpClient's deliver.
		long end = System.currentTimeMillis() + 10000;
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static void awaitToast(String text) throws Exception {
		// Compares only the latest toast, so a match needs the expected text to be the most recent
		// one shown.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static Intent awaitNext(Activity act) throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity consumes the intent it returns, so the array keeps the one that
		// ended the wait.
		await(() -> (next[0] = shadowOf(act).getNextStartedActivity()) != null);
		return next[0];
	}

	/** One request through the app's own client; returns the reply object or throws with the error. */
	protected static Object call(boolean post, int api, MyAjaxParams p, Class<?> cls, String token) throws Exception {
		return call(post, api, p, cls, false, token);
	}

	protected static Object call(boolean post, int api, MyAjaxParams p, Class<?> cls, boolean list, String token)
			throws Exception {
		// res[1] stays null until a callback fires, which is what the wait checks; res[0] holds
		// either the reply or "code:message".
		final Object[] res = new Object[2];
		MyHttpClient client = new MyHttpClient(RuntimeEnvironment.getApplication(), new IMyHttpListener() {
			public void onRequestSuccess(int code, Object obj, String msg) { res[0] = obj; res[1] = true; }
			public void onRequestError(int code, int err, String msg) { res[0] = err + ":" + msg; res[1] = false; }
		});
		if (token != null) client.addHeader("Authorization", token);
		if (post) client.post(api, p, cls); else client.get(api, p, cls, list);
		await(() -> res[1] != null);
		// An error becomes an AssertionError such as "500:bad" for status 500 with message "bad".
		if (!(Boolean) res[1]) throw new AssertionError(res[0]);
		return res[0];
	}

	/** Logs in through the backend as LoginActivity does and stores the values it stores. */
	protected static String login(String phone) throws Exception {
		MyAjaxParams p = new MyAjaxParams();
		p.put("mobile", phone);
		p.put("loginType", 1);
		// Signed last, after the other fields are in place.
		p.put("sign", ComUtil.encryptParam(p));
		// Requesting a code first gives the server one to hand back through getLastCode.
		call(true, R.string.API_USER_GETCODE, p, String.class, null);
		p = new MyAjaxParams();
		p.put("mobile", phone);
		p.put("code", server.getLastCode(phone));
		p.put("loginType", 1);
		p.put("sign", ComUtil.encryptParam(p));
		String token = ((LoginToken) call(true, R.string.API_USER_LOGIN, p, LoginToken.class, null)).getToken();
		ComUtil.login(RuntimeEnvironment.getApplication(), token);
		MyApplication app = MyApplication.getApp();
		// Sends the same "Token "-prefixed header that is then stored as USER_TOKEN.
		app.putValue("USER_INFO", call(false, R.string.API_USER_CHECK, null, UserInfo.class, "Token " + token));
		app.putValue("USER_LOGIN", true);
		app.putValue("USER_TOKEN", "Token " + token);
		return token;
	}

	/** Plays the system's part: hands the broadcast to each manifest receiver that takes it. */
	protected static void broadcast(Intent intent) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Finds only receivers declared in the manifest, and creates a fresh instance of each, as
		// the system would.
		for (ResolveInfo ri : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(ri.activityInfo.name).newInstance()).onReceive(app, intent);
		}
		// Idles afterwards so anything the receiver posted runs before the test checks its
		// results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The student's lesson as the schedule hands it on: its CurDay and the calendar day it falls on. */
	protected static Intent lesson(String sn, String token) throws Exception {
		MyAjaxParams p = new MyAjaxParams();
		// One page of up to 999 entries covering today ±40 days, so the lesson must fall inside
		// that window.
		p.put("PageIndex", 1);
		p.put("PageSize", 999);
		p.put("startDate", LocalDate.now().minusDays(40).toString());
		p.put("endDate", LocalDate.now().plusDays(40).toString());
		// Requested with list true, so the reply is a List and the schedule is its first element.
		List<?> res = (List<?>) call(false, R.string.API_SCHEDULE, p, ScheduleResult.class, true, "Token " + token);
		for (CurMonth cm : ((ScheduleResult) res.get(0)).getCoursesPerMonth()) {
			for (CurDay cd : cm.getCoursesPerDay()) {
				if (cd.getBeginClassSN().equals(sn)) {
					LocalDate d = LocalDate.parse(cm.getDate()), t = LocalDate.now();
					Calendar cal = Calendar.getInstance();
					cal.set(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
					// Month indices are zero-based on both sides, as DayInfo compares them with
					// Calendar months.
					DayInfo di = new DayInfo(cal, true, t.getYear(), t.getMonthValue() - 1, t.getDayOfMonth(), 0);
					// DayInfo travels as a Serializable extra.
					return new Intent().putExtra("FLAG", cd).putExtra("FLAG2", di);
				}
			}
		}
		throw new AssertionError("no lesson " + sn);
	}

	protected static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
		// setup() creates, starts, resumes and shows the activity before returning.
		return Robolectric.buildActivity(cls, intent).setup();
	}
}
