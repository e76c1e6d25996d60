/* Stand-in for the com.hy.frame library (its header theme bean), written for this app's callers. */
package com.hy.frame.bean;

import android.graphics.drawable.Drawable;

public class ThemeInfo {
	private Drawable drawTitleBar;
	private int titleColor;
	private int titleSize;
	private boolean titleBold;
	private int themeBackground;

	public Drawable getDrawTitleBar() {
		return drawTitleBar;
	}

	public void setDrawTitleBar(Drawable drawTitleBar) {
		this.drawTitleBar = drawTitleBar;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public boolean isTitleBold() {
		return titleBold;
	}

	public void setTitleBold(boolean titleBold) {
		this.titleBold = titleBold;
	}

	public int getThemeBackground() {
		return themeBackground;
	}

	public void setThemeBackground(int themeBackground) {
		this.themeBackground = themeBackground;
	}
}
