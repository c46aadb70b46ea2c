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
 * 投保包装单位下拉框（箱/吨）。
 */
public class InsuranceAdapter extends BaseAdapter {

	private List<String> list;
	private Context context;

	public InsuranceAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderInsurance vh_insurance = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grideview, null);
			vh_insurance = new ViewHolderInsurance();
			vh_insurance.tv_grideViewItem = (TextView) convertView.findViewById(R.id.tv_grideViewItem);
			convertView.setTag(vh_insurance);
		} else {
			vh_insurance = (ViewHolderInsurance) convertView.getTag();
		}
		vh_insurance.tv_grideViewItem.setText(list.get(position));
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

	class ViewHolderInsurance {
		TextView tv_grideViewItem;
	}
}
