/*
 * Read-only holder for one comment: the commenter's avatar and name, the comment text and its
 * creation time, all kept as strings with getters only.
 */
package com.veltania.yasi.bean;

import java.io.Serializable;

public class CommentInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String userAvatar;
	private String userName;
	private String content;
	private String createdOn;

	public String getUserAvatar() {
		return userAvatar;
	}

	public String getUserName() {
		return userName;
	}

	public String getContent() {
		return content;
	}

	public String getCreatedOn() {
		return createdOn;
	}
}
