/*
 * Binds GoodsInfoEntity records to list rows in one of two layouts, chosen by the identity string
 * given at construction. "driver" rows show the route, load, time and a grab button, and their
 * body opens OrderDetailActivity. "ownerGoods" rows show the route, truck type, length and
 * contact, with their own grab button. Each getView opens the asset database through ReadAssets
 * and turns area or city codes into names with DButil. It fills a ViewHolderFragmentGoods cached
 * in the row's tag, and grab taps go through MyUtil dialogs and then refresh the whole list.
 */
package com.syvovik.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvovik.activity.OrderDetailActivity;
import com.syvovik.activity.R;
import com.syvovik.db.ReadAssets;
import com.syvovik.entity.GoodsInfoEntity;
import com.syvovik.util.DButil;
import com.syvovik.util.MyUtil;
import com.syvovik.util.SharePreferenceUtil;

import java.util.List;

public class CarAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Rows map one to one onto this list by position; only the reference is stored, so changes
	 * made elsewhere show after the next notifyDataSetChanged.
	 */
	private List<GoodsInfoEntity> list_goodsInfo;
	/**
	 * Holder field shared by every row; a click listener reading it when it fires gets the holder
	 * of the last bound row, so the grab and call listeners pass the tapped button (v) instead.
	 */
	ViewHolderFragmentGoods viewHolderFragmentGoods;
	/**
	 * Selects the layout and behaviour in getView; only "driver" and "ownerGoods" are handled, and
	 * for any other value getView returns the convertView it was given, unbound.
	 */
	private String identity;
	ReadAssets readAssets=new ReadAssets();
	/**
	 * Hold the names resolved for the most recently bound row; every getView call overwrites them,
	 * so the detail click listener copies them into final locals instead of reading these fields
	 * when it fires.
	 */
	private String start;
	private String end;
	private double lat;
	private double lon;

	public CarAdapter(Context context, List<GoodsInfoEntity> list_goodsInfo, 
			double lat, double lon, String identity) {
		this.context = context;
		this.list_goodsInfo = list_goodsInfo;
		this.lat = lat;
		this.lon = lon;
		this.identity=identity;
	}

	/**
	 * A null list counts as empty, so no rows are shown.
	 */
	public int getCount() {
		return list_goodsInfo != null ? list_goodsInfo.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list_goodsInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup viewGroup) {
		// db answers the start-place lookup and db2 the end-place lookup below.
		SQLiteDatabase db = this.readAssets.openDatabase(context);
		SQLiteDatabase db2= this.readAssets.openDatabase(context);
		if(identity.equals("driver")){
			// The new row is inflated with the parent only for layout params, and its holder is
			// stored as the tag so a recycled view takes the else branch and reuses the found
			// views.
			if (converView == null) {

				converView = LayoutInflater.from(context).inflate(
						R.layout.item_goods, viewGroup, false);
				viewHolderFragmentGoods = new ViewHolderFragmentGoods();
				viewHolderFragmentGoods.tv_fragmentStartEndPlace = (TextView) converView
						.findViewById(R.id.tv_fragmentStartEndPlace);
				viewHolderFragmentGoods.tv_goodsItemNeedType = (TextView) converView
						.findViewById(R.id.tv_goodsItemNeedType);
				viewHolderFragmentGoods.tv_goodsItemWeight = (TextView) converView
						.findViewById(R.id.tv_goodsItemWeight);
				viewHolderFragmentGoods.tv_goodsItemVolume = (TextView) converView
						.findViewById(R.id.tv_goodsItemVolume);
				viewHolderFragmentGoods.tv_goodsItemTime = (TextView) converView
						.findViewById(R.id.tv_goodsItemTime);
				viewHolderFragmentGoods.btn_goodsItemGrab = (Button) converView
						.findViewById(R.id.btn_goodsItemGrab);
				viewHolderFragmentGoods.rl_goodsItemOut=(RelativeLayout) converView.findViewById(R.id.rl_goodsItemOut);
				viewHolderFragmentGoods.iv_goodsItemApprove=(ImageView) converView.findViewById(R.id.iv_goodsItemApprove);
				viewHolderFragmentGoods.btn_goodsItemGrab.setTag(position);
				
				converView.setTag(viewHolderFragmentGoods);
			} else {
				viewHolderFragmentGoods = (ViewHolderFragmentGoods) converView
						.getTag();
			}
			
			//区code为0时查询city表中的名称，否则查询area表中的值
			if(list_goodsInfo.get(position).startArea.equals("0")){
				start=DButil.findCityNameByCityCode(db, list_goodsInfo.get(position).startCity);
			}else{
				start=DButil.findAreaNameByAreaCode(db, list_goodsInfo.get(position).startArea);
			}
			
			if(list_goodsInfo.get(position).endArea.equals("0")){
				end=DButil.findCityNameByCityCode(db2, list_goodsInfo.get(position).endCity);
			}else{
				end=DButil.findAreaNameByAreaCode(db2, list_goodsInfo.get(position).endArea);
			}
			
			//货源审核状态
			 if(list_goodsInfo.get(position).verified.equals("0")){
				 // Only "0" and "1" set an icon; any other value leaves whatever background the
				 // recycled row last had.
				 viewHolderFragmentGoods.iv_goodsItemApprove.setBackgroundResource(R.drawable.fm_my_approve);
			 }else if(list_goodsInfo.get(position).verified.equals("1")){
				 viewHolderFragmentGoods.iv_goodsItemApprove.setBackgroundResource(R.drawable.approve);
			 } 
			
			viewHolderFragmentGoods.tv_fragmentStartEndPlace.setText(start+" ---- "+end);
			// A length of "0" means no requirement; any other value gets a metre unit, so "9.6"
			// reads "需要车长:9.6米".
			if(list_goodsInfo.get(position).driverLen.equals("0")){
				viewHolderFragmentGoods.tv_goodsItemNeedType.setText("需要车长:不限");
			}else{
				viewHolderFragmentGoods.tv_goodsItemNeedType.setText("需要车长:" + list_goodsInfo.get(position).driverLen+"米");
			}
			
			// Weight and volume are appended as raw text with tonne and cubic-metre units, so a
			// weight "5" reads "重量5吨".
			viewHolderFragmentGoods.tv_goodsItemWeight.setText("重量"
					+ list_goodsInfo.get(position).goodsWeight+"吨");
			viewHolderFragmentGoods.tv_goodsItemVolume.setText("体积"
					+ list_goodsInfo.get(position).goodsVolume+"方");
			viewHolderFragmentGoods.tv_goodsItemTime
					.setText(list_goodsInfo.get(position).submitTime);
			// orderState "1" only grays the background and leaves the enabled state untouched;
			// every other state restores the normal background and enables the button.
			if (list_goodsInfo.get(position).orderState.equals("1")) {
				//抢已经被选中
				viewHolderFragmentGoods.btn_goodsItemGrab
						.setBackgroundResource(R.drawable.grab_gray);
			} else {
				viewHolderFragmentGoods.btn_goodsItemGrab
						.setBackgroundResource(R.drawable.grab);
				viewHolderFragmentGoods.btn_goodsItemGrab.setEnabled(true);
			}
			viewHolderFragmentGoods.btn_goodsItemGrab.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// isFastClick drops rapid repeated taps; an approval status code "2" opens
					// showDialogCall in callPhone mode, any other code opens showDialog, both with
					// this row's phone, ids and the tapped button.
					if(!MyUtil.isFastClick()){
						//判断身份是否认证
						if(SharePreferenceUtil.getApproveState(context).getStatusCode().equals("2")){
							MyUtil.showDialogCall(context, "callPhone",
									list_goodsInfo.get(position).phone,
									list_goodsInfo.get(position).goodsId,
									"yes", (Button) v,
									list_goodsInfo.get(position).goodsUserId, "抢");
						}else{
							MyUtil.showDialog(context, 
									list_goodsInfo.get(position).phone,
									list_goodsInfo.get(position).goodsId,
									list_goodsInfo.get(position).goodsUserId,
									"yes", (Button) v,"抢");
						}
						// Rebinds every visible row so their texts and buttons are redrawn from
						// list_goodsInfo.
						notifyDataSetChanged();
					}
				}
			});
			// 保存本行的出发地和目的地，供点击时使用
			final String itemStart = start;
			final String itemEnd = end;
			viewHolderFragmentGoods.rl_goodsItemOut.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					 // Extras carry this item's ids, status codes and role id, the captured place
					 // names and the adapter-wide coordinates, which are the same for every row.
					 Intent intent_goods = new Intent();
					 intent_goods.putExtra("goodsId", list_goodsInfo.get(position).getGoodsId());
					 intent_goods.putExtra("goodsUserId", list_goodsInfo.get(position).getGoodsUserId());
					 intent_goods.putExtra("start", itemStart);
					 intent_goods.putExtra("end", itemEnd);
					 intent_goods.putExtra("lat", lat);
					 intent_goods.putExtra("lon", lon);
					 intent_goods.putExtra("coStatusCode", list_goodsInfo.get(position).coStatusCode);
					 intent_goods.putExtra("peStatusCode", list_goodsInfo.get(position).peStatusCode);
					 intent_goods.putExtra("roleId", list_goodsInfo.get(position).getRoleId());
					 intent_goods.setClass(context, OrderDetailActivity.class);
					 context.startActivity(intent_goods);
				}
			});
		} else if(identity.equals("ownerGoods")){
			 // The owner layout reuses the same holder class but fills a different set of its
			 // fields; the driver-only fields stay null here.
			 if (converView == null) {

				converView = LayoutInflater.from(context).inflate(
						R.layout.item_source, viewGroup, false);

				viewHolderFragmentGoods = new ViewHolderFragmentGoods();
				viewHolderFragmentGoods.tv_fragmentCarSource = (TextView) converView
						.findViewById(R.id.tv_fragmentCarSource);
				viewHolderFragmentGoods.tv_carSourceCarType = (TextView) converView
						.findViewById(R.id.tv_carSourceCarType);
				viewHolderFragmentGoods.tv_carSourceCarLength = (TextView) converView
						.findViewById(R.id.tv_carSourceCarLength);
				viewHolderFragmentGoods.tv_carSourceLinkman = (TextView) converView
						.findViewById(R.id.tv_carSourceLinkman);
				viewHolderFragmentGoods.btn_carSourceGrab = (Button) converView
						.findViewById(R.id.btn_carSourceGrab);
				viewHolderFragmentGoods.iv_carSourceItemV = (ImageView) converView
						.findViewById(R.id.iv_carSourceItemV);
				viewHolderFragmentGoods.iv_carSourceItemIdentity = (ImageView) converView
						.findViewById(R.id.iv_carSourceItemIdentity);

				viewHolderFragmentGoods.btn_carSourceGrab.setTag(position);
				converView.setTag(viewHolderFragmentGoods);
			} else {
				viewHolderFragmentGoods = (ViewHolderFragmentGoods) converView.getTag();
			}
			//区code为0时查询city表中的名称，否则查询area表中的值
			if(list_goodsInfo.get(position).startArea.equals("0")){
				start=DButil.findCityNameByCityCode(db, list_goodsInfo.get(position).startCity);
			}else{
				start=DButil.findAreaNameByAreaCode(db, list_goodsInfo.get(position).startArea);
			}
			
			if(list_goodsInfo.get(position).endArea.equals("0")){
				end=DButil.findCityNameByCityCode(db2, list_goodsInfo.get(position).endCity);
			}else{
				end=DButil.findAreaNameByAreaCode(db2, list_goodsInfo.get(position).endArea);
			}
			// 审核状态
			 if(list_goodsInfo.get(position).verified.equals("0")){
				 viewHolderFragmentGoods.iv_carSourceItemV.setBackgroundResource(R.drawable.fm_my_approve);
			 }else if(list_goodsInfo.get(position).verified.equals("1")){
				 viewHolderFragmentGoods.iv_carSourceItemV.setBackgroundResource(R.drawable.approve);
			 }
			
			viewHolderFragmentGoods.tv_fragmentCarSource.setText(start + " ---- "
					+ end);
			// driverType is the lookup key in initTruckType; a missing key gives null, which is
			// then passed to setText.
			viewHolderFragmentGoods.tv_carSourceCarType
					.setText(MyUtil.initTruckType().get(
							list_goodsInfo.get(position).driverType));

			// Unlike the driver branch there is no "0" check, so a length "0" reads "0米".
			viewHolderFragmentGoods.tv_carSourceCarLength.setText(list_goodsInfo
					.get(position).driverLen + "米");
			viewHolderFragmentGoods.tv_carSourceLinkman.setText("联系人:"
					+ list_goodsInfo.get(position).name);
			viewHolderFragmentGoods.btn_carSourceGrab
			.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!MyUtil.isFastClick()){
						// Passes loginName where the driver branch passes phone, and "no" where it
						// passes "yes"; no approval state is checked here.
						MyUtil.showDialogCall(context, "callPhone",
								list_goodsInfo.get(position).loginName,
								list_goodsInfo.get(position).goodsId,
								"no", (Button) v,
								list_goodsInfo.get(position).goodsUserId, "抢");
						notifyDataSetChanged();
					}
				}
			});
		}
		return converView;
	}

	/**
	 * One holder class serves both layouts; an instance only has the fields of the layout it was
	 * inflated from set.
	 */
	class ViewHolderFragmentGoods {
		TextView tv_fragmentStartEndPlace; // 出发地目的地
		TextView tv_goodsItemNeedType; // 需要车长
		TextView tv_goodsItemWeight; // 重量
		TextView tv_goodsItemVolume; // 体积
		TextView tv_goodsItemTime; // 时间
		TextView tv_fragmentCarSource;
		TextView tv_carSourceCarType;
		TextView tv_carSourceCarLength;
		TextView tv_carSourceLinkman; // 联系人
		Button btn_goodsItemGrab; // 抢
		Button btn_carSourceGrab;
		ImageView iv_carSourceItemV;
		ImageView iv_carSourceItemIdentity;
		RelativeLayout rl_goodsItemOut;
		ImageView iv_goodsItemApprove;
	}

}
