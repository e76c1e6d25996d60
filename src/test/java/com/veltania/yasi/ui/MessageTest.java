/*
 * Opens MessageActivity for a user with twelve messages and checks paging, ordering and
 * refreshing. It also opens it for a user with none and checks that only the placeholder image
 * shows.
 */
package com.veltania.yasi.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.hy.frame.view.MyListView;
import com.veltania.yasi.AppTest;
import com.veltania.yasi.R;
import com.veltania.yasi.bean.MsgInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Messages ten a page, newest first, pull up for more, pull down to refresh, a placeholder when there are none. */
public class MessageTest extends AppTest {

	@Test
	public void pagesAndRefresh() throws Exception {
		login(PHONE);
		MessageActivity act = start(MessageActivity.class, null).get();
		MyListView lv = act.findViewById(R.id.lvData);
		await(() -> lv.getCount() == 10);
		assertEquals(View.VISIBLE, lv.getVisibility());
		String first = ((MsgInfo) lv.getItemAtPosition(0)).getSendTime();
		// String.compareTo returns the difference of the first differing characters, so exactly 1
		// means the first and tenth send times differ by one in that character; for example, "…09"
		// against "…08".
		assertEquals(1, first.compareTo(((MsgInfo) lv.getItemAtPosition(9)).getSendTime()));
		lv.setSelection(9);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Reuses the discussion test's drag: upward at the end loads 2 more, downward at the top
		// reloads the first 10.
		LessonAbTest.drag(lv, -200);
		await(() -> lv.getCount() == 12);
		lv.setSelection(0);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		LessonAbTest.drag(lv, 200);
		await(() -> lv.getCount() == 10);
		// After a refresh the newest message is back at the top.
		assertEquals(first, ((MsgInfo) lv.getItemAtPosition(0)).getSendTime());
	}

	@Test
	public void noMessagesShowsPlaceholder() throws Exception {
		// This phone has no messages on the test server.
		login("13800138003");
		MessageActivity act = start(MessageActivity.class, null).get();
		// With nothing to show, the loading spinner and the list are hidden and the message image
		// is shown.
		await(() -> act.findViewById(R.id.loading_imgMessage).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, act.findViewById(R.id.loading_proLoading).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.lvData).getVisibility());
	}
}
