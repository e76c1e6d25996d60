/*
 * Hosts the app's main screen: two tab fragments share one container, and a footer row of tabs
 * switches between them. On start, a user who is not logged in leaves the app at once. Otherwise
 * the schedule fragment is shown first, an authorized HTTP client is created, and the device is
 * registered for push. Push payloads that arrive with the launch intent or with a later intent are
 * routed to a web page or to the schedule fragment. The field pager holds the index of the visible
 * tab, and changePager keeps the footer selection and the shown fragment in step with it. Back
 * returns to the first tab, and on the first tab a second press within two seconds exits.
 */
package com.veltania.yasi.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.veltania.yasi.R;
import com.veltania.yasi.common.BaseFragmentActivity;
import com.veltania.yasi.common.MyHttpClient;
import com.hy.frame.common.BaseFragment;
import com.hy.frame.common.IFragmentListener;
import com.hy.frame.http.IMyHttpListener;
import com.hy.frame.http.MyAjaxParams;
import com.hy.frame.util.HyUtil;
import com.hy.frame.util.MyLog;
import com.hy.frame.util.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements IFragmentListener,
        View.OnClickListener, IMyHttpListener {
    private FragmentManager fm;
    /**
     * Index 0 is the schedule fragment and index 1 the personal fragment. These indexes must match
     * the footer's child order and the values stored in pager.
     */
    private List<BaseFragment> fragments;

    private LinearLayout llyFooter;

    /**
     * Index of the visible tab. It starts at 0 because the schedule fragment is the one shown
     * first.
     */
    private int pager;
    /**
     * True for two seconds after the first back press, and during that time a second press exits.
     * mHandler clears it.
     */
    private boolean isExit;
    private MyHttpClient client;

    @Override
    protected void initView() {
        setContentView(R.layout.act_main);

        llyFooter = getView(R.id.main_llyFooter);
        getView(R.id.main_navSchedule).setOnClickListener(this);
        getView(R.id.main_navPersonal).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // 没有登陆离开主页
        if (isNoLogin()) {
            // With isExit already true, exit() skips the toast and goes straight to the home
            // screen and app exit.
            isExit = true;
            exit();
        } else {
            fm = getSupportFragmentManager();

            // The list is built only when it is null, so the fragment instances are not replaced
            // if this branch runs again.
            if (fragments == null) {
                fragments = new ArrayList<BaseFragment>();
                fragments.add(new ScheduleFragment());
                fragments.add(new PersonalFragment());
            }
            // 加载初始界面
            if (fm.findFragmentById(R.id.main_flyContainer) == null) {
                fm.beginTransaction().add(R.id.main_flyContainer, fragments.get(0)).commit();
            } else {
                fm.beginTransaction().replace(R.id.main_flyContainer, fragments.get(0)).commit();
            }
            // Marks the first footer tab as selected to match pager's starting value of 0.
            llyFooter.getChildAt(0).setSelected(true);

            if (client == null) {
                client = new MyHttpClient(context, this);
                // Every request sent by this client carries the stored user token as its
                // Authorization header.
                client.addHeader("Authorization", getApp().getValue("USER_TOKEN").toString());
            }
            // Runs after the client exists because registDevice posts through it.
            registDevice();

            if (getIntent().getExtras() != null) {
                checkExtra(getIntent().getExtras());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() != null) {
            checkExtra(intent.getExtras());
        }
    }

    @Override
    public void onRequestSuccess(int requestCode, Object obj, String msg) {
    }

    @Override
    public void onRequestError(int requestCode, int errorCode, String msg) {
    }

    /**
     * 处理点击通知栏以后做的事情
     *
     * @param bundle
     */
    private void checkExtra(Bundle bundle) {
        // Reads the JSON string that JPush attaches to a tapped notification. An empty value is
        // ignored, and malformed JSON is printed and ignored.
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        if (HyUtil.isNoEmpty(extras)) {
            try {
                JSONObject obj = new JSONObject(extras);
                if (obj.has("type")) {
                    String type = obj.getString("type");
                    // Type "1001" opens WebActivity only when both message and url are present,
                    // passing them as FLAG (title) and FLAG2 (url).
                    if (TextUtils.equals(type, "1001")) {
                        if (obj.has("message") && obj.has("url")) {
                            String title = obj.getString("message");
                            String url = obj.getString("url");
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra("FLAG", title);
                            intent.putExtra("FLAG2", url);
                            startActivity(intent);
                        }
                    } else if (TextUtils.equals(type, "1002")) {
                        if (obj.has("beginClassDate")) {
                            String beginClassDate = obj.getString("beginClassDate");
                            if (fragments != null) {
                                fragments.get(0).sendMsg(1002, beginClassDate);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void registDevice() {
        String deviceid = JPushInterface.getUdid(context);
        String registid = JPushInterface.getRegistrationID(context);
        // The post is sent only when JPush has returned both IDs. Both request callbacks here are
        // empty, so its outcome is not acted on.
        if (HyUtil.isNoEmpty(deviceid) && HyUtil.isNoEmpty(registid)) {
            MyAjaxParams params = new MyAjaxParams();
            // 设置设备ID
            params.put("deviceId", JPushInterface.getUdid(context));
            // 设置设备类型
            params.put("deviceType", 2);
            // 设置极光推送的ID
            params.put("RegisterId", JPushInterface.getRegistrationID(context));
            client.post(R.string.API_PUSH_REGIST, params, String.class);
        }
    }

    @Override
    public void sendMsg(int flag, Object obj) {
        // Flag 104 carries a tab index as an Integer, e.g. 1 switches to the personal tab. A null
        // object is ignored.
        switch (flag) {
            case 104:
                if (obj != null) {
                    int pager = (Integer) obj;
                    changePager(pager);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back on the first tab starts the two-press exit. On any other tab it returns to the
        // first tab.
        if (pager == 0) {
            exit();
        } else {
            changePager(0);
        }
    }

    /**
     * Fragments are hidden and shown rather than replaced, so each keeps its view once added. A
     * fragment that was already added is shown again and asked to reload through onStartData. A
     * failed cast to BaseFragment is silently ignored.
     */
    public void switchFragment(Fragment from, Fragment to) {
        if (from != null && to != null) {
            FragmentTransaction transition = getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            if (!to.isAdded()) {
                transition.hide(from).add(R.id.main_flyContainer, to).commit();
            } else {
                transition.hide(from).show(to).commit();
                try {
                    BaseFragment bf = (BaseFragment) to;

                    if (bf != null) {
                        bf.onStartData();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    private void changePager(int newPager) {
        // Does nothing when the requested tab is already visible or the footer has no children.
        // For example, from tab 0 a request for 1 deselects footer child 0, selects child 1, sets
        // pager to 1, then hides the schedule fragment and shows the personal one.
        if (newPager == pager || llyFooter.getChildCount() == 0) {
            return;
        }
        llyFooter.getChildAt(pager).setSelected(false);
        llyFooter.getChildAt(newPager).setSelected(true);

        Fragment from = fragments.get(pager);
        Fragment to = fragments.get(newPager);

        // pager is updated before the switch, so it already names the new tab when switchFragment
        // calls onStartData.
        pager = newPager;
        switchFragment(from, to);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.main_navSchedule:
                changePager(0);
                break;

            case R.id.main_navPersonal:
                changePager(1);
                break;
        }
    }

    /**
     * 2次返回退出
     */
    public void exit() {

        // First press: shows a toast and schedules a message 2000 ms later that sets isExit back
        // to false. A second press inside that window launches the home screen and calls the app's
        // exit.
        if (!isExit) {
            isExit = true;
            MyToast.show(context, "再按一次退出程序");
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            getApp().exit();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        // Any message resets the exit flag. Only the delayed message from exit() is sent here.
        public void handleMessage(Message msg) { // 在此处可以进行UI操作
            super.handleMessage(msg);

            isExit = false;
        }
    };

    @Override
    protected void onDestroy() {
        MyLog.e(getClass(), "主页挂掉");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the visible tab's fragment to reload each time the activity resumes, but only once
        // that fragment is added. Exceptions are swallowed.
        if (HyUtil.isNoEmpty(fragments)) {
            try {
                BaseFragment bf = fragments.get(pager);
                if (bf != null && bf.isAdded()) {
                    bf.onStartData();
                }
            } catch (Exception e) {
            }
        }
    }
}
