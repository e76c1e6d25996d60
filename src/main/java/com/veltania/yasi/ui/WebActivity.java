/*
 * Loads a URL from the intent into a WebView with JavaScript on, keeps link navigation inside the
 * view and shows a progress bar until loading reaches 100. It closes at once when no URL is given,
 * and keeps the app name as title when no title is passed.
 */
package com.veltania.yasi.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.veltania.yasi.R;
import com.veltania.yasi.common.BaseActivity;
import com.hy.frame.util.HyUtil;

/**
 * 网页，extras FLAG 标题，FLAG2 地址
 */
public class WebActivity extends BaseActivity {

	private WebView wvView;
	private ProgressBar pbBar;

	@Override
	protected void initView() {
		customAct(R.layout.act_web);
		initHeaderBack(R.string.app_name, 0);
		wvView = getView(R.id.web_wvView);
		pbBar = getView(R.id.web_pbBar);
		wvView.getSettings().setJavaScriptEnabled(true);
		//链接在本页内打开
		wvView.setWebViewClient(new WebViewClient());
		wvView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pbBar.setProgress(newProgress);
				// Hidden only at 100, so every new page load shows the bar again as progress
				// restarts.
				pbBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	protected void initData() {
		String url = getIntent().getStringExtra("FLAG2");
		if (HyUtil.isEmpty(url)) {
			actFinish();
			return;
		}
		String title = getIntent().getStringExtra("FLAG");
		if (HyUtil.isNoEmpty(title)) {
			setTitle(title);
		}
		// Shown before loading starts so the bar is visible ahead of the first progress callback.
		pbBar.setVisibility(View.VISIBLE);
		wvView.loadUrl(url);
	}

	@Override
	protected void onViewClick(View v) {
	}
}
