package com.veltania.yasi.common;

import android.os.Bundle;

public abstract class BaseFragmentActivity extends com.hy.frame.common.BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initTheme(BaseActivity.getCurTheme(this));
		super.onCreate(savedInstanceState);
	}

	/**
	 * 是否没有登录
	 */
	public boolean isNoLogin() {
		return !BaseActivity.isLogin(getApp());
	}
}
