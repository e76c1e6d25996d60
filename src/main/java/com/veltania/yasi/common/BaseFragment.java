/*
 * Base class for the app's fragments, built on the framework's BaseFragment: before each view is
 * created it builds a ThemeInfo from app resources and passes it to initTheme. It adds helpers
 * that set the header's left icon, right item and title, and it reads the current user and the
 * login flag from the application's value store under the keys USER_INFO and USER_LOGIN.
 */
package com.veltania.yasi.common;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltania.yasi.R;
import com.veltania.yasi.bean.UserInfo;
import com.hy.frame.bean.ThemeInfo;

public abstract class BaseFragment extends com.hy.frame.common.BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The theme is installed first, so it is in place by the time the superclass builds the
		// view.
		initTheme(getCurTheme());
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private ThemeInfo getCurTheme() {
		ThemeInfo theme = new ThemeInfo();
		Drawable drawTitleBar = getResources().getDrawable(R.color.theme);
		int titleColor = getResources().getColor(R.color.theme_title);
		int titleSize = getResources().getDimensionPixelSize(
				R.dimen.txt_medium);
		boolean titleBold = false;
		int themeBackground = getResources().getColor(R.color.theme_bg);

		theme.setDrawTitleBar(drawTitleBar);
		theme.setTitleColor(titleColor);
		theme.setTitleSize(titleSize);
		theme.setTitleBold(titleBold);
		theme.setThemeBackground(themeBackground);
		return theme;
	}

	protected void initHeaderTxt(int left, int title, int right) {
		// The left slot gets 0 here, and the right item is set through the text variant rather
		// than as an icon.
		setHeaderLeft(0);
		setHeaderRightTxt(right);
		setTitle(title);
	}

	protected void initHeaderBack(int title, int right) {
		setHeaderLeft(R.drawable.ico_back);
		setHeaderRight(right);
		setTitle(title);
	}

	protected void initHeaderBackTxt(int title, int right) {
		setHeaderLeft(R.drawable.ico_back);
		setHeaderRightTxt(right);
		setTitle(title);
	}

	protected UserInfo getUser() {
		return (UserInfo) getApp().getValue("USER_INFO");
	}

	/**
	 * 是否没有登录 
	 * 注：用该方法:if(!isLogin()),代码不简洁
	 * 
	 */
	public boolean isNoLogin() {
		return !isLogin();
	}

	/**
	 * 是否登录了
	 */
	public boolean isLogin() {
		Object obj = getApp().getValue("USER_LOGIN");
		// A missing USER_LOGIN value means not logged in; a stored value is cast to Boolean.
		boolean isLogin = (obj == null) ? false : (Boolean) obj;
		return isLogin;
	}
}
