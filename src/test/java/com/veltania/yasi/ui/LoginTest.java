/*
 * Drives LoginActivity through the phone and code checks, a code request with its 60-second
 * countdown, a successful login that saves the token and opens MainActivity, refused wrong or
 * unregistered input, and the help and agreement dialogs.
 */
package com.veltania.yasi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.hy.frame.util.MyShare;
import com.hy.frame.view.TimerButton;
import com.veltania.yasi.AppTest;
import com.veltania.yasi.R;
import com.veltania.yasi.bean.UserInfo;
import com.veltania.yasi.common.MyApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Phone checks, signed code request with countdown, login, token saved, wrong code, help and agreement. */
public class LoginTest extends AppTest {

	/**
	 * The field initializer runs for each test method, because JUnit builds a new test instance
	 * per method, so every test gets a fresh login screen.
	 */
	private LoginActivity act = start(LoginActivity.class, null).get();

	/**
	 * Sets the text of an edit box found by id on the login screen.
	 */
	private void type(int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	@Test
	public void codeAndLoginOpenMain() throws Exception {
		type(R.id.login_editName, PHONE);
		TimerButton tb = act.findViewById(R.id.login_tbGetCode);
		tb.performClick();
		awaitToast("获取成功");
		assertFalse(tb.isEnabled());
		// A successful request disables the button and starts the count at 60 seconds.
		assertEquals("60s", tb.getText().toString());
		// Advancing one second at a time lets each countdown tick run. After 60 ticks the button
		// is enabled again with its default label.
		for (int i = 0; i < 60; i++) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(tb.isEnabled());
		assertEquals(act.getString(R.string.code_get), tb.getText().toString());
		// Uses the code the test server last issued for this phone.
		type(R.id.login_editCode, server.getLastCode(PHONE));
		act.findViewById(R.id.login_btnSubmit).performClick();
		assertEquals(MainActivity.class.getName(), awaitNext(act).getComponent().getClassName());
		assertEquals(GUID, ((UserInfo) MyApplication.getApp().getValue("USER_INFO")).getGuid());
		// The saved preference holds the raw token, while the in-memory value has "Token " in
		// front of it.
		String token = MyShare.get(act).getString("USER_TOKEN");
		assertEquals("Token " + token, MyApplication.getApp().getValue("USER_TOKEN"));
		assertTrue(act.isFinishing());
	}

	@Test
	public void phoneAndCodeChecks() throws Exception {
		act.findViewById(R.id.login_tbGetCode).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		// The five-digit number fails the phone format check before the code is even looked at.
		type(R.id.login_editName, "12345");
		act.findViewById(R.id.login_btnSubmit).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(R.id.login_editName, PHONE);
		act.findViewById(R.id.login_btnSubmit).performClick();
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		type(R.id.login_editCode, "000000");
		act.findViewById(R.id.login_btnSubmit).performClick();
		awaitToast("验证码错误");
		// A wrong code keeps the user on the login screen.
		assertNull(shadowOf(act).getNextStartedActivity());
		type(R.id.login_editName, "13900000000");
		act.findViewById(R.id.login_tbGetCode).performClick();
		awaitToast("该手机号未注册");
		// A failed request for an unregistered number leaves the button enabled, so no countdown
		// was started.
		assertTrue(act.findViewById(R.id.login_tbGetCode).isEnabled());
	}

	@Test
	public void helpAndAgreementDialogs() {
		act.findViewById(R.id.login_imgHelp).performClick();
		// The help dialog is shown through the main looper, so queued work has to run before it
		// can be found.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(act.getString(R.string.help_login),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.help_txtContent)).getText().toString());
		act.findViewById(R.id.login_txtAgreement).performClick();
		assertEquals("用户协议", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.help_txtTitle)).getText().toString());
	}
}
