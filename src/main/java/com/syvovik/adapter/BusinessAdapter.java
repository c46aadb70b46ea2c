/*
 * Binds evaluation records (GoodsInfoEntity) to rows that show the commenter's login name, the
 * comment content and the submit time. getView inflates a row only when ListView offers none to
 * recycle. It keeps that row's three TextViews in a ViewHolderBussiness set as the tag, so later
 * calls skip findViewById and only refresh the texts.
 */
package com.syvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvovik.activity.R;
import com.syvovik.entity.GoodsInfoEntity;

import java.util.List;

/**
 * 业务评价列表的适配器
 * 
 */
public class BusinessAdapter extends BaseAdapter {
	private Context context;
	private List<GoodsInfoEntity> list_businessInfo;

	public BusinessAdapter(Context context,
			List<GoodsInfoEntity> list_businessInfo) {
		super();
		this.context = context;
		this.list_businessInfo = list_businessInfo;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows zero rows.
		return list_businessInfo != null ? list_businessInfo.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list_businessInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not tied to records.
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup group) {
		ViewHolderBussiness vh_business;
		if (converView == null) {
			// Inflating against the parent with attachToRoot false keeps the row's XML layout
			// params and leaves attaching the row to the ListView.
			converView = LayoutInflater.from(context).inflate(
					R.layout.item_bussiness, group, false);
			vh_business = new ViewHolderBussiness();
			vh_business.tv_bussinessTitle = (TextView) converView.findViewById(R.id.tv_bussinessTitle);
			vh_business.tv_bussinessComment = (TextView) converView.findViewById(R.id.tv_bussinessComment);
			vh_business.tv_bussinessTime = (TextView) converView.findViewById(R.id.tv_bussinessTime);
			converView.setTag(vh_business);
		} else {
			// A recycled row always carries the holder set when it was inflated, because every row
			// is created through the branch above.
			vh_business = (ViewHolderBussiness) converView.getTag();
		}
		// Every field is refreshed on each call, so a recycled row shows the record at its new
		// position.
		vh_business.tv_bussinessTitle.setText(list_businessInfo.get(position).commentLoginName);
		vh_business.tv_bussinessComment.setText(list_businessInfo.get(position).content);
		vh_business.tv_bussinessTime.setText(list_businessInfo.get(position).submitTime);
		return converView;
	}

	class ViewHolderBussiness {
		TextView tv_bussinessTitle;
		TextView tv_bussinessComment;
		TextView tv_bussinessTime;
	}
}
