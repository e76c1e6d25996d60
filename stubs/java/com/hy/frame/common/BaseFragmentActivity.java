/* Stand-in for the com.hy.frame library (its base FragmentActivity), written for this app's callers. */
package com.hy.frame.common;

import android.support.v4.app.FragmentActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public abstract class BaseFragmentActivity extends FragmentActivity {
	protected Context context;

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

	public <T extends View> T getView(int id) {
		return findViewById(id);
	}
}
