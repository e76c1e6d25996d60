/*
 * Walks a lesson's before-class discussion from the lesson screen into LessonAbActivity. It checks
 * the count badge and topic, ten comments on the first page, a pull-up that loads the remaining
 * two, a pull-down that reloads the first page, an empty-comment refusal, and a successful post
 * that raises the badge and shows the new comment first.
 */
package com.veltania.yasi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.hy.frame.view.MyListView;
import com.veltania.yasi.AppTest;
import com.veltania.yasi.R;
import com.veltania.yasi.bean.CommentInfo;
import com.veltania.yasi.bean.LessonInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** A discussion's comments ten a page, pull up for more, pull down to reload, post with the count badge. */
public class LessonAbTest extends AppTest {

	/**
	 * Feeds the list a finger drag that goes down at y=200, moves halfway and lifts at 200+dy over
	 * 100 ms. A negative dy drags upward, for more at the list end; a positive dy drags downward,
	 * to refresh at the top.
	 */
	static void drag(MyListView lv, float dy) {
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200 + dy / 2, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 200 + dy, 0));
	}

	@Test
	public void pagesPullsAndPosts() throws Exception {
		// Opens lesson BC1001 and waits for its before-class count, since clicking the row before
		// the details load would pass an incomplete lesson.
		LessonActivity lesson = start(LessonActivity.class, lesson("BC1001", login(PHONE))).get();
		await(() -> ((TextView) lesson.findViewById(R.id.lesson_txtBeforeNum)).length() > 0);
		lesson.findViewById(R.id.lesson_rlyBefore).performClick();
		// The lesson screen puts the lesson in the FLAG3 extra, and the discussion screen is
		// started with that same intent.
		Intent intent = shadowOf(lesson).getNextStartedActivity();
		LessonInfo li = (LessonInfo) intent.getSerializableExtra("FLAG3");
		LessonAbActivity act = start(LessonAbActivity.class, intent).get();
		MyListView lv = act.findViewById(R.id.lesson_ab_lvData);
		TextView num = act.findViewById(R.id.lesson_ab_txtNum);
		// The seeded discussion has 12 comments in total, while the first page holds 10.
		assertEquals("12", num.getText().toString());
		assertEquals(li.getTopicBeforeClass(), ((TextView) act.findViewById(R.id.lesson_ab_txtMessage)).getText().toString());
		await(() -> lv.getAdapter() != null && lv.getCount() == 10);
		// Scrolls to the last row and lets the list settle, so the upward drag counts as a pull at
		// the bottom.
		lv.setSelection(9);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		drag(lv, -200);
		// The second page adds the remaining 2, giving 10 + 2 = 12.
		await(() -> lv.getCount() == 12);
		lv.setSelection(0);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		drag(lv, 200);
		// Refreshing replaces the rows with the first page only, so the count drops back from 12
		// to 10.
		await(() -> lv.getCount() == 10);
		act.findViewById(R.id.lesson_ab_btnSubmit).performClick();
		EditText edit = act.findViewById(R.id.lesson_ab_editComment);
		// Submitting an empty comment toasts the edit box's hint text and sends nothing.
		assertEquals(edit.getHint().toString(), ShadowToast.getTextOfLatestToast());
		edit.setText("课前预习了第三单元");
		act.findViewById(R.id.lesson_ab_btnSubmit).performClick();
		awaitToast("评论成功");
		// A successful post raises the badge from 12 to 13, puts the new comment at the top of the
		// list and empties the box.
		assertEquals("13", num.getText().toString());
		await(() -> "课前预习了第三单元".equals(((CommentInfo) lv.getItemAtPosition(0)).getContent()));
		assertTrue(edit.getText().length() == 0);
	}
}
