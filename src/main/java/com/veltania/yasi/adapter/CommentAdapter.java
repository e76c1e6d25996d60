/*
 * Binds each CommentInfo to a comment row showing avatar, name, content and creation time, reusing
 * a row's child views through a ViewCache kept in the view's tag.
 */
package com.veltania.yasi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltania.yasi.R;
import com.veltania.yasi.bean.CommentInfo;
import com.veltania.yasi.util.ComUtil;
import com.hy.frame.adapter.MyBaseAdapter;

import java.util.List;

public class CommentAdapter extends MyBaseAdapter<CommentInfo> {

	public CommentAdapter(Context context, List<CommentInfo> datas) {
		super(context, datas);
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewCache cache = null;
		if (v == null) {
			v = inflate(R.layout.item_course_ab);
			cache = new ViewCache();
			cache.imgHead = getView(v, R.id.course_ab_i_cimgHead);
			cache.txtName = getView(v, R.id.course_ab_i_txtName);
			cache.txtContent = getView(v, R.id.course_ab_i_txtContent);
			cache.txtTime = getView(v, R.id.course_ab_i_txtTime);
			cache.vLine = getView(v, R.id.course_ab_i_vLine);

			v.setTag(cache);
		} else {
			cache = (ViewCache) v.getTag();
		}
		
		final CommentInfo item = getItem(position);
		

		ComUtil.displayHead(getContext(), cache.imgHead, item.getUserAvatar());
		cache.txtName.setText(item.getUserName());
		cache.txtContent.setText(item.getContent());
		cache.txtTime.setText(item.getCreatedOn());

        // The divider shows under every row but the last, e.g. with 3 comments positions 0 and 1
        // show it and position 2 hides it; both branches set it because rows are recycled.
        if (position + 1 != getCount()) {
            cache.vLine.setVisibility(View.VISIBLE);
        } else {
            cache.vLine.setVisibility(View.GONE);
        }

		return v;
	}

	class ViewCache {
		ImageView imgHead;
		TextView txtName;
		TextView txtContent;
		TextView txtTime;
		View vLine;
	}
}
