/*
 * Shows a fixed set of four share labels in the same single-text cell layout as GrideViewAdapter,
 * with the same holder-on-tag recycling. Because the labels live in a static array, the count is
 * always four and a tapped position is the label's index.
 */
package com.syvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvovik.activity.R;

/**
 * 分享平台网格，顺序与 SharePopupWindow 的 position 对应：二维码、朋友圈、微信好友、短信。
 */
public class ShareAdapter extends BaseAdapter {

	/**
	 * Reordering these changes what each tapped position means to any code that switches on it.
	 */
	private static final String[] shareNames = { "二维码", "朋友圈", "微信好友", "短信" };
	private Context context;

	public ShareAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return shareNames.length;
	}

	@Override
	public Object getItem(int position) {
		return shareNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderShare vh_share = null;
		if (convertView == null) {
			// Same cell layout and TextView id as the province grid, so both grids look alike.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grideview, null);
			vh_share = new ViewHolderShare();
			vh_share.tv_grideViewItem = (TextView) convertView.findViewById(R.id.tv_grideViewItem);
			convertView.setTag(vh_share);
		} else {
			vh_share = (ViewHolderShare) convertView.getTag();
		}
		// position indexes the static array directly, so it must stay between 0 and 3.
		vh_share.tv_grideViewItem.setText(shareNames[position]);
		return convertView;
	}

	class ViewHolderShare {
		TextView tv_grideViewItem;
	}
}
