/* Stand-in for the com.hy.frame library (its list adapter base), written for this app's callers. */
package com.hy.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class MyBaseAdapter<T> extends BaseAdapter {
	private final Context context;
	private List<T> list;

	public MyBaseAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View inflate(int layout) {
		return LayoutInflater.from(context).inflate(layout, null);
	}

	public <V extends View> V getView(View parent, int id) {
		return parent.findViewById(id);
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public void refresh(List<T> list) {
		setList(list);
		notifyDataSetChanged();
	}
}
