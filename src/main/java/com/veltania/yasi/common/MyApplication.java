/*
 * Keeps a static reference to the running application so code without a Context can reach its
 * global values.
 */
package com.veltania.yasi.common;

import com.hy.frame.common.BaseApplication;

/**
 * 应用入口，保存全局键值
 */
public class MyApplication extends BaseApplication {

	private static MyApplication app;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static MyApplication getApp() {
		return app;
	}
}
