/*
 * Shows each string of the carType array as one cell of the item_grideview layout, caching the
 * cell's views in a ViewHolderCarType tag so recycled cells skip findViewById.
 */
package com.syvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.syvovik.activity.R;

public class CarTypeAdapter extends BaseAdapter {
	
	private String[] carType;
	private Context context;
	
	
	public CarTypeAdapter(Context context,String[] carType) {
		this.context=context;
		this.carType=carType;
	}
	
	@Override
	public int getCount() {
		
		// A null array yields zero cells.
		return carType!=null?carType.length:0;
	}

	@Override
	public Object getItem(int position) {
		
		return carType[position];
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderCarType vh_carType=null;
		if(convertView==null){
			// Inflated with no parent, so the cell takes the grid's default layout params; only
			// tv_grideViewItem gets data, set from carType[position] on every bind.
			convertView=LayoutInflater.from(context).inflate(R.layout.item_grideview, null);
			vh_carType=new ViewHolderCarType();
			vh_carType.tv_grideViewItem=(TextView)convertView.findViewById(R.id.tv_grideViewItem);
			vh_carType.btn_popGoodsSE=(Button)convertView.findViewById(R.id.btn_popGoodsSE);
			convertView.setTag(vh_carType);
		}else{
			vh_carType=(ViewHolderCarType)convertView.getTag();
		}
		vh_carType.tv_grideViewItem.setText(carType[position]);
		
		return convertView;
	}
	
	class ViewHolderCarType{
		TextView tv_grideViewItem;
		Button btn_popGoodsSE;
	}

	
}
