/*
 * Shows a pager of month calendars from twelve months before to twelve months after the current
 * one, loads each month's course schedule over HTTP and lists the courses of a chosen day.
 * initCalUI builds the grids for all 25 months, with each page at index offset + 12. Swipes and
 * the arrow buttons keep splitMonth and the field cal on the displayed month, and onPageSelected
 * leads through updateCalUI to requestMonth. Replies are cached per month offset; updateUI marks
 * the days that have courses, picks a day and hands it to changeSelect, which fills the course
 * list and asks for a helper entry shown as its first row.
 */
package com.veltania.yasi.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltania.yasi.R;
import com.veltania.yasi.adapter.CalenderAdapter;
import com.veltania.yasi.adapter.CourseAdapter;
import com.veltania.yasi.bean.CurDay;
import com.veltania.yasi.bean.CurMonth;
import com.veltania.yasi.bean.DayInfo;
import com.veltania.yasi.bean.HelperInfo;
import com.veltania.yasi.bean.ScheduleResult;
import com.veltania.yasi.common.BaseFragment;
import com.veltania.yasi.common.MyHttpClient;
import com.veltania.yasi.qrcode.QrcodeActivity;
import com.hy.frame.adapter.ViewPagerAdapter;
import com.hy.frame.http.IMyHttpListener;
import com.hy.frame.http.MyAjaxParams;
import com.hy.frame.util.HyUtil;
import com.hy.frame.util.MyLog;
import com.hy.frame.util.MyToast;
import com.hy.frame.view.LoadingDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明：课程表列表
 */
public class ScheduleFragment extends BaseFragment implements AdapterView.OnItemClickListener, IMyHttpListener, ViewPager.OnPageChangeListener {
    private TextView txtCurYear, txtCurMonth;
    /** 从-12到+12 0为本月 */
    private ViewPager vpCalendar;
    private ImageView ivNoCourses;
    private ListView lvData;

    /**
     * Month offsets shown run from MIN_TIME to MAX_TIME; MAX_TIME is also the page index of offset
     * 0.
     */
    private final static int MIN_TIME = -12;
    private final static int MAX_TIME = 12;

    /**
     * Time of the last initData, read by the three-second arrow guard in onViewClick.
     */
    private long enterTime;
    /**
     * Kept on the displayed month and moved together with splitMonth; only its year and month are
     * read.
     */
    private Calendar cal;
    /**
     * curTime, curYear, curMonth and curDay hold the moment of the first initData and are passed
     * to every DayInfo built.
     */
    private long curTime;
    private int curYear;
    /**
     * 这里为正常来说0-11
     */
    private int curMonth;
    private int curDay;
    /**
     * 上个月和下月选中的月份
     */
    private int splitMonth;
    private MyHttpClient client;
    /**
     * Schedule replies keyed by month offset; an empty list marks a month that loaded with no
     * courses.
     */
    private SparseArray<List<ScheduleResult>> mapSchedules;
    /**
     * The 42 grid cells of each month offset from -12 to 12.
     */
    private SparseArray<List<DayInfo>> mapDays;
    /**
     * Calendar pages, where list index = month offset + 12.
     */
    private List<View> views;
    private ViewPagerAdapter vpAdapter;
    private CourseAdapter cAdapter;
    /**
     * Static, so one dialog is shared by all instances of this fragment.
     */
    private static LoadingDialog dlg;
    /**
     * 上次选中的日期以及展示的item
     */
    private int sltMonth;
    /**
     * sltSelect is a 1-based grid position in month sltMonth; both start at 0, meaning the current
     * month with nothing chosen.
     */
    private int sltSelect;
    /**
     * Rows of the course list for the chosen day, with the helper row at index 0 once it has
     * arrived.
     */
    private List<CurDay> dayDatas;
    /**
     * Last helper reply; null until the first one arrives.
     */
    private HelperInfo help;
    /**是否首次进来 */
    private boolean isFirst;
    /**标记外部需要修改的时间 */
    private String sDate;
    /** 正在请求的月份，没有请求时为null */
    private Integer reqMonth;

    @Override
    public void sendMsg(int flag, Object data) {
        // The date string is compared with DayInfo.getDate in updateUI and is cleared there after
        // one use, matched or not.
        if (flag == 1002 && data != null) {
            sDate = (String)data;
            if (vpCalendar != null) {
                // Page MAX_TIME is the current month (offset 0). updateUI tries to select sDate
                // only there. When it is already shown, no page change fires, so it is shown again.
                if (vpCalendar.getCurrentItem() == MAX_TIME) {
                    requestMonth();
                } else {
                    vpCalendar.setCurrentItem(MAX_TIME);
                }
            }
        }
    }

    @Override
    protected void initView() {
        customAct(R.layout.act_schedule);
        hideHeader();
        getViewAndClick(R.id.head_vRight);

        txtCurYear = getView(R.id.schedule_txtCurYear);
        txtCurMonth = getView(R.id.schedule_txtCurMonth);
        getViewAndClick(R.id.schedule_imgLastMonth);
        getViewAndClick(R.id.schedule_imgNextMonth);
        vpCalendar = getView(R.id.schedule_vpCalendar);
        vpCalendar.setOnPageChangeListener(this);

        ivNoCourses = getView(R.id.iv_nocourse);
        lvData = getView(R.id.schedule_lvData);
        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                CurDay cd = (CurDay) parent.getItemAtPosition(position);
                // The HELPER row is only put into the list by updateHelper, which runs only once
                // help is set.
                if (TextUtils.equals(cd.getCourseSN(), "HELPER")) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("FLAG", help.getMessage());
                    intent.putExtra("FLAG2", help.getUrl());
                    startActivity(intent);
                }
                else {
                    // getDi is read from the same adapter that changeSelect filled, and is sent
                    // along with the tapped course.
                    if (cAdapter != null) {
                        Intent intent = new Intent(context, LessonActivity.class);
                        intent.putExtra("FLAG", cd);
                        intent.putExtra("FLAG2", cAdapter.getDi());
                        startActivity(intent);
                    }
                }
            }
        });

    }

    @Override
    protected void initData() {
        // Restarts the window in which onViewClick refuses arrow taps.
        enterTime = System.currentTimeMillis();
        // Today's date is captured only on the first run; later runs keep cal on the displayed
        // month and splitMonth in step with it.
        if (cal == null) {
            cal = Calendar.getInstance();
            curTime = System.currentTimeMillis();
            cal.setTimeInMillis(curTime);
            curYear = cal.get(Calendar.YEAR);
            curMonth = cal.get(Calendar.MONTH);
            curDay = cal.get(Calendar.DAY_OF_MONTH);
            splitMonth = 0;
        }
        if (client == null) {
            // The client reports back to this fragment through onRequestSuccess and
            // onRequestError; the token header is read once, when the client is made.
            client = new MyHttpClient(context, this);
            client.addHeader("Authorization", getApp().getValue("USER_TOKEN")
                    .toString());
        }
        // Both caches are emptied on every run, so every month is fetched again and every grid
        // rebuilt.
        if (mapSchedules == null) {
            mapSchedules = new SparseArray<List<ScheduleResult>>();
        }
        else {
            mapSchedules.clear();
        }
        if (mapDays == null) {
            mapDays = new SparseArray<List<DayInfo>>();
        }
        else {
            mapDays.clear();
        }

        if (mapDays.size() == 0) {
            // Because dlg is static, an existing dialog is reused; onDestroy dismisses and clears
            // it.
            if (dlg == null) {
                dlg = new LoadingDialog(context);
            }
            if (!dlg.isShowing()) {
                dlg.show();
            }
            // The pages are built 200 ms later instead of inline. The dialog shown above is
            // dismissed in updateUI once a month's schedule has been handled, or when it fails.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initCalUI();
                }
            }, 200);
        }
    }

    /**
     * 先搞出日期卡片
     */
    private synchronized void initCalUI() {
        // i is the month offset used as key: first 0 to 12 going forward from today, then -1 to
        // -12 going backward.
        int i = 0;
        // A local calendar is used so the field cal, which tracks the displayed month, is not
        // moved.
        Calendar cal = Calendar.getInstance();// 用于计算日期
        cal.setTimeInMillis(curTime);
        mapDays.put(i, getDayInfos(cal, i));
        for (int ii = 0; ii < MAX_TIME; ii++) {
            i++;
            cal.add(Calendar.MONTH, 1);
            mapDays.put(i, getDayInfos(cal, i));
        }
        i = 0;
        // Resets to today, since the forward loop left the calendar twelve months ahead. Only year
        // and month matter to getDayInfos, so a day clamped by add, such as the 31st becoming the
        // 28th, does no harm.
        cal.set(curYear, curMonth, curDay);
        for (int ii = 0; ii < MAX_TIME; ii++) {
            i--;
            cal.add(Calendar.MONTH, -1);
            mapDays.put(i, getDayInfos(cal, i));
        }

        if (views == null) {
            views = new ArrayList<View>();
        }
        else {
            views.clear();
        }
        GridView gdv;
        // Pages are added in offset order from -12 to 12, which makes page index = offset + 12,
        // the mapping used by views.get and setCurrentItem throughout.
        for (int ii = MIN_TIME; ii <= MAX_TIME; ii++) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_schedule, null);
            gdv = getView(v, R.id.schedule_gdvCalendar);
            gdv.setAdapter(new CalenderAdapter(context, mapDays.get(ii)));
            gdv.setOnItemClickListener(this);
            views.add(v);
        }
        vpAdapter = new ViewPagerAdapter(views);
        vpCalendar.setAdapter(vpAdapter);
        // When this page differs from the one the pager is on, the pager reports it through
        // onPageSelected, which sets the header and requests the month.
        vpCalendar.setCurrentItem(splitMonth + MAX_TIME);

    }

    /**
     * Builds a six-week grid of 42 cells starting on Sunday: the month's days flagged as in-month,
     * preceded by previous-month days back to Sunday and followed by next-month days. Example: a
     * 31-day month whose first day is a Wednesday gets 3 leading cells, 31 in-month cells and 8
     * trailing cells.
     */
    private synchronized List<DayInfo> getDayInfos(Calendar cal, int splitMonth) {
        List<DayInfo> datas = new ArrayList<DayInfo>();
        int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        Calendar curCal = Calendar.getInstance();
        // 赋月份
        for (int ii = 0; ii < maxDay; ii++) {
            // curCal is set afresh for each day, so the stepping done for leading and trailing
            // cells does not carry into the next iteration.
            curCal.set(year, month, ii + 1, 0, 0, 0);
            datas.add(new DayInfo(curCal, true, curYear, curMonth, curDay, curTime));
            if (ii == 0) {
                // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so week - 1 is the number of
                // cells before the first day.
                int week = curCal.get(Calendar.DAY_OF_WEEK);
                if (week == 0) {
                    week = 7;
                }
                int split = week - 1;
                if (split > 0) {
                    for (int ik = 0; ik < split; ik++) {
                        // Each step goes one day earlier and is inserted at index 0, so the
                        // leading days end up in date order.
                        curCal.add(Calendar.DAY_OF_MONTH, -1);
                        datas.add(0, new DayInfo(curCal, false, curYear, curMonth, curDay, curTime));
                    }
                }
            }
            else if (ii == maxDay - 1) {
                // At most 6 leading cells plus 31 days fill 37 cells, so at least 5 trailing cells
                // are added and the grid always reaches 42.
                int split = 42 - datas.size();
                if (split > 0) {
                    for (int ik = 0; ik < split; ik++) {
                        curCal.add(Calendar.DAY_OF_MONTH, 1);
                        datas.add(new DayInfo(curCal, false, curYear, curMonth, curDay, curTime));
                    }
                }
            }
        }
        return datas;
    }

    /**
     * 更新日历等数据
     * 
     * @param pager
     */
    private void updateCalUI(int pager) {
        // Page index minus 12 is the month offset, and cal moves by the difference from the
        // previous offset. When onViewClick has already updated splitMonth and cal, s is 0 and cal
        // is not moved twice. Example: from page 12, a swipe to page 14 gives offset 2 and moves
        // cal two months ahead.
        int cSplitMonth = pager - MAX_TIME;
        int s = cSplitMonth - splitMonth;
        splitMonth = cSplitMonth;
        cal.add(Calendar.MONTH, s);
        txtCurYear.setText(cal.get(Calendar.YEAR) + "年");
        // Calendar.MONTH is 0-based, so month index 2 is shown as 03月.
        txtCurMonth.setText(new DecimalFormat("00").format(cal.get(Calendar.MONTH) + 1) + "月");
        requestMonth();
    }

    /**
     * Applies the cached reply for the displayed month: marks in-month days that have courses,
     * picks a day on the current month, refreshes that month's grid and shows the day's courses,
     * or a no-course image, through changeSelect.
     */
    private void updateUI() {
        // The first month handled closes the loading dialog shown in initData.
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
            dlg = null;
        }
        List<ScheduleResult> schedules = mapSchedules.get(splitMonth);
        if (HyUtil.isNoEmpty(schedules)) {
            // 只给当月赋值
            List<DayInfo> datas = mapDays.get(splitMonth);
            Map<String, List<CurDay>> maps = new HashMap<String, List<CurDay>>();

            // tags all
            for (ScheduleResult sr : schedules) {
                List<CurMonth> cms = sr.getCoursesPerMonth();
                if (HyUtil.isNoEmpty(cms)) {
                    for (CurMonth cm : cms) {
                        List<CurDay> cds = cm.getCoursesPerDay();
                        if (HyUtil.isNoEmpty(cds)) {
                            // Dates are keyed by CurMonth.getDate; a date appearing in more than
                            // one result keeps the last course list read.
                            maps.put(cm.getDate(), cds);
                        }
                    }
                }
            }
            for (DayInfo item : datas) {
                // Only in-month cells are marked, so cells from neighbouring months stay unmarked
                // even when the reply lists their dates.
                if (item.isCur() && maps.containsKey(item.getDate())) {
                    item.setHave(true);
                    item.setCoursesPerDay(maps.get(item.getDate()));
                }
            }
            // 本月：依次选外部指定日期、今天、之后第一个有课的日期
            int select = 0;
            // select is a 1-based grid position, 0 meaning nothing found. A day is picked
            // automatically only on the current month and only while the remembered selection
            // belongs to it; sltMonth starts at 0, so the first visit qualifies.
            if (sltMonth == splitMonth && splitMonth == 0) {
                int size = datas.size();
                int i = 0;
                if(HyUtil.isNoEmpty(sDate)){
                    for (; i < size; i++) {
                        DayInfo di = datas.get(i);
                        if (TextUtils.equals(di.getDate(), sDate)) {
                            if(di.isHave()){
                                select = i + 1;
                            }
                            break;
                        }
                    }                    
                }
                // The external date is dropped here whether or not it matched a day with courses.
                sDate = null;
                if (select == 0) {
                    for (i = 0; i < size; i++) {
                        DayInfo di = datas.get(i);
                        // The search stops at the first cell of type 1 even when it has no
                        // courses, and then falls through to the next search.
                        if (di.getDayType() == 1) {
                            if (di.isHave()) {
                                select = i + 1;
                            }
                            break;
                        }
                    }
                }
                if (select == 0) {
                    for (i = 0; i < size; i++) {
                        DayInfo di = datas.get(i);
                        if (di.getDayType() == 2 && di.isHave()) {
                            select = i + 1;
                            break;
                        }
                    }
                }
                // Example: if grid cell 10 has courses, select is 11, and that value is remembered
                // for later visits to this month.
                if (select > 0) {
                    sltMonth = splitMonth;
                    sltSelect = select;
                }
            }
            // 重新赋值
            mapDays.put(splitMonth, datas);
            View view = views.get(splitMonth + MAX_TIME);
            GridView gdv = getView(view, R.id.schedule_gdvCalendar);
            CalenderAdapter adapter = (CalenderAdapter) gdv.getAdapter();
            // The grid is refreshed with the newly marked days and the chosen position.
            adapter.refresh(select, datas);

            /**
             * 上月选中的是当月
             */
            if (sltMonth == splitMonth) {
                // sltSelect may come from a tap in onItemClick; if it is still 0 here,
                // changeSelect(0) shows the nocourses_after image.
                changeSelect(sltSelect);
            }
            else {
                // Other months select the first grid cell, counted from the top-left, whose date
                // is in the reply; when none matches, the list is not changed.
                int position = 0;
                for (int i = 0; i < datas.size(); i++) {
                    DayInfo di = datas.get(i);
                    if (maps.get(di.getDate()) != null) {
                        position = i + 1;
                        break;
                    }
                }
                if (position > 0) {
                    changeSelect(position);
                }
            }
        }
        else {
            // An empty or missing reply shows the plain no-course image.
            showNoCourse();
        }
    }

    /**
     * -1 picks the nocourses image rather than the nocourses_after one used for 0.
     */
    private void showNoCourse() {
        changeSelect(-1);
    }

    /**
     * A cached reply, even an empty one, is used without a new request. While a request is in
     * flight nothing is sent; onRequestSuccess calls this again for whatever month is displayed by
     * then.
     */
    private void requestMonth() {
        if (mapSchedules.indexOfKey(splitMonth) > -1) {
            updateUI();
        }
        // One month is requested at a time, so that each reply is stored under its own month.
        else if (reqMonth == null) {
            MyLog.e("splitMonth:" + splitMonth);
            List<DayInfo> list = mapDays.get(splitMonth);
            MyLog.e("size:" + (list == null ? 0 : list.size()));
            MyAjaxParams params = new MyAjaxParams();
            // Page 1 with size 999 asks for the whole month in a single page.
            params.put("PageIndex", 1);
            params.put("PageSize", 999);
            // Both dates come from the field cal, which updateCalUI or onViewClick has already
            // moved to the displayed month.
            params.put("startDate", getStartDate(cal));
            params.put("endDate", getEndDate(cal));
            reqMonth = splitMonth;
            client.get(R.string.API_SCHEDULE, params, ScheduleResult.class, true);
        }
    }

    /**
     * Builds year-MM-01 for cal's month, padding month and day to two digits; a null calendar
     * gives an empty string.
     */
    private String getStartDate(Calendar cal) {
        String date = "";
        if (cal != null) {
            int curYear = cal.get(Calendar.YEAR);
            int curMonth = cal.get(Calendar.MONTH);
            int curDay = 1;
            date = curYear + "-" + new DecimalFormat("00").format(curMonth + 1) + "-"
                    + new DecimalFormat("00").format(curDay);
        }
        return date;
    }

    /**
     * Same format as getStartDate, but uses the month's real last day from getActualMaximum, so a
     * 28-day month index 1 ends in -02-28 and a leap February ends in -02-29.
     */
    private String getEndDate(Calendar cal) {
        String date = "";
        if (cal != null) {
            int curYear = cal.get(Calendar.YEAR);
            int curMonth = cal.get(Calendar.MONTH);
            int curDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            date = curYear + "-" + new DecimalFormat("00").format(curMonth + 1) + "-"
                    + new DecimalFormat("00").format(curDay);
        }
        return date;
    }

    @Override
    public void onStartData() {
        // Runs only after some month has loaded: the cache is dropped and the displayed month
        // reloaded. The page passed is the one already shown, so updateCalUI moves cal by 0 and
        // only refreshes the header and the request.
        if (mapSchedules != null && mapSchedules.size() > 0) {
            mapSchedules.clear();
            updateCalUI(MAX_TIME + splitMonth);
        }
    }

    @Override
    public void onDestroy() {
        // dlg is static, so it is cleared here and a later instance builds a dialog on its own
        // context.
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
        dlg = null;
        super.onDestroy();
    }

    @Override
    protected void onViewClick(View v) {
        // Arrow taps within 3000 ms after initData are refused with a toast.
        long curTime = System.currentTimeMillis();
        if (curTime - enterTime < 3000) {
            MyToast.show(context, "请稍候再操作");
            return;
        }
        switch (v.getId()) {
        case R.id.schedule_imgLastMonth:
            // Offsets are bounded to the -12 to 12 range that has pages.
            if (splitMonth == MIN_TIME) {
                MyToast.show(context, "童鞋，只能查看+-12个月的课程表哦");
                return;
            }
            // splitMonth and cal change before the page switch, so updateCalUI, reached from the
            // onPageSelected that follows, computes a shift of 0.
            splitMonth--;
            cal.add(Calendar.MONTH, -1);
            vpCalendar.setCurrentItem(splitMonth + MAX_TIME);
            break;
        case R.id.schedule_imgNextMonth:
            if (splitMonth == MAX_TIME) {
                MyToast.show(context, "童鞋，只能查看+-12个月的课程表哦");
                return;
            }
            splitMonth++;
            cal.add(Calendar.MONTH, 1);
            vpCalendar.setCurrentItem(splitMonth + MAX_TIME);
            break;
        }
    }

    @Override
    protected void onRightClick() {
        startAct(QrcodeActivity.class);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only days with courses can be picked; the 0-based grid position becomes the 1-based
        // select and is remembered with the month, so updateUI restores it when this month is
        // shown again.
        DayInfo item = (DayInfo) parent.getItemAtPosition(position);
        if (item.isHave()) {
            sltMonth = splitMonth;
            sltSelect = position + 1;
            changeSelect(position + 1);
        }
    }

    /**
     * @param select -1 表示无课 0表示未来无课 >0为选中条目（从1开始）
     */
    private void changeSelect(int select) {
        // 0 and -1 differ only in the image shown.
        if (select <= 0) {
            ivNoCourses.setVisibility(View.VISIBLE);
            lvData.setVisibility(View.GONE);
            if (select == 0) {
                ivNoCourses.setImageResource(R.drawable.nocourses_after);
            }
            else {
                ivNoCourses.setImageResource(R.drawable.nocourses);
            }
        }
        else {
            ivNoCourses.setVisibility(View.GONE);
            lvData.setVisibility(View.VISIBLE);
            // dayDatas is one list, reused and refilled for each selection, and it is the list
            // handed to cAdapter.
            if (dayDatas == null) {
                dayDatas = new ArrayList<CurDay>();
            }
            else {
                dayDatas.clear();
            }
            // Nothing is listed until initCalUI has filled mapDays.
            if (mapDays.indexOfKey(splitMonth) >= 0) {
                DayInfo item = null;
                if (select > 0) {
                    List<DayInfo> datas = mapDays.get(splitMonth);
                    View view = views.get(splitMonth + MAX_TIME);
                    GridView gdv = getView(view, R.id.schedule_gdvCalendar);
                    CalenderAdapter adapter = (CalenderAdapter) gdv.getAdapter();
                    adapter.refresh(select, datas);
                    // select is 1-based, so cell select - 1 is the chosen day.
                    item = datas.get(select - 1);
                    if (item.isHave() && HyUtil.isNoEmpty(item.getCoursesPerDay())) {
                        dayDatas.addAll(item.getCoursesPerDay());
                    }
                }
                if (cAdapter == null) {
                    cAdapter = new CourseAdapter(context, dayDatas, item);
                }
                else {
                    cAdapter.refresh(dayDatas, item);
                }
                lvData.setAdapter(cAdapter);

                // Each selection asks for the helper entry again.
                if (select > 0) {
                    requestHelper();
                }
            }
        }
    }

    /**
     * A helper reply already held is shown at once; a fresh one is still requested, and its reply
     * calls updateHelper again.
     */
    private void requestHelper() {
        if (help != null) {
            updateHelper();
        }
        client.get(R.string.API_HELPER, HelperInfo.class);
    }

    private synchronized void updateHelper() {
        // The helper row goes first in the list. Checking index 0 for the HELPER serial keeps a
        // second call, such as the one after a fresh reply, from adding it twice.
        if (help != null && dayDatas != null) {
            CurDay cd = new CurDay();
            cd.setCourseSN("HELPER");
            cd.setCourseName(help.getMessage());
            if (dayDatas.size() > 0) {
                if (!TextUtils.equals(dayDatas.get(0).getCourseSN(), "HELPER")) {
                    dayDatas.add(0, cd);
                }
            }
            else {
                dayDatas.add(cd);
            }

            // Here the adapter is built or refreshed without a chosen day, unlike in changeSelect.
            if (cAdapter == null) {
                cAdapter = new CourseAdapter(context, dayDatas);
            }
            else {
                cAdapter.refresh(dayDatas);
            }
            lvData.setAdapter(cAdapter);
        }
    }

    @Override
    public void onRequestSuccess(int requestCode, Object result, String msg) {
        // Requests are told apart by the string resource id passed to client.get.
        switch (requestCode) {
        case R.string.API_HELPER:
            help = (HelperInfo) result;
            if (help != null) {
                updateHelper();
            }
            break;
        case R.string.API_SCHEDULE:
            List<ScheduleResult> schedules = (List<ScheduleResult>) result;
            // A null list is cached as empty, so the month is not requested again and updateUI
            // shows the no-course image.
            if (schedules == null) {
                // The reply is stored under the month offset it was requested for.
                mapSchedules.put(reqMonth, new ArrayList<ScheduleResult>());
            }
            else {
                mapSchedules.put(reqMonth, schedules);
            }
            reqMonth = null;
            // Shows the month now current, and requests it if the page was changed meanwhile.
            requestMonth();
            break;
        }

    }

    @Override
    public void onRequestError(int requestCode, int errorCode, String msg) {
        // Only schedule failures are handled; a helper failure has no effect here.
        switch (requestCode) {
        case R.string.API_SCHEDULE:
            if (dlg != null && dlg.isShowing()) {
                dlg.dismiss();
                dlg = null;
            }
            MyToast.show(context, msg == null ? "数据加载失败" : msg);
            // A page changed to meanwhile is requested now.
            boolean other = reqMonth != splitMonth;
            // Nothing is cached for the failed month, so showing it again sends a new request.
            reqMonth = null;
            if (other) {
                requestMonth();
            }
            break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int pager) {
        // Swipes and page changes made by setCurrentItem arrive here and go on through updateCalUI
        // to requestMonth.
        MyLog.e(pager);
        updateCalUI(pager);
    }
}
