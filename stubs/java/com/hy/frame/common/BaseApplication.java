/* Stand-in for the com.hy.frame library (its Application with a global key/value store and open-activity list), written for this app's callers. */
package com.hy.frame.common;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseApplication extends Application {
	private final Map<String, Object> values = new HashMap<String, Object>();
	/** 打开着的界面，基类创建时加入、销毁时移除 */
	private final List<Activity> acts = new ArrayList<Activity>();

	public void putValue(String key, Object value) {
		values.put(key, value);
	}

	public Object getValue(String key) {
		return values.get(key);
	}

	public void clear() {
		values.clear();
	}

	void add(Activity act) {
		acts.add(act);
	}

	void remove(Activity act) {
		acts.remove(act);
	}

	/** 关闭所有界面 */
	public void exit() {
		for (Activity act : new ArrayList<Activity>(acts))
			act.finish();
		acts.clear();
	}
}
