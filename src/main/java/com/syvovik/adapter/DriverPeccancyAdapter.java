/*
 * Lists DriverPeccancy records, one row of the driver_peccancy_item layout each, showing a
 * numbered title, date, area, code, act, handled state, points and fine. getView reuses recycled
 * rows through the ViewHolder stored as the view's tag. Every field is filled on each bind from
 * the item at that position.
 */
package com.syvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvovik.activity.R;
import com.syvovik.entity.DriverPeccancy;
import com.syvovik.util.MyUtil;

import java.util.List;

public class DriverPeccancyAdapter extends BaseAdapter {
	private Context context;
	private List<DriverPeccancy> list;

	public DriverPeccancyAdapter(Context context,
			List<DriverPeccancy> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when the list is null, matching getCount's zero.
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The lint suppression covers inflating with a null parent below.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.driver_peccancy_item, null);
			holder = new ViewHolder();
			
			holder.tv_jilu = (TextView) view.findViewById(R.id.tv_jilu);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			holder.tv_address = (TextView) view.findViewById(R.id.tv_address);
			holder.tv_code = (TextView) view.findViewById(R.id.tv_code);
			holder.tv_act = (TextView) view.findViewById(R.id.tv_act);
			holder.tv_handled = (TextView) view.findViewById(R.id.tv_handled);
			holder.tv_fen = (TextView) view.findViewById(R.id.tv_fen);
			holder.tv_money = (TextView) view.findViewById(R.id.tv_money);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// A null entry skips all setText calls, so a recycled row keeps the previous item's texts.
		DriverPeccancy dp = list.get(position);
		if (dp != null) {
			// Titles count from one: position 2 shows 违章记录3.
			holder.tv_jilu.setText("违章记录"+(position+1));
			holder.tv_time.setText(dp.getDate());
			holder.tv_address.setText(dp.getArea());
			holder.tv_code.setText(dp.getCode());
			holder.tv_act.setText(dp.getAct());
			// "0" means unhandled and any other non-empty value means handled; an empty or missing
			// value shows none, not the recycled row's.
			if(MyUtil.stringNotEmpty(dp.getHandled())){
				if(dp.getHandled().equals("0")){
					holder.tv_handled.setText("未处理");
				}else{
					holder.tv_handled.setText("已处理");
				}
			}else{
				holder.tv_handled.setText("");
			}
			// Points and fine are concatenated with their units, so fen 3 and money 200 read "3分"
			// and "200元".
			holder.tv_fen.setText(dp.getFen()+"分");
			holder.tv_money.setText(dp.getMoney()+"元");
		}
		return view;
	}

	class ViewHolder {
		// 违章记录、违章时间、违章地点、违章代码、违章行为、是否处理、罚分、罚款
		TextView tv_jilu,tv_time,tv_address,tv_code,tv_act,tv_handled,tv_fen,tv_money;
	}
}
