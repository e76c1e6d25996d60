/*
 * Builds one calendar cell from a Calendar: the day of month, whether it belongs to the shown
 * month, where it lies relative to today, and a zero-padded date string. Callers set the course
 * list and the has-courses flag afterwards.
 */
package com.veltania.yasi.bean;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 日历中的一天：是否本月、相对今天的类型（0过去 1今天 2将来）、yyyy-MM-dd日期及当天课程
 */
public class DayInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int day;
	private boolean isCur;
	private int dayType;
	private String date;
	private boolean isHave;
	private List<CurDay> coursesPerDay;

	public DayInfo(Calendar cal, boolean isCur, int curYear, int curMonth, int curDay, long curTime) {
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		this.day = cal.get(Calendar.DAY_OF_MONTH);
		this.isCur = isCur;
		// 按年、月、日依次与今天比较
		int diff = year != curYear ? year - curYear : month != curMonth ? month - curMonth : day - curDay;
		this.dayType = diff < 0 ? 0 : diff == 0 ? 1 : 2;
		DecimalFormat df = new DecimalFormat("00");
		// Calendar months start at 0, hence month + 1; DecimalFormat("00") pads to two digits, so
		// month index 2 and day 5 give "-03-05".
		this.date = year + "-" + df.format(month + 1) + "-" + df.format(day);
	}

	public int getDay() {
		return day;
	}

	public boolean isCur() {
		return isCur;
	}

	public int getDayType() {
		return dayType;
	}

	public String getDate() {
		return date;
	}

	public boolean isHave() {
		return isHave;
	}

	public void setHave(boolean isHave) {
		this.isHave = isHave;
	}

	public List<CurDay> getCoursesPerDay() {
		return coursesPerDay;
	}

	public void setCoursesPerDay(List<CurDay> coursesPerDay) {
		this.coursesPerDay = coursesPerDay;
	}
}
