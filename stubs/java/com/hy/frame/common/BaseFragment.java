/* Stand-in for the com.hy.frame library (its base support Fragment with code-built header, main frame and loading panel), written for this app's callers. */
package com.hy.frame.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hy.frame.bean.ThemeInfo;

public abstract class BaseFragment extends Fragment implements IFragmentListener {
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
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		return f.build(context);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
	}

	public BaseApplication getApp() {
		return (BaseApplication) getActivity().getApplication();
	}

	abstract protected void initView();

	abstract protected void initData();

	abstract protected void onViewClick(View v);

	protected void onRightClick() {
	}

	protected void onLeftClick() {
	}

	public void onStartData() {
	}

	public <T extends View> T getView(int id) {
		return f.root.findViewById(id);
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
		f.act(layout, false);
	}






	protected void initTheme(ThemeInfo theme) {
		f.theme = theme;
	}

	protected void setTitle(int title) {
		setTitle(context.getString(title));
	}

	protected void setTitle(String title) {
		f.setTitle(title);
	}

	protected void setHeaderLeft(int drawable) {
		f.setLeft(drawable);
	}

	protected void setHeaderRight(int drawable) {
		f.setRight(drawable);
	}

	protected void setHeaderRightTxt(int stringId) {
		f.setRightTxt(stringId);
	}

	protected void hideHeader() {
		f.head.setVisibility(View.GONE);
	}

	public View getHeadLayout() {
		return f.head;
	}

	public View getMainView() {
		return f.main;
	}

	public void startAct(Class<?> cls) {
		startActivity(new Intent(context, cls));
	}



}
