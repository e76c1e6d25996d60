/*
 * Shows the user's messages as a paged list of 10 items per page, loaded with the stored token.
 * pager counts the pages loaded so far. Pull-down resets it to 0 and reloads the first page, while
 * pull-up asks for the next page. The success handler replaces the list on the first page and
 * appends on later pages. It enables pull-up only after a full page, and errors show the empty
 * view only when nothing is loaded yet.
 */
package com.veltania.yasi.ui;

import android.view.View;

import com.veltania.yasi.R;
import com.veltania.yasi.adapter.MsgAdapter;
import com.veltania.yasi.bean.MsgInfo;
import com.veltania.yasi.common.BaseActivity;
import com.veltania.yasi.common.MyHttpClient;
import com.hy.frame.http.IMyHttpListener;
import com.hy.frame.http.MyAjaxParams;
import com.hy.frame.util.HyUtil;
import com.hy.frame.view.MyListView;

import java.util.List;

/**
 * 消息列表
 * 
 */
public class MessageActivity extends BaseActivity implements IMyHttpListener {
    private MyListView lvData;

    /**
     * Number of pages received so far. It rises only when a request returns at least one item.
     */
    private int pager;
    private MsgAdapter adapter;
    private List<MsgInfo> datas;
    private MyHttpClient client;

    @Override
    protected void initView() {
        // Lists the pages loaded so far. It is replaced by the first page and added to by each
        // later one.
        customLoadAct(R.layout.act_list);

        initHeaderBack(R.string.personal_message, 0);

        lvData = getCView(R.id.lvData);
        int padding = getResources().getDimensionPixelSize(R.dimen.margin_normal);
        lvData.setPadding(padding, 0, padding, 0);
    }

    @Override
    protected void initData() {
        client = new MyHttpClient(context, this);
        client.addHeader("Authorization", getApp().getValue("USER_TOKEN").toString());
        requestData();

        lvData.setPullDownRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh(MyListView lv, boolean first) {
                // Resetting to 0 makes the next successful response replace the list instead of
                // appending to it.
                pager = 0;
                requestData();
            }
        });
        lvData.setPullUpRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh(MyListView lv, boolean first) {
                requestData();
            }
        });
    }

    @Override
    protected void onViewClick(View v) {

    }

    /**
     * 更新UI
     */
    private void updateUI() {
        // An empty or null list shows the no-data view. Otherwise the adapter is created once and
        // refreshed with the same list afterwards.
        if (HyUtil.isEmpty(datas)) {
            showNoData("", R.drawable.def_nodata_message);
        } else {
            showCView();

            if (adapter == null) {
                adapter = new MsgAdapter(context, datas);
                lvData.setAdapter(adapter);
            } else {
                adapter.refresh(datas);
            }
        }
    }

    /**
     * 网络请求列表数据
     */
    private void requestData() {
        MyAjaxParams params = new MyAjaxParams();
        // The server's page index is 1-based, so pager 0 requests PageIndex 1 and pager 1 requests
        // PageIndex 2.
        params.put("PageIndex", pager + 1);
        params.put("PageSize", 10);
        client.get(R.string.API_USER_MSG, params, MsgInfo.class, true);
    }

    @Override
    public void onRequestSuccess(int requestCode, Object obj, String msg) {
        lvData.onRefreshComplete();
        // The request asked for MsgInfo items, so obj is treated as a list of them.
        List<MsgInfo> items = (List<MsgInfo>) obj;
        int size = 0;
        if (items != null && items.size() > 0) {
            size = items.size();
            pager++;

            // After the increment, 1 means this was the first page. Example: a refresh returns 10
            // items, so pager becomes 1, datas is replaced and pull-up is enabled. A pull-up then
            // returns 3 items, so pager becomes 2, they are appended and pull-up is disabled.
            if (pager == 1) {
                datas = items;
                updateUI();
            } else {
                datas.addAll(items);
                updateUI();
            }
        } else if (pager == 0) {
            // 第一页没有数据：显示无数据
            updateUI();
        }
        // 加载更多
        if (size == 10) {
            lvData.setPullUpRefresh(true);
        } else {
            lvData.setPullUpRefresh(false);
        }
    }

    @Override
    public void onRequestError(int requestCode, int errorCode, String msg) {
        lvData.onRefreshComplete();
        // Errors change the view only when no page has been loaded. Error code 0 shows a blank
        // text, and other codes show the server message or a default text.
        if (pager == 0 && HyUtil.isEmpty(datas)) {
            if (errorCode == 0) {
                showNoData("", R.drawable.def_nodata_message);
            } else {
                showNoData(HyUtil.isEmpty(msg) ? "您还没有收到消息哦" : msg, R.drawable.def_nodata_message);
            }
        }
    }
}
