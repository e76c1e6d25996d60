/*
 * Carries the single token string that the login request returns.
 */
package com.veltania.yasi.bean;

import java.io.Serializable;

public class LoginToken implements Serializable {

	private static final long serialVersionUID = 1L;
	private String token;

	public String getToken() {
		return token;
	}
}
