/*
 * Opens LessonActivity for a lesson that has ended and for one that is still running. For the
 * ended lesson it checks the time, the discussion count, the rating-then-comment checks before
 * submitting and the stored result. For the running lesson it checks that rating and the
 * after-class discussion are refused while the before-class discussion stays open.
 */
package com.veltania.yasi.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.veltania.yasi.AppTest;
import com.veltania.yasi.R;
import com.veltania.yasi.bean.LessonInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Lesson details and topics; rating and comment only once the lesson has ended; the discussions. */
public class LessonTest extends AppTest {

	/**
	 * Returns the text of a TextView found by id in the lesson screen.
	 */
	private String text(LessonActivity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void endedLessonTakesRatingAndComment() throws Exception {
		LessonActivity act = start(LessonActivity.class, lesson("BC1002", login(PHONE))).get();
		// The before-class content is the last thing to appear, so waiting for it ensures the
		// details have loaded.
		await(() -> text(act, R.id.lesson_txtBeforeContent).length() > 0);
		assertEquals("14:00 - 15:30", text(act, R.id.lesson_txtTime));
		assertEquals("0", text(act, R.id.lesson_txtBeforeNum));
		// Submitting checks the rating first and then the comment; for a missing comment it toasts
		// the edit box's hint.
		act.findViewById(R.id.lesson_btnSubmit).performClick();
		assertEquals("请先评分", ShadowToast.getTextOfLatestToast());
		((RatingBar) act.findViewById(R.id.lesson_rbStar)).setRating(4);
		act.findViewById(R.id.lesson_btnSubmit).performClick();
		assertEquals(((EditText) act.findViewById(R.id.lesson_editComment)).getHint().toString(), ShadowToast.getTextOfLatestToast());
		((EditText) act.findViewById(R.id.lesson_editComment)).setText("讲得很清楚");
		act.findViewById(R.id.lesson_btnSubmit).performClick();
		awaitToast("评论成功");
		// The server stores the rating as the string "4" together with the comment text.
		assertArrayEquals(new String[] {"4", "讲得很清楚"}, server.getRating(GUID, "BC1002"));
		// After posting, the screen shows the comment it sent.
		assertEquals(View.VISIBLE, act.findViewById(R.id.lesson_llyCommented).getVisibility());
		assertEquals("讲得很清楚", text(act, R.id.lesson_txtCommented));
		act.findViewById(R.id.lesson_rlyAfter).performClick();
		Intent ab = shadowOf(act).getNextStartedActivity();
		assertEquals(LessonAbActivity.class.getName(), ab.getComponent().getClassName());
		// The after-class discussion is opened with FLAG false and a lesson that carries a
		// non-empty after-class topic.
		assertFalse(ab.getBooleanExtra("FLAG", true));
		assertTrue(((LessonInfo) ab.getSerializableExtra("FLAG3")).getTopicAfterClass().length() > 0);
	}

	@Test
	public void runningLessonRefusesRatingAndAfterClassChat() throws Exception {
		// BC1004 is still running, so the comment box is disabled and submitting only shows the
		// not-yet-ended toast.
		LessonActivity act = start(LessonActivity.class, lesson("BC1004", login(PHONE))).get();
		await(() -> text(act, R.id.lesson_txtBeforeContent).length() > 0);
		assertFalse(act.findViewById(R.id.lesson_editComment).isEnabled());
		act.findViewById(R.id.lesson_btnSubmit).performClick();
		assertEquals("亲，课程尚未结束，\n还不能进行评分哦~", ShadowToast.getTextOfLatestToast());
		act.findViewById(R.id.lesson_rlyAfter).performClick();
		assertEquals("亲，课程尚未结束，\n还不能进行下课聊哦~", ShadowToast.getTextOfLatestToast());
		act.findViewById(R.id.lesson_rlyBefore).performClick();
		// The before-class discussion opens even while the lesson runs, with FLAG true.
		assertTrue(shadowOf(act).getNextStartedActivity().getBooleanExtra("FLAG", false));
	}
}
