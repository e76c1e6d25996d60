/* Stand-in for the com.hy.frame library (its base Activity with code-built header, main frame and loading panel), written for this app's callers. */
package com.hy.frame.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.hy.frame.bean.ThemeInfo;

public abstract class BaseActivity extends Activity {
	protected Context context;
	private final Frame f = new Frame() {
		void left() {
			onLeftClick();
		}

		void right() {
			onRightClick();
		}

		void other(View v) {
			onViewClick(v);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		getApp().add(this);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		getApp().remove(this);
		super.onDestroy();
	}

	public BaseApplication getApp() {
		return (BaseApplication) getApplication();
	}

	abstract protected void initView();

	abstract protected void initData();

	abstract protected void onViewClick(View v);

	protected void onRightClick() {
	}

	protected void onLeftClick() {
		finish();
	}


	private Frame fr() {
		if (f.root == null)
			f.build(this);
		return f;
	}

	public <T extends View> T getView(int id) {
		return findViewById(id);
	}

	public <T extends View> T getView(View parent, int id) {
		return parent.findViewById(id);
	}

	public <T extends View> T getViewAndClick(int id) {
		T v = getView(id);
		v.setOnClickListener(f);
		return v;
	}

	protected void customAct(int layout) {
		setContentView(fr().act(layout, false));
	}

	protected void customLoadAct(int layout) {
		setContentView(fr().act(layout, true));
	}

	public <T extends View> T getCView(int id) {
		return f.content.findViewById(id);
	}

	protected void showNoData(String msg) {
		showNoData(msg, 0);
	}

	protected void showNoData(String msg, int drawable) {
		fr().state(2, msg, drawable);
	}

	protected void showCView() {
		fr().state(0, null, 0);
	}

	protected void initTheme(ThemeInfo theme) {
		f.theme = theme;
	}


	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (context != null)
			fr().setTitle(title);
	}

	protected void setHeaderLeft(int drawable) {
		fr().setLeft(drawable);
	}

	protected void setHeaderRight(int drawable) {
		fr().setRight(drawable);
	}





	public void startAct(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void startAct(Intent intent, Class<?> cls) {
		startActivity(intent.setClass(this, cls));
	}

	public void startActExit(Class<?> cls) {
		startAct(cls);
		finish();
	}

	public void startActExit(Intent intent, Class<?> cls) {
		startAct(intent, cls);
		finish();
	}

	public void actFinish() {
		finish();
	}

	public void hideSoftInput(IBinder windowToken) {
		Frame.hideInput(this, windowToken);
	}
}
