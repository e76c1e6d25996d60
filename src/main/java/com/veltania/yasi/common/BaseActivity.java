/*
 * Adds to the framework activity a fixed theme built from app resources, a back-button header
 * helper and login checks. The login checks read the USER_LOGIN flag from the application's value
 * store, and BaseFragmentActivity reuses the same static check.
 */
package com.veltania.yasi.common;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.veltania.yasi.R;
import com.hy.frame.bean.ThemeInfo;
import com.hy.frame.common.BaseApplication;

public abstract class BaseActivity extends com.hy.frame.common.BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 主题须在父类建立界面之前设置
		initTheme(getCurTheme(this));
		super.onCreate(savedInstanceState);
	}

	/**
	 * Static so it can be built from any Context; the title bar drawable, title colour, size and
	 * weight and the background all come from fixed resources.
	 */
	static ThemeInfo getCurTheme(Context context) {
		Resources res = context.getResources();
		ThemeInfo theme = new ThemeInfo();
		theme.setDrawTitleBar(res.getDrawable(R.color.theme));
		theme.setTitleColor(res.getColor(R.color.theme_title));
		theme.setTitleSize(res.getDimensionPixelSize(R.dimen.txt_medium));
		theme.setTitleBold(false);
		theme.setThemeBackground(res.getColor(R.color.theme_bg));
		return theme;
	}

	/**
	 * Puts the back icon on the left, the given resource on the right and the given title resource
	 * in the header.
	 */
	protected void initHeaderBack(int title, int right) {
		setHeaderLeft(R.drawable.ico_back);
		setHeaderRight(right);
		setTitle(title);
	}

	/**
	 * 是否没有登录
	 */
	public boolean isNoLogin() {
		return !isLogin();
	}

	/**
	 * 是否登录了
	 */
	public boolean isLogin() {
		return isLogin(getApp());
	}

	static boolean isLogin(BaseApplication app) {
		Object obj = app.getValue("USER_LOGIN");
		// A missing key counts as logged out, and a stored value must be a Boolean for the cast to
		// succeed.
		return obj != null && (Boolean) obj;
	}
}
