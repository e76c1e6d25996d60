/*
 * Shows one scheduled lesson with its before-class and after-class discussion summaries and the
 * user's rating form, and routes taps to LessonAbActivity for either discussion. initData reads
 * the CurDay and DayInfo extras and builds the authorised client; onResume then fetches the
 * LessonInfo each time the screen comes to the front. Until that LessonInfo arrives, every click
 * is refused. isOver decides from the day type and the clock whether rating and the after-class
 * chat are open. updateUI switches between the editable form and the read-only submitted rating
 * depending on whether li has a rank.
 */
package com.veltania.yasi.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.veltania.yasi.R;
import com.veltania.yasi.bean.CurDay;
import com.veltania.yasi.bean.DayInfo;
import com.veltania.yasi.bean.LessonInfo;
import com.veltania.yasi.common.BaseActivity;
import com.veltania.yasi.common.MyHttpClient;
import com.hy.frame.http.IMyHttpListener;
import com.hy.frame.http.MyAjaxParams;
import com.hy.frame.util.HyUtil;
import com.hy.frame.util.MyToast;

import java.util.Calendar;

public class LessonActivity extends BaseActivity implements IMyHttpListener {

    private TextView txtTeacher;//老师
    private TextView txtTime;//时间
    private TextView txtAddress;//地址
    private TextView txtBeforeNum;//课前说评论数
    private TextView txtBeforeContent;//课前说内容
    private TextView txtAfterNum;//课后聊评论数
    private TextView txtAfterContent;//课后聊内容
    private RatingBar rbStar;//课程评分
    private EditText editComment;//评论内容
    /**
     * Holds the read-only view of a submitted rating, while llyComment holds the editable form;
     * updateUI shows one and hides the other.
     */
    private LinearLayout llyCommented;
    private LinearLayout llyComment;
    private TextView txtCommented;
    private RatingBar rbStared;


    @Override
    protected void initView() {
        customAct(R.layout.act_lesson);
        initHeaderBack(R.string.app_name, 0);
        txtTeacher = getView(R.id.lesson_txtTeacher);
        txtTime = getView(R.id.lesson_txtTime);
        txtAddress = getView(R.id.lesson_txtAddress);
        txtBeforeNum = getView(R.id.lesson_txtBeforeNum);
        txtBeforeContent = getView(R.id.lesson_txtBeforeContent);
        txtAfterNum = getView(R.id.lesson_txtAfterNum);
        txtAfterContent = getView(R.id.lesson_txtAfterContent);
        rbStar = getView(R.id.lesson_rbStar);
        editComment = getView(R.id.lesson_editComment);
        llyCommented = getView(R.id.lesson_llyCommented);
        llyComment = getView(R.id.lesson_llyComment);
        txtCommented = getView(R.id.lesson_txtCommented);
        rbStared = getView(R.id.lesson_rbStared);
        getViewAndClick(R.id.lesson_rlyAfter);
        getViewAndClick(R.id.lesson_rlyBefore);
        getViewAndClick(R.id.lesson_btnSubmit);
    }

    private CurDay day;//课表信息
    private DayInfo di;//当日课表信息
    private LessonInfo li;//课程信息

    @Override
    protected void initData() {
        // Both extras are required; without them, or without login, the screen closes before day
        // or di is read.
        if (isNoLogin() || !getIntent().hasExtra("FLAG") || !getIntent().hasExtra("FLAG2")) {
            actFinish();
            return;
        }
        day = (CurDay) getIntent().getSerializableExtra("FLAG");
        di = (DayInfo) getIntent().getSerializableExtra("FLAG2");

        setTitle(day.getCourseName());
        txtTeacher.setText(day.getTeahcerName());
        txtAddress.setText(day.getClassroomAddress());
        txtTime.setText(day.getTime());
        // The form is shown first; updateUI may swap to the submitted view once the lesson data
        // arrives.
        llyCommented.setVisibility(View.GONE);
        llyComment.setVisibility(View.VISIBLE);
        if (client == null) {
            client = new MyHttpClient(context, this);
            client.addHeader("Authorization", getApp().getValue("USER_TOKEN").toString());
            client.setShowDialog(true);
        }
    }

    private MyHttpClient client;//请求对象

    private void requestData() {
        MyAjaxParams params = new MyAjaxParams();
        params.put("BeginClassSN", day.getBeginClassSN());
        client.get(R.string.API_COURSE, params, LessonInfo.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting here rather than in initData reloads the lesson whenever the user returns,
        // e.g. after posting in LessonAbActivity, so the reply counts stay current; it relies on
        // day and client having been set in initData.
        requestData();
    }

    private void submit() {
        if (!isOver()) {
            MyToast.show(context, "亲，课程尚未结束，\n还不能进行评分哦~");
        } else {
            // These two calls re-enable the inputs that updateUI locked while the lesson was
            // running, since isOver has returned true by this point.
            rbStar.setIsIndicator(false);
            editComment.setEnabled(true);
            // A rating below 1 means no star was picked.
            if (rbStar.getRating() < 1) {
                MyToast.show(context, "请先评分");
            } else {
                String content = editComment.getText().toString();
                if (HyUtil.isEmpty(content)) {
                    MyToast.show(context, editComment.getHint().toString());
                } else {
                    MyAjaxParams params = new MyAjaxParams();
                    params.put("BeginClassSN", day.getBeginClassSN());
                    // The rating is truncated to a whole number and sent as text, e.g. 3.5 stars
                    // is sent as "3".
                    params.put("Rank", (int) rbStar.getRating() + "");
                    params.put("content", content);
                    client.post(R.string.API_COURSE_COMMENT, params, String.class);
                }
            }
        }
    }

    @Override
    protected void onViewClick(View v) {
        // Every button depends on li from the API_COURSE response, so clicks are refused until
        // that request has succeeded at least once.
        if (li == null) {
            MyToast.show(context, "课程数据获取失败，不能操作");
            return;
        }
        switch (v.getId()) {
            case R.id.lesson_rlyBefore:
                Intent intent = new Intent();
                // FLAG true opens the before-class thread, and the schedule and lesson go along as
                // FLAG2 and FLAG3, the three extras LessonAbActivity requires.
                intent.putExtra("FLAG", true);
                intent.putExtra("FLAG2", day);
                intent.putExtra("FLAG3", li);
                startAct(intent, LessonAbActivity.class);
                break;

            case R.id.lesson_rlyAfter:
                // The after-class thread opens only once isOver is true; the before-class one has
                // no such check.
                if (isOver()) {
                    intent = new Intent();
                    intent.putExtra("FLAG", false);
                    intent.putExtra("FLAG2", day);
                    intent.putExtra("FLAG3", li);
                    startAct(intent, LessonAbActivity.class);
                } else {
                    MyToast.show(context, "亲，课程尚未结束，\n还不能进行下课聊哦~");
                }
                break;
            case R.id.lesson_btnSubmit:
                submit();
                break;
        }
    }

    /**
     * 判断课程是否已经结束
     */
    private boolean isOver() {
        // If di or day is missing, the lesson counts as not over, which keeps rating and the
        // after-class chat closed.
        if (di != null && day != null) {
            switch (di.getDayType()) {
                case 0:
                    // Day type 0 counts as over and day type 2 as not over; only type 1 looks at
                    // the clock.
                    return true;
                case 1:
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(System.currentTimeMillis());
                    // Current time in minutes since midnight, e.g. 14:30 gives 870; it is compared
                    // directly with day's start and end times, so those must use the same unit.
                    int time = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
                    // Any time up to and including the end time returns false, e.g. 870 against an
                    // end time of 900; only a time past the end returns true.
                    if (time <= day.getEndTime()) {
                        return false;
                    } else if (time >= day.getStartTime() && time <= day.getEndTime()) {
                        return false;
                    } else {
                        return true;
                    }
                case 2:
                    return false;
            }

        }
        return false;

    }

    private void updateUI() {
        if (li != null) {
            txtBeforeContent.setText(li.getTopicBeforeClass());
            txtAfterContent.setText(li.getTopicAfterClass());
            txtBeforeNum.setText(li.getTotalRepliesBeforeClass() + "");
            txtAfterNum.setText(li.getTotalRepliesAfterClass() + "");
            // An empty rank means the user has not rated yet, so the editable form is shown; while
            // the lesson is not over, its inputs are locked and the hint explains why.
            if (HyUtil.isEmpty(li.getRank())) {
                llyCommented.setVisibility(View.GONE);
                llyComment.setVisibility(View.VISIBLE);
                rbStar.setIsIndicator(false);
                editComment.setEnabled(true);
                if (!isOver()) {
                    rbStar.setIsIndicator(true);
                    editComment.setEnabled(false);
                    editComment.setHint("亲，课程尚未结束，还不能进行评分哦~");
                }
            } else {
                llyCommented.setVisibility(View.VISIBLE);
                llyComment.setVisibility(View.GONE);
                // The stored rank is text and is parsed back to a float for the bar, e.g. "4"
                // becomes 4.0 stars.
                rbStared.setRating(Float.parseFloat(li.getRank()));
                txtCommented.setText(li.getContent());
                rbStared.setIsIndicator(true);
            }
        }
    }

    @Override
    public void onRequestSuccess(int requestCode, Object obj, String msg) {
        switch (requestCode) {
            case R.string.API_COURSE:
                li = (LessonInfo) obj;
                updateUI();
                break;
            case R.string.API_COURSE_COMMENT:
                MyToast.show(context, "评论成功");
                // The submitted rank and text are copied into li before the field is cleared, so
                // updateUI sees a non-empty rank and switches to the read-only view without a new
                // request.
                li.setRank((int) rbStar.getRating() + "");
                li.setContent(editComment.getText().toString());
                editComment.setText("");
                updateUI();
                break;
        }
    }

    @Override
    public void onRequestError(int requestCode, int errorCode, String msg) {
        switch (requestCode) {
            case R.string.API_COURSE:
                MyToast.show(context, msg == null ? "获取课程信息失败" : msg);
                break;
            case R.string.API_COURSE_COMMENT:
                MyToast.show(context, msg == null ? "评论失败" : msg);
                break;
        }
    }
}
