/*
 * Binds each MsgInfo to a message row showing its title, message text and send time; the first
 * call for a row inflates the layout and caches its three text views in the tag, and later calls
 * reuse them.
 */
package com.veltania.yasi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltania.yasi.R;
import com.veltania.yasi.bean.MsgInfo;
import com.hy.frame.adapter.MyBaseAdapter;

import java.util.List;

public class MsgAdapter extends MyBaseAdapter<MsgInfo> {

	public MsgAdapter(Context context, List<MsgInfo> datas) {
		super(context, datas);
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewCache cache = null;
		if (v == null) {
			v = inflate(R.layout.item_message);
			cache = new ViewCache();
			cache.txtTitle = getView(v, R.id.message_i_txtTitle);
			cache.txtContent = getView(v, R.id.message_i_txtContent);
			cache.txtTime = getView(v, R.id.message_i_txtTime);

			v.setTag(cache);
		} else {
			cache = (ViewCache) v.getTag();
		}

		final MsgInfo item = getItem(position);

		// Every field is set on each call, so a recycled row never keeps another message's text.
		cache.txtTitle.setText(item.getTitle());
		cache.txtContent.setText(item.getMessage());
		cache.txtTime.setText(item.getSendTime());
		
		return v;
	}

	class ViewCache {
		TextView txtTitle;
		TextView txtContent;
		TextView txtTime;
	}
}
