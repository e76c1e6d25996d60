/*
 * Starts LaunchActivity under different saved tokens, network states and reported update versions.
 * It checks which screen the splash starts after its two-second delay or after the user check.
 * Along the way it checks the USER_INFO and USER_TOKEN values the splash stores, the toasts for an
 * expired token and a network failure, the retry when connectivity returns, and the update dialog.
 */
package com.veltania.yasi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.veltania.yasi.AppTest;
import com.veltania.yasi.R;
import com.veltania.yasi.bean.UserInfo;
import com.veltania.yasi.common.MyApplication;
import com.veltania.yasi.util.ComUtil;
import com.umeng.update.UmengUpdateAgent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import android.app.AlertDialog;
import android.content.DialogInterface;

/** The splash screen picks login or main, with the update check, 401 and network-failure retry. */
public class LaunchTest extends AppTest {

	/**
	 * Resets the reported latest version after each test, so the update dialog from one test
	 * cannot appear in another.
	 */
	@After
	public void noUpdate() {
		UmengUpdateAgent.setLatestVersion(0, null, null);
	}

	@Test
	public void noTokenGoesToLoginAfterTwoSeconds() {
		LaunchActivity act = start(LaunchActivity.class, null).get();
		// Nothing has started yet, because the move to login waits for the main looper to advance
		// two seconds.
		assertNull(shadowOf(act).getNextStartedActivity());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedTokenChecksUserAndOpensMain() throws Exception {
		String token = login(PHONE);
		// Clearing the in-memory values leaves only the token saved on disk, so the splash has to
		// read it and fetch the user itself.
		MyApplication.getApp().clear();
		LaunchActivity act = start(LaunchActivity.class, null).get();
		await(() -> MyApplication.getApp().getValue("USER_INFO") != null);
		assertEquals(GUID, ((UserInfo) MyApplication.getApp().getValue("USER_INFO")).getGuid());
		// The stored value carries the "Token " prefix in front of the raw token that login
		// returned.
		assertEquals("Token " + token, MyApplication.getApp().getValue("USER_TOKEN"));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), awaitNext(act).getComponent().getClassName());
	}

	@Test
	public void unknownTokenToastsAndGoesToLogin() throws Exception {
		// Saves a token the server does not know, so the user check answers 401 and the splash
		// sends the user to login.
		ComUtil.login(RuntimeEnvironment.getApplication(), "nosuchtoken");
		LaunchActivity act = start(LaunchActivity.class, null).get();
		awaitToast("用户令牌过期，请重新登录");
		assertEquals(LoginActivity.class.getName(), awaitNext(act).getComponent().getClassName());
	}

	@Test
	public void networkFailureRetriesWhenNetworkComesBack() throws Exception {
		login(PHONE);
		MyApplication.getApp().clear();
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the active network so it can be put back later.
		android.net.NetworkInfo wifi = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Reporting no network before the splash starts makes its user check fail with
		// API_FLAG_NET_FAIL.
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		LaunchActivity act = start(LaunchActivity.class, null).get();
		awaitToast(app.getString(R.string.API_FLAG_NET_FAIL));
		// After the failure the splash stays put instead of going to login or main.
		assertNull(shadowOf(act).getNextStartedActivity());
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// Putting the network back and broadcasting the change makes the splash retry the user
		// check, then continue to main after the delay.
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(() -> MyApplication.getApp().getValue("USER_INFO") != null);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), awaitNext(act).getComponent().getClassName());
	}

	@Test
	public void newerVersionShowsDialogAndNotNowCloses() throws Exception {
		login(PHONE);
		// Reports version 13 with a name and release notes as the latest version; the test name
		// treats it as newer than the app.
		UmengUpdateAgent.setLatestVersion(13, "1.1", "修复问题");
		LaunchActivity act = start(LaunchActivity.class, null).get();
		// Runs queued main-looper work so the update dialog gets shown.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button, "not now", has to finish the splash without starting login or main.
		dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.isFinishing());
		assertNull(shadowOf(act).getNextStartedActivity());
	}
}
