/*
 * Two-button confirmation dialog: init stores the title and the listener. onCreate, which runs on
 * the first show, inflates the layout, sizes the window, binds the buttons and applies the title.
 * A button click reports to the listener and then cancels the dialog.
 */
package com.veltania.yasi.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.veltania.yasi.R;
import com.hy.frame.util.HyUtil;

/**
 * 带"确定"和"取消"两个按钮的的对话框 
 *
 */
public class ConfirmDialog extends Dialog implements android.view.View.OnClickListener {

	private TextView txtTitle;
	private Button btnOk, btnNo;
	private ConfirmDlgListener listener;
	private String title;

	public ConfirmDialog(Context context) {
		super(context, R.style.DialogTheme);
	}

	/**
	 * 初始化
	 */
	public void init(String title, ConfirmDlgListener listener) {
		// Must be called before the first show, because initData reads title only once, from
		// onCreate.
		this.title = title;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_confirm);
		windowDeploy();
		initView();
		initData();
	}

	@SuppressWarnings("unchecked")
	private <T> T getView(int resId) {
		return (T) findViewById(resId);
	}

	// 设置窗口显示
	private void windowDeploy() {
		Window window = getWindow(); // 得到对话框
		WindowManager.LayoutParams wl = getWindow().getAttributes();

		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The dialog takes 80% of the screen width; for example, a 1080 px screen gives (int)(1080
		// * 0.8) = 864 px, and the height wraps the content.
		wl.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8); // 宽度   
		wl.verticalMargin = -0.1f;
		window.setAttributes(wl);
		// Touching outside cancels the dialog without calling either listener method.
		setCanceledOnTouchOutside(true);
	}

	private void initView() {
		txtTitle = getView(R.id.confirm_txtTitle);
		btnOk = getView(R.id.confirm_btnOk);
		btnNo = getView(R.id.confirm_btnNo);

		btnOk.setOnClickListener(this);
		btnNo.setOnClickListener(this);
	}

	protected void initData() {

		if (HyUtil.isNoEmpty(title)) {
			txtTitle.setText(title);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btnOk:
			if (listener != null) {
				listener.onDlgConfirmClick(this);
			}
			break;
		case R.id.confirm_btnNo:
			if (listener != null) {
				listener.onDlgCancelClick(this);
			}
			break;

		}
		// Runs after the listener call for either button, so the dialog closes even when no
		// listener was given.
		cancel();
	}

	public interface ConfirmDlgListener {
		public void onDlgConfirmClick(ConfirmDialog dlg);

		public void onDlgCancelClick(ConfirmDialog dlg);
	}
}
