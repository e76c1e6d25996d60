/* Stand-in for the com.hy.frame library (its 60 s countdown button), written for this app's callers. */
package com.hy.frame.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

public class TimerButton extends Button {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private CharSequence text;
	private int left;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (left > 0) {
				setText(left + "s");
				left--;
				handler.postDelayed(this, 1000);
			} else {
				setText(text);
				setEnabled(true);
			}
		}
	};

	public TimerButton(Context context) {
		super(context);
	}

	public TimerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 禁用并倒数 60 秒，结束后恢复原文字 */
	public void start() {
		if (left == 0)
			text = getText();
		left = 60;
		setEnabled(false);
		handler.removeCallbacks(tick);
		tick.run();
	}
}
