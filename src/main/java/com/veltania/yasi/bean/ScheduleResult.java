/*
 * Holds the schedule as a list of CurMonth groups, each carrying its days' course entries.
 */
package com.veltania.yasi.bean;

import java.io.Serializable;
import java.util.List;

public class ScheduleResult implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<CurMonth> coursesPerMonth;

	public List<CurMonth> getCoursesPerMonth() {
		return coursesPerMonth;
	}
}
