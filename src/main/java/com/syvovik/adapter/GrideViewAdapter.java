/*
 * Feeds a grid or list one text cell per string in the given list. Each new cell is inflated once
 * and carries a holder in its tag, so a recycled cell skips findViewById and only has its text
 * replaced. The list reference itself is stored, so later changes to that list show up on the next
 * redraw.
 */
package com.syvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvovik.activity.R;

import java.util.List;

/**
 * 省份选择网格：每格一个名称。
 */
public class GrideViewAdapter extends BaseAdapter {

	private List<String> list;
	private Context context;

	public GrideViewAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderGride vh_gride = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grideview, null);
			vh_gride = new ViewHolderGride();
			vh_gride.tv_grideViewItem = (TextView) convertView.findViewById(R.id.tv_grideViewItem);
			// The holder stays on the recycled view, so the next reuse of this cell goes straight
			// to its TextView.
			convertView.setTag(vh_gride);
		} else {
			vh_gride = (ViewHolderGride) convertView.getTag();
		}
		vh_gride.tv_grideViewItem.setText(list.get(position));
		return convertView;
	}

	/**
	 * Caches the cell's single TextView for reuse.
	 */
	class ViewHolderGride {
		TextView tv_grideViewItem;
	}
}
