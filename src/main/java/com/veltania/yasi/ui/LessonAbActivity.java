/*
 * Shows one discussion thread of a lesson, either the before-class or the after-class topic,
 * chosen by a boolean extra, and lets the user page through its comments and post new ones.
 * initData checks login and the three extras, fills the header from the CurDay and LessonInfo
 * extras, builds one authorised MyHttpClient and requests the first page. requestData, the pull
 * listeners and the callbacks share pager and datas: each successful non-empty page advances
 * pager, and posting a comment raises the local reply count and reloads from the first page. Both
 * requests go through the same client, and the callbacks tell them apart by their string resource
 * id.
 */
package com.veltania.yasi.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veltania.yasi.R;
import com.veltania.yasi.adapter.CommentAdapter;
import com.veltania.yasi.bean.CommentInfo;
import com.veltania.yasi.bean.CommentResult;
import com.veltania.yasi.bean.CurDay;
import com.veltania.yasi.bean.LessonInfo;
import com.veltania.yasi.common.BaseActivity;
import com.veltania.yasi.common.MyHttpClient;
import com.hy.frame.http.IMyHttpListener;
import com.hy.frame.http.MyAjaxParams;
import com.hy.frame.util.HyUtil;
import com.hy.frame.util.MyToast;
import com.hy.frame.view.MyListView;

import java.util.List;

public class LessonAbActivity extends BaseActivity implements IMyHttpListener {

    private TextView txtTeacher;//老师
    private TextView txtTime;//时间
    private TextView txtMessage;//信息内容
    private TextView txtNum;//评论数
    private MyListView lvData;//评论列表
    private EditText editComment;//评论内容


    @Override
    protected void initView() {
        customAct(R.layout.act_lesson_ab);
        initHeaderBack(R.string.app_name, 0);
        txtTeacher = getView(R.id.lesson_ab_txtTeacher);
        txtTime = getView(R.id.lesson_ab_txtTime);
        txtMessage = getView(R.id.lesson_ab_txtMessage);
        txtNum = getView(R.id.lesson_ab_txtNum);
        editComment = getView(R.id.lesson_ab_editComment);
        getViewAndClick(R.id.lesson_ab_btnSubmit);
        getViewAndClick(R.id.lesson_ab_rlyData);
        lvData = getView(R.id.lesson_ab_lvData);
    }

    /**
     * Chooses the thread: true for before-class, false for after-class; it also picks Type 1 or 2
     * in both requests.
     */
    private boolean isBefore;//是否是课前说
    private CurDay day;//课表信息
    private LessonInfo li;//课程信息

    @Override
    protected void initData() {
        // All three extras are required, and any missing one, or no login, closes the screen
        // before day or li is read, so the code below reads them without null checks.
        if (isNoLogin() || !getIntent().hasExtra("FLAG") || !getIntent().hasExtra("FLAG2") || !getIntent().hasExtra("FLAG3")) {
            actFinish();
            return;
        }
        isBefore = getIntent().getBooleanExtra("FLAG", false);
        day = (CurDay) getIntent().getSerializableExtra("FLAG2");

        txtTeacher.setText(day.getTeahcerName());
        txtTime.setText(day.getTime());

        li = (LessonInfo) getIntent().getSerializableExtra("FLAG3");
        if (isBefore) {
            setTitle("课前说");
            // A zero count hides the badge instead of showing 0; the after-class branch below does
            // the same with its own counter.
            if (li.getTotalRepliesBeforeClass() == 0) {
                txtNum.setVisibility(View.GONE);
            } else {
                txtNum.setVisibility(View.VISIBLE);
                txtNum.setText(li.getTotalRepliesBeforeClass() + "");
            }
            txtMessage.setText(li.getTopicBeforeClass());
        } else {
            setTitle("课后聊");
            if (li.getTotalRepliesAfterClass() == 0) {
                txtNum.setVisibility(View.GONE);
            } else {
                txtNum.setVisibility(View.VISIBLE);
                txtNum.setText(li.getTotalRepliesAfterClass() + "");
            }
            txtMessage.setText(li.getTopicAfterClass());
        }

        // The token stored under USER_TOKEN by the login screen already carries its "Token "
        // prefix, so it is sent unchanged as the Authorization value.
        if (client == null) {
            client = new MyHttpClient(context, this);
            client.addHeader("Authorization", getApp().getValue("USER_TOKEN").toString());
            client.setShowDialog(true);
        }
        lvData.setPullDownRefreshListener(new MyListView.OnRefreshListener() {

            @Override
            public void onRefresh(MyListView list, boolean refresh) {
                // Pull-down restarts paging: with pager at 0 the next request asks for PageIndex
                // 1, and its result replaces datas instead of being appended.
                pager = 0;
                requestData();
            }
        });
        lvData.setPullUpRefreshListener(new MyListView.OnRefreshListener() {

            @Override
            public void onRefresh(MyListView list, boolean refresh) {
                // Pull-up leaves pager as it is, so it asks for the page after the last one
                // loaded, e.g. pager 2 requests PageIndex 3.
                requestData();
            }
        });
        requestData();
        lvData.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the list still receives the touch and scrolls; hiding the
                // keyboard is only a side effect.
                hideSoftInput(editComment.getWindowToken());
                return false;
            }
        });
    }

    private MyHttpClient client;//请求对象
    /**
     * Number of pages loaded so far; it is 0 before the first successful non-empty page, and
     * requestData sends pager + 1 as the 1-based PageIndex.
     */
    private int pager;//页数
    private CommentAdapter adapter;//适配器
    private List<CommentInfo> datas;//数据

    private void requestData() {
        MyAjaxParams params = new MyAjaxParams();
        params.put("BeginClassSN", day.getBeginClassSN());
        params.put("Type", isBefore ? 1 : 2);
        params.put("PageIndex", pager + 1);
        // The page size 10 must match the size == 10 check in onRequestSuccess, which decides
        // whether more pages may exist.
        params.put("PageSize", 10);
        client.get(R.string.API_COMMENTS, params, CommentResult.class);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.lesson_ab_rlyData:
                hideSoftInput(editComment.getWindowToken());
                break;
            case R.id.lesson_ab_lvData:
                hideSoftInput(editComment.getWindowToken());
                break;
            case R.id.lesson_ab_btnSubmit:
                submit();
                break;

        }
    }

    private void submit() {
        String content = editComment.getText().toString();
        // An empty comment is not sent; the field's hint text doubles as the prompt shown to the
        // user.
        if (HyUtil.isEmpty(content)) {
            MyToast.show(context, editComment.getHint().toString());
        } else {
            MyAjaxParams params = new MyAjaxParams();
            params.put("BeginClassSN", day.getBeginClassSN());
            params.put("Type", isBefore ? 1 : 2);
            params.put("content", content);
            client.post(R.string.API_COURSE_AB_COMMENT, params, String.class);
        }
    }

    private void updateUI() {
        // The list is hidden while no comments are loaded; the adapter is created once and later
        // receives the grown list through refresh.
        if (HyUtil.isEmpty(datas)) {
            lvData.setVisibility(View.GONE);
        } else {
            lvData.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new CommentAdapter(context, datas);
                lvData.setAdapter(adapter);
            } else {
                adapter.refresh(datas);
            }
        }
    }

    @Override
    public void onRequestSuccess(int requestCode, Object obj, String msg) {
        switch (requestCode) {
            case R.string.API_COMMENTS:
                lvData.onRefreshComplete();
                List<CommentInfo> list;
                int size = 0;
                CommentResult cr = (CommentResult) obj;
                // A missing or empty page leaves pager and datas as they were; only a page with
                // items moves pager forward.
                if ((list = cr.getComments()) != null && list.size() > 0) {
                    size = list.size();
                    pager++;
                    // pager is 1 only for the first page after a reset, and that page's list
                    // becomes datas; later pages are appended to it.
                    if (pager == 1) {
                        datas = list;
                        updateUI();
                    } else {
                        datas.addAll(list);
                        updateUI();
                    }
                }
                // A full page of 10 means more may follow, so pull-up is enabled; e.g. 10 items
                // enable it, while 7 or 0 items disable it.
                if (size == 10) {
                    lvData.setPullUpRefresh(true);
                } else {
                    lvData.setPullUpRefresh(false);
                }
                break;
            case R.string.API_COURSE_AB_COMMENT:
                if (isBefore) {
                    // The reply count is raised locally by one rather than re-read from the
                    // server, so the badge appears after the first comment.
                    li.setTotalRepliesBeforeClass(li.getTotalRepliesBeforeClass() + 1);
                    if (li.getTotalRepliesBeforeClass() == 0) {
                        txtNum.setVisibility(View.GONE);
                    } else {
                        txtNum.setVisibility(View.VISIBLE);
                        txtNum.setText(li.getTotalRepliesBeforeClass() + "");
                    }
                } else {
                    li.setTotalRepliesAfterClass(li.getTotalRepliesAfterClass() + 1);
                    if (li.getTotalRepliesAfterClass() == 0) {
                        txtNum.setVisibility(View.GONE);
                    } else {
                        txtNum.setVisibility(View.VISIBLE);
                        txtNum.setText(li.getTotalRepliesAfterClass() + "");
                    }
                }
                MyToast.show(context, "评论成功");
                editComment.setText("");
                // Resetting pager makes the reload replace the list starting from page 1, so the
                // new comment appears without appending copies of pages already loaded.
                pager = 0;
                requestData();
                break;
        }
    }

    @Override
    public void onRequestError(int requestCode, int errorCode, String msg) {
        switch (requestCode) {
            case R.string.API_COMMENTS:
                lvData.onRefreshComplete();
                // The empty-state message is shown only when no page has loaded yet; a failed
                // later page keeps the list already on screen.
                if (pager == 0) {
                    showNoData(HyUtil.isEmpty(msg) ? "您还没有收到消息哦" : msg);
                }
                break;
            case R.string.API_COURSE_AB_COMMENT:
                MyToast.show(context, msg == null ? "评论失败" : msg);
                break;
        }
    }
}
