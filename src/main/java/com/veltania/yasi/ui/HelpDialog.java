/*
 * Help dialog with a title, a body text and one confirm button; both texts are fixed in the
 * constructor. onCreate inflates the layout, sizes the window to 90% of the screen width, binds
 * the views and fills in the texts. A click on the button only cancels the dialog.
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
 * 带一个按钮的帮助对话框 
 *
 */
public class HelpDialog extends Dialog implements android.view.View.OnClickListener {

	private TextView txtTitle, txtContent;
	private String title, content;
	private Button btnConfirm;

	public HelpDialog(Context context,String title,String content) {
		super(context, R.style.DialogTheme);
		this.title=title;
		this.content=content;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_help);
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
		// The dialog takes 90% of the width; for example, a 720 px screen gives (int)(720 * 0.9) =
		// 648 px, wider than the 80% used by the other dialogs.
		wl.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9); // 宽度   
		wl.verticalMargin = -0.1f;
		window.setAttributes(wl);
		setCanceledOnTouchOutside(true);
	}

	private void initView() {
		txtTitle = getView(R.id.help_txtTitle);
		txtContent = getView(R.id.help_txtContent);
		btnConfirm = getView(R.id.help_btnConfirm);

		btnConfirm.setOnClickListener(this);
	}

	protected void initData() {

		// An empty title or content keeps the text from the layout.
		if (HyUtil.isNoEmpty(title)) {
			txtTitle.setText(title);
		}
		if(HyUtil.isNoEmpty(content)){
			txtContent.setText(content);
		}
	}

	public void onClick(View v) {
		cancel();
	}

}
