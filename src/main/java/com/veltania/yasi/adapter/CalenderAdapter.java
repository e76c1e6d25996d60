/*
 * Draws a calendar grid of DayInfo cells, treating every seven positions as one row. getView
 * styles each cell from its day type (0, 1 or other), whether it has an entry, and the shared
 * one-based select field. isHaveLast and isHaveNext decide whether a cell's side bars join its
 * neighbours, so consecutive entry days form one strip. refresh sets select, and optionally the
 * list, then redraws.
 */
package com.veltania.yasi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltania.yasi.R;
import com.veltania.yasi.bean.CurDay;
import com.veltania.yasi.bean.DayInfo;
import com.hy.frame.adapter.MyBaseAdapter;
import com.hy.frame.util.HyUtil;

import java.util.Calendar;
import java.util.List;

public class CalenderAdapter extends MyBaseAdapter<DayInfo> {

	public int getSelect() {
		return select;
	}

	public void setSelect(int select) {
		this.select = select;
	}

	/**
	 * getView and both neighbour checks compare it with position + 1, so select 3 marks position 2
	 * and 0 marks no cell.
	 */
	private int select;// 选中项序号，从1开始

	public CalenderAdapter(Context context, List<DayInfo> datas) {
		super(context, datas);
	}

	public void refresh(int select) {
		this.select = select;
		notifyDataSetChanged();
	}

	public void refresh(int select, List<DayInfo> datas) {
		this.select = select;
		setList(datas);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewCache cache = null;
		if (v == null) {
			v = inflate(R.layout.item_day);
			cache = new ViewCache();
			cache.vLeftLump = getView(v, R.id.day_i_vLeftLump);
			cache.vRightLump = getView(v, R.id.day_i_vRightLump);
			cache.imgSign = getView(v, R.id.day_i_imgSign);
			cache.imgSignDay = getView(v, R.id.day_i_imgSignDay);
			cache.txtDay = getView(v, R.id.day_i_txtDay);

			v.setTag(cache);
		} else {
			cache = (ViewCache) v.getTag();
		}

		final DayInfo item = getItem(position);

		cache.txtDay.setText(item.getDay() + "");
		// Every decoration is reset first because v may be a recycled cell still showing another
		// day's bars, circle or dot.
		cache.vLeftLump.setBackgroundResource(R.color.transparent);
		cache.vRightLump.setBackgroundResource(R.color.transparent);
		cache.imgSign.setImageResource(R.color.transparent);
		cache.imgSignDay.setImageDrawable(null);

		if (item.isCur()) {
			cache.txtDay.setTextColor(getContext().getResources().getColor(R.color.txt_black));
		} else {
			cache.txtDay.setTextColor(getContext().getResources().getColor(R.color.txt_gray_light));
		}

		// 已过去的日期
		if (item.getDayType() == 0) {
			// 存在事件
			if (item.isHave()) {
				cache.imgSign.setImageResource(R.drawable.bg_day_gray);

				if (isHaveLast(position)) { // 左灰
					cache.vLeftLump.setBackgroundResource(R.color.day_gray);
				}
				if (isHaveNext(position)) { // 右灰
					cache.vRightLump.setBackgroundResource(R.color.day_gray);
				}

			}
		} else {
			if (item.getDayType() == 1) {
				if (item.isHave()) {
					cache.imgSignDay.setImageResource(R.drawable.bg_day_dot_white);
				} else {
					cache.imgSignDay.setImageResource(R.drawable.bg_day_dot_black);
				}
			}

			if (item.isHave()) // 上课日
			{
				cache.txtDay.setTextColor(getContext().getResources().getColor(R.color.white));
				cache.imgSign.setImageResource(R.drawable.bg_day_green);

				if (isHaveLast(position)) { // 左绿
					cache.vLeftLump.setBackgroundResource(R.color.day_green);
				}
				if (isHaveNext(position)) { // 右绿
					cache.vRightLump.setBackgroundResource(R.color.day_green);
				}

				// For day type 1, the end time of the last course is compared with the current
				// minutes since midnight; e.g. at 21:30 (1290), a last course ending at 1260 turns
				// the cell back to the gray style.
				if (item.getDayType() == 1 && HyUtil.isNoEmpty(item.getCoursesPerDay())) {
					CurDay cd = item.getCoursesPerDay().get(item.getCoursesPerDay().size() - 1);

					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(System.currentTimeMillis());
					int time = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
					if (time > cd.getEndTime()) {
						cache.txtDay.setTextColor(getContext().getResources().getColor(R.color.txt_black));
						cache.imgSign.setImageResource(R.drawable.bg_day_gray);

						if (isHaveLast(position)) { // 左灰
							cache.vLeftLump.setBackgroundResource(R.color.day_gray);
						}
						if (isHaveNext(position)) { // 右灰
							cache.vRightLump.setBackgroundResource(R.color.day_gray);
						}
					}
				}
			}
		}

		// Applied last so the yellow circle and white text override every state set above.
		if (select == position + 1) { // 选中
			cache.imgSign.setImageResource(R.drawable.bg_day_yellow);
			cache.txtDay.setTextColor(getContext().getResources().getColor(R.color.white));
		}

		return v;
	}

	class ViewCache {
		View vLeftLump;
		ImageView imgSign;
		ImageView imgSignDay;
		TextView txtDay;
		View vRightLump;
	}

	/**
	 * The left bar joins only when the previous cell has an entry and the same isCur value, and is
	 * dropped when either cell is selected, when this cell has day type 1, or when it starts a
	 * row; e.g. position 7 (7 % 7 == 0) never joins position 6.
	 */
	private boolean isHaveLast(int position) {
		if (position > 0) {
                if (select == position + 1) {
                    return false;
                }

			if (getItem(position).isCur() == getItem(position - 1).isCur() && getItem(position - 1).isHave()) {
				if (select > 0 && select == position) {
					return false;
				} else if (getItem(position).getDayType() == 1) {
					return false;
				} else if (position % 7 == 0) {
					return false;
				}

				return true;
			}
		}

		return false;
	}

	/**
	 * Mirror of isHaveLast for the right side: select == position + 2 means the next cell is
	 * selected, a next cell of day type 1 breaks the strip, and position % 7 == 6 ends a row.
	 */
	private boolean isHaveNext(int position) {
		if (position + 1 < getCount()) {
			if (select == position + 1) {
                    return false;
                }

			if (getItem(position).isCur() == getItem(position + 1).isCur() && getItem(position + 1).isHave()) {
				if (select > 0 && select == (position + 2)) {
					return false;
				} else if (getItem(position + 1).getDayType() == 1) {
					return false;
				} else if (position % 7 == 6) {
					return false;
				}

				return true;
			}
		}

		return false;
	}
}
