/*
 * Lists the courses of one day. An item whose course SN is "HELPER" is shown as a message row
 * carrying its text in the course name; every other item is shown as a course row. checkState
 * colours each course's status badge from the day type of the DayInfo given to the three-argument
 * constructor or to refresh(List, DayInfo), and for day type 1 also from the current minute of the
 * day.
 */
package com.veltania.yasi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltania.yasi.R;
import com.veltania.yasi.bean.CurDay;
import com.veltania.yasi.bean.DayInfo;
import com.hy.frame.adapter.MyBaseAdapter;
import com.hy.frame.util.MyLog;

import java.util.Calendar;
import java.util.List;

public class CourseAdapter extends MyBaseAdapter<CurDay> {

	private DayInfo di;

	public DayInfo getDi() {
		return di;
	}

	public CourseAdapter(Context context, List<CurDay> datas, DayInfo di) {
		super(context, datas);

		this.di = di;
	}

	public CourseAdapter(Context context, List<CurDay> datas) {
		super(context, datas);
	}

	/**
	 * The list and DayInfo are both swapped before notifying, so redrawn rows read the new day
	 * type.
	 */
	public void refresh(List<CurDay> datas, DayInfo di) {
		setList(datas);
		this.di = di;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewCache cache = null;
		if (v == null) {
			v = inflate(R.layout.item_course);
			cache = new ViewCache();
			cache.txtTitle = getView(v, R.id.course_i_txtTitle);
			cache.txtAddress = getView(v, R.id.course_i_txtAddress);
			cache.txtTime = getView(v, R.id.course_i_txtTime);
			cache.txtState = getView(v, R.id.course_i_txtState);

			cache.llyCourse = getView(v, R.id.course_i_llyCourse);
			cache.llyHelper = getView(v, R.id.course_i_llyHelper);
			cache.txtMessage = getView(v, R.id.course_i_txtMessage);

			v.setTag(cache);
		} else {
			cache = (ViewCache) v.getTag();
		}

		final CurDay item = getItem(position);

		// 助手消息项
		if (TextUtils.equals(item.getCourseSN(), "HELPER")) {
			// Both containers are toggled in each branch because a recycled row may have shown the
			// other kind.
			cache.llyCourse.setVisibility(View.GONE);
			cache.llyHelper.setVisibility(View.VISIBLE);

			cache.txtMessage.setText(item.getCourseName());
		} else {
			cache.llyCourse.setVisibility(View.VISIBLE);
			cache.llyHelper.setVisibility(View.GONE);

			cache.txtTitle.setText(item.getCourseName());
			cache.txtAddress.setText(item.getClassroomAddress());
			cache.txtTime.setText(item.getTime());
			checkState(position, cache.txtState);
		}

		return v;
	}

	class ViewCache {
		TextView txtTitle;
		TextView txtAddress;
		TextView txtTime;
		TextView txtState;

		LinearLayout llyCourse;
		LinearLayout llyHelper;
		TextView txtMessage;
	}

	private void checkState(int pos, TextView txtState) {
		CurDay cd = getItem(pos);
		switch (di.getDayType()) {
		case 0:// 已过去
			txtState.setTextColor(getContext().getResources().getColor(R.color.txt_gray));
			// The \n between characters stacks the label vertically in the badge.
			txtState.setText("结\n束");
			txtState.setBackgroundResource(R.drawable.bg_course_gray);
			break;
		case 1:// 当天
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			// Minutes since midnight, compared with the course's start and end times; e.g. 14:05
			// gives 845, so an 840–900 course is in progress (inclusive at both ends), and after
			// 900 it has ended.
			int time = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
			MyLog.d(time + "|" + cd.getStartTime());
			if (time > cd.getEndTime()) {
				txtState.setTextColor(getContext().getResources().getColor(R.color.txt_gray));
				txtState.setText("结\n束");
				txtState.setBackgroundResource(R.drawable.bg_course_gray);
			} else if (time >= cd.getStartTime() && time <= cd.getEndTime()) {
				txtState.setTextColor(getContext().getResources().getColor(R.color.white));
				txtState.setText("进\n行\n中");
				txtState.setBackgroundResource(R.drawable.bg_course_red);
			} else {
				txtState.setTextColor(getContext().getResources().getColor(R.color.white));
				txtState.setText("未\n开\n始");
				txtState.setBackgroundResource(R.drawable.bg_course_green);
			}
			break;
		case 2:// 将来
			txtState.setTextColor(getContext().getResources().getColor(R.color.white));
			txtState.setText("未\n开\n始");
			txtState.setBackgroundResource(R.drawable.bg_course_green);
			break;
		}
	}
}
