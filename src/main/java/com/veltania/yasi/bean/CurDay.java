/*
 * Serializable record of one scheduled class on a day: course, class and teacher identifiers,
 * teacher name, classroom, and start and end values kept as ints. Callers fill it through setters,
 * and getTime turns the two int values into one display string with ComUtil.intToTime, caching the
 * result in the time field.
 */
package com.veltania.yasi.bean;

import com.veltania.yasi.util.ComUtil;
import com.hy.frame.util.HyUtil;

import java.io.Serializable;

public class CurDay implements Serializable {

	private static final long serialVersionUID = 1163817073730947660L;
	private String courseName;
	private String courseSN;
	private String beginClassSN;
	private int startTime;
	private int endTime;
	private String teacherSN;
	private String teahcerName;
	private String classroomAddress;
	/**
	 * Cached display text for the time range; there is no setter, so only getTime fills it.
	 */
	private String time;

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getCourseSN() {
		return courseSN;
	}

	public void setCourseSN(String courseSN) {
		this.courseSN = courseSN;
	}

	public String getBeginClassSN() {
		return beginClassSN;
	}

	public void setBeginClassSN(String beginClassSN) {
		this.beginClassSN = beginClassSN;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public String getTeacherSN() {
		return teacherSN;
	}

	public void setTeacherSN(String teacherSN) {
		this.teacherSN = teacherSN;
	}

	public String getTeahcerName() {
		return teahcerName;
	}

	public void setTeahcerName(String teahcerName) {
		this.teahcerName = teahcerName;
	}

	public String getClassroomAddress() {
		return classroomAddress;
	}

	public void setClassroomAddress(String classroomAddress) {
		this.classroomAddress = classroomAddress;
	}

	public String getTime() {
		// Built only while time is empty, so it is computed on the first call, and later changes
		// to startTime or endTime do not change the returned text.
		if (HyUtil.isEmpty(time)) {
			time = ComUtil.intToTime(startTime) + " - "
					+ ComUtil.intToTime(endTime);
		}
		return time;
	}

}
