/*
 * Sends a user-check request through the app's call helper against the test server and asserts the
 * AssertionError message for each kind of failure. An unknown token yields "401:" plus the
 * server's text, while a parse failure and an unreachable server yield "id:text" for an API_FLAG_*
 * string resource.
 */
package com.veltania.yasi.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.veltania.yasi.AppTest;
import com.veltania.yasi.R;
import com.veltania.yasi.bean.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The client's errors: HTTP status with the server's message, transport and parse faults as API_FLAG_* ids. */
public class MyHttpClientTest extends AppTest {

	/**
	 * The list flag selects list parsing of the reply; with a valid token that parsing is what
	 * fails. Reaching fail() means the request unexpectedly succeeded.
	 */
	private static void expect(String error, boolean list, String token) throws Exception {
		try {
			call(false, R.string.API_USER_CHECK, null, UserInfo.class, list, token);
			fail();
		} catch (AssertionError e) {
			assertEquals(error, e.getMessage());
		}
	}

	/**
	 * Builds the message the client reports for a resource string: the numeric id, a colon, then
	 * the string's text.
	 */
	private static String flag(int id) {
		return id + ":" + RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void errors() throws Exception {
		expect("401:请先登录", false, "Token nosuch");
		expect(flag(R.string.API_FLAG_ANALYSIS_ERROR), true, "Token " + login(PHONE));
		// Stopping the server makes the next request fail at connection time, so it has to come
		// after the calls that need a reply.
		server.stop();
		expect(flag(R.string.API_FLAG_CON_EXCEPTION), false, null);
	}
}
