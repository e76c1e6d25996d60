/*
 * Single-button alert with an optional title and message, both set through init before the first
 * show. onCreate inflates the layout, makes the window 80% of the screen width, binds the views
 * and fills them; without a title, both the title view and its divider line are hidden. Pressing
 * the button notifies the listener and then cancels the dialog.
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
 * 带一个按钮和导航栏为灰色背景的对话框 
 *
 */
public class CustomAlertDialog extends Dialog implements android.view.View.OnClickListener {

	private TextView txtTitle, txtMsg;
	private Button btnOk;
	private CustomDlgListener listener;
	private String title, msg;
	private View titleLine;

	public CustomAlertDialog(Context context) {
		super(context, R.style.DialogTheme);
	}

	/**
	 * 初始化
	 */
	public void init(String title, String msg, CustomDlgListener listener) {
		// The values are read once in onCreate, so calling init after the dialog has first been
		// shown does not update the text.
		this.title = title;
		this.msg = msg;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_alert);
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
		wl.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8); // 宽度   
		wl.verticalMargin = -0.1f;
		window.setAttributes(wl);
		setCanceledOnTouchOutside(true);
	}

	private void initView() {
		txtTitle = getView(R.id.confirm_txtTitle);
		txtMsg = getView(R.id.confirm_txtMassage);
		btnOk = getView(R.id.confirm_btnOk);
		titleLine=getView(R.id.v_titleline);

		btnOk.setOnClickListener(this);
	}

	protected void initData() {

		if (HyUtil.isNoEmpty(title)) {
			txtTitle.setText(title);
		}else{
			txtTitle.setVisibility(View.GONE);
			titleLine.setVisibility(View.GONE);
		}
		// An empty message leaves whatever text the layout defines.
		if (HyUtil.isNoEmpty(msg)) {
			txtMsg.setText(msg);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btnOk:
			if (listener != null) {
				listener.onCustomDialogClick(this);
			}
			break;
		}
		// Cancelling also happens on an outside touch, which does not reach the listener.
		cancel();
	}

	public interface CustomDlgListener {
		public void onCustomDialogClick(CustomAlertDialog dlg);
	}
}
