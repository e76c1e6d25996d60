/* Stand-in for the com.hy.frame library (the header bar and main frame its bases build), written for this app's callers. */
package com.hy.frame.common;

import android.content.Context;
import android.graphics.Typeface;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hy.frame.bean.ThemeInfo;
import com.veltania.yasi.R;

/** 基类共用：代码生成标题栏、主体和加载/无数据面板，并分发点击 */
abstract class Frame implements View.OnClickListener {
	ThemeInfo theme;
	Context ctx;
	LinearLayout root;
	RelativeLayout head;
	FrameLayout main;
	View content, load, vLeft, vRight;
	TextView vTitle, msg;
	ProgressBar pro;
	ImageView img;
	int h;

	abstract void left();

	abstract void right();

	abstract void other(View v);

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_vRight)
			right();
		else if (v.getId() == R.id.head_vLeft)
			left();
		else
			other(v);
	}

	View build(Context c) {
		ctx = c;
		h = (int) (48 * c.getResources().getDisplayMetrics().density);
		root = new LinearLayout(c);
		root.setOrientation(LinearLayout.VERTICAL);
		head = new RelativeLayout(c);
		head.setId(R.id.rlyHead);
		root.addView(head, -1, h);
		main = new FrameLayout(c);
		main.setId(R.id.rlyMain);
		root.addView(main, new LinearLayout.LayoutParams(-1, 0, 1));
		LinearLayout l = new LinearLayout(c);
		l.setId(R.id.llyLoading);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setGravity(Gravity.CENTER);
		pro = new ProgressBar(c);
		pro.setId(R.id.loading_proLoading);
		img = new ImageView(c);
		img.setId(R.id.loading_imgMessage);
		msg = new TextView(c);
		msg.setId(R.id.loading_txtMessage);
		l.addView(pro);
		l.addView(img);
		l.addView(msg);
		main.addView(load = l, -1, -1);
		content = vLeft = vRight = vTitle = null;
		if (theme != null) {
			head.setBackground(theme.getDrawTitleBar());
			main.setBackgroundColor(theme.getThemeBackground());
		}
		state(0, null, 0);
		return root;
	}

	/** 0 内容, 1 加载中, 2 无数据 */
	void state(int s, String m, int res) {
		vis(content, s == 0);
		vis(load, s > 0);
		vis(pro, s == 1);
		vis(img, s == 2 && res != 0);
		vis(msg, s == 2);
		if (s == 2) {
			if (res != 0)
				img.setImageResource(res);
			msg.setText(m);
		}
	}

	static void vis(View v, boolean b) {
		if (v != null)
			v.setVisibility(b ? View.VISIBLE : View.GONE);
	}

	View act(int layout, boolean loading) {
		content = LayoutInflater.from(ctx).inflate(layout, main, false);
		main.addView(content, 0);
		state(loading ? 1 : 0, null, 0);
		return root;
	}

	private TextView text() {
		TextView t = new TextView(ctx);
		t.setGravity(Gravity.CENTER);
		t.setSingleLine();
		if (theme != null) {
			t.setTextColor(theme.getTitleColor());
			if (theme.getTitleSize() > 0)
				t.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.getTitleSize());
			if (theme.isTitleBold())
				t.setTypeface(Typeface.DEFAULT_BOLD);
		}
		return t;
	}

	private View part(View old, View v, int id, int w, int rule) {
		if (old != null)
			head.removeView(old);
		if (v == null)
			return null;
		v.setId(id);
		if (id != R.id.head_vTitle)
			v.setOnClickListener(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, -1);
		lp.addRule(rule);
		head.addView(v, lp);
		return v;
	}

	private ImageView image(int res) {
		if (res == 0)
			return null;
		ImageView v = new ImageView(ctx);
		v.setScaleType(ImageView.ScaleType.CENTER);
		v.setImageResource(res);
		return v;
	}

	void setLeft(int res) {
		vLeft = part(vLeft, image(res), R.id.head_vLeft, h, RelativeLayout.ALIGN_PARENT_LEFT);
	}

	void setRight(int res) {
		vRight = part(vRight, image(res), R.id.head_vRight, h, RelativeLayout.ALIGN_PARENT_RIGHT);
	}

	void setRightTxt(int res) {
		TextView t = null;
		if (res != 0) {
			t = text();
			t.setText(res);
			t.setPadding(h / 4, 0, h / 4, 0);
		}
		vRight = part(vRight, t, R.id.head_vRight, -2, RelativeLayout.ALIGN_PARENT_RIGHT);
	}

	void setTitle(CharSequence s) {
		if (vTitle == null)
			vTitle = (TextView) part(null, text(), R.id.head_vTitle, -2, RelativeLayout.CENTER_IN_PARENT);
		vTitle.setText(s);
	}

	static void hideInput(Context c, IBinder token) {
		InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(token, 0);
	}
}
