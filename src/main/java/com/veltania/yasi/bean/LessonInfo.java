/*
 * Serializable holder for a lesson's discussion data: a topic and a reply count for before class
 * and for after class, plus a rank and a content string. It only stores values through getters and
 * setters; nothing is derived or checked.
 */
package com.veltania.yasi.bean;

import java.io.Serializable;

public class LessonInfo implements Serializable {

	private static final long serialVersionUID = -5340253133105184295L;

	private String topicBeforeClass;
	/**
	 * Reply counts are plain ints that default to 0 when never set, so 0 covers both no replies
	 * and a value that was never filled in.
	 */
	private int totalRepliesBeforeClass;
	private String topicAfterClass;
	private int totalRepliesAfterClass;
	private String rank;
	private String content;

	public String getTopicBeforeClass() {
		return topicBeforeClass;
	}

	public void setTopicBeforeClass(String topicBeforeClass) {
		this.topicBeforeClass = topicBeforeClass;
	}

	public int getTotalRepliesBeforeClass() {
		return totalRepliesBeforeClass;
	}

	public void setTotalRepliesBeforeClass(int totalRepliesBeforeClass) {
		this.totalRepliesBeforeClass = totalRepliesBeforeClass;
	}

	public String getTopicAfterClass() {
		return topicAfterClass;
	}

	public void setTopicAfterClass(String topicAfterClass) {
		this.topicAfterClass = topicAfterClass;
	}

	public int getTotalRepliesAfterClass() {
		return totalRepliesAfterClass;
	}

	public void setTotalRepliesAfterClass(int totalRepliesAfterClass) {
		this.totalRepliesAfterClass = totalRepliesAfterClass;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
