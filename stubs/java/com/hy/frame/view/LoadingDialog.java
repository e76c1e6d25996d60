/* Stand-in for the com.hy.frame library (its loading dialog, built in code), written for this app's callers. */
package com.hy.frame.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltania.yasi.R;

public class LoadingDialog extends Dialog {
	private final TextView txtMsg;

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		int p = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout l = new LinearLayout(context);
		l.setId(R.id.loading_llyLoad);
		l.setGravity(Gravity.CENTER_VERTICAL);
		l.setPadding(p, p, p, p);
		l.addView(new ProgressBar(context));
		txtMsg = new TextView(context);
		txtMsg.setId(R.id.txtLoadMsg);
		txtMsg.setPadding(p, 0, 0, 0);
		txtMsg.setText("加载中...");
		l.addView(txtMsg);
		setContentView(l);
	}

	public void updateMsg(String msg) {
		txtMsg.setText(msg);
	}
}
