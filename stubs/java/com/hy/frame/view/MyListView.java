/* Stand-in for the com.hy.frame library (its ListView with pull-down refresh and pull-up load-more gestures), written for this app's callers. */
package com.hy.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class MyListView extends ListView {
	/** 拖动距离阈值（像素） */
	private static final int GAP = 60;

	public interface OnRefreshListener {
		void onRefresh(MyListView list, boolean refresh);
	}

	private OnRefreshListener downListener, upListener;
	private boolean pullUp, refreshing, top, bottom;
	private float startY;

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPullDownRefreshListener(OnRefreshListener l) {
		downListener = l;
	}

	public void setPullUpRefreshListener(OnRefreshListener l) {
		upListener = l;
	}

	public void setPullUpRefresh(boolean enabled) {
		pullUp = enabled;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	private boolean atTop() {
		return getChildCount() == 0
				|| (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
	}

	private boolean atBottom() {
		int n = getChildCount();
		return n == 0 || (getLastVisiblePosition() == getCount() - 1
				&& getChildAt(n - 1).getBottom() <= getHeight() - getPaddingBottom());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 按下时记下位置和是否在顶部/底部
			startY = ev.getY();
			top = atTop();
			bottom = atBottom();
			break;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - startY;
			if (!refreshing) {
				if (dy > GAP && top && downListener != null) {
					refreshing = true;
					downListener.onRefresh(this, true);
				} else if (dy < -GAP && bottom && pullUp && upListener != null) {
					refreshing = true;
					upListener.onRefresh(this, false);
				}
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			top = bottom = false;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
