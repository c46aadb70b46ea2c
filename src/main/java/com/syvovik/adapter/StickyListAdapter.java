/*
 * Feeds a list of GoodsInfoEntity items to a sticky-header list view: getView shows each item's
 * templeteName, and getHeaderView shows its date in red. getHeaderName groups neighbouring items
 * by date. It returns the date only where it differs from the previous item and null where it
 * repeats, so a run of equal dates shares one header. Every lookup indexes straight into infolist,
 * so positions must lie below getCount.
 */
package com.syvovik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvovik.ui.StickyListHeadersAdapter;
import com.syvovik.entity.GoodsInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class StickyListAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {

	private List<GoodsInfoEntity> infolist;
	private List<String> listDate = new ArrayList<String>();


	private Context mContext;

	public StickyListAdapter(Context mContext, List<GoodsInfoEntity> infolist) {
		this.infolist = infolist;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return infolist != null ? infolist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return infolist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("syvovik", "getView---"+infolist.get(position).getDate());
		TextView itemView = new TextView(mContext);
		itemView.setText("Item:"+infolist.get(position).templeteName+",");
		itemView.setTextSize(20);
			
		return itemView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		 
		TextView headView = new TextView(mContext);
		String headerName = infolist.get(position).getDate();
		headView.setText("Head:"+headerName);
		headView.setTextSize(24);
		headView.setTextColor(Color.RED);
		return headView;
	}

	/**
	 * 按日期分组：与上一项日期相同时返回 null
	 */
	@Override
	public String getHeaderName(int position) {
		String headerName=null;
		if (position!=0) {
			// Example: dates "d1", "d1", "d2" at positions 0 to 2 give null at position 1 and "d2"
			// at position 2. A null date at this position throws NullPointerException.
			if (infolist.get(position).getDate().equals(infolist.get(position-1).getDate())) {
				headerName=null;
				
			}else {
				headerName = infolist.get(position).getDate();
			}
			
		}
		Log.i("syvovik", "headerName---"+headerName);
		return headerName;
	}

}
