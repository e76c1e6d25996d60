/*
 * Pairs a message text with a URL, both read-only strings exposed through getters.
 */
package com.veltania.yasi.bean;

import java.io.Serializable;

public class HelperInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String message;
	private String url;

	public String getMessage() {
		return message;
	}

	public String getUrl() {
		return url;
	}
}
