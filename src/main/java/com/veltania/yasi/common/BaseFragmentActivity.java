/*
 * Gives fragment activities the same login check as BaseActivity, reading the shared application
 * flag.
 */
package com.veltania.yasi.common;

public abstract class BaseFragmentActivity extends com.hy.frame.common.BaseFragmentActivity {

	/**
	 * 是否没有登录
	 */
	public boolean isNoLogin() {
		return !BaseActivity.isLogin(getApp());
	}
}
