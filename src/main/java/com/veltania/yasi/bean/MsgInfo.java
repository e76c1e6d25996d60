/*
 * Holds one message: its title, its body text and its send time, all as strings with getters and
 * no setters.
 */
package com.veltania.yasi.bean;

import java.io.Serializable;

public class MsgInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String message;
	private String sendTime;

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getSendTime() {
		return sendTime;
	}
}
