/*
 * Holds a user's guid and name; MyQrcodeActivity encodes the guid into the user's QR code.
 */
package com.veltania.yasi.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String guid;
	private String userName;

	public String getGuid() {
		return guid;
	}

	public String getUserName() {
		return userName;
	}
}
