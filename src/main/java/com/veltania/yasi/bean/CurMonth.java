/*
 * Groups one date string with the list of CurDay course entries for that date; AppTest parses the
 * date as an ISO day.
 */
package com.veltania.yasi.bean;

import java.io.Serializable;
import java.util.List;

public class CurMonth implements Serializable {

	private static final long serialVersionUID = 1L;
	private String date;
	private List<CurDay> coursesPerDay;

	public String getDate() {
		return date;
	}

	public List<CurDay> getCoursesPerDay() {
		return coursesPerDay;
	}
}
