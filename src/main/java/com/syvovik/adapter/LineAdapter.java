/*
 * Binds a list of GoodsInfoEntity records to item_fm_line rows, styled by the two mode strings
 * given to the constructor. For driver rows, getView resolves the start and end names from the
 * bundled database, shows an update-count badge and registers a push tag for the route. Owner rows
 * show only the template name. The delete button reports its row position through the
 * OnSelectListioner given to setSelectListioner, and typeFlag decides whether that button or the
 * browse counter is visible.
 */
package com.syvovik.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushManager;
import com.syvovik.activity.R;
import com.syvovik.db.ReadAssets;
import com.syvovik.entity.GoodsInfoEntity;
import com.syvovik.listener.OnSelectListioner;
import com.syvovik.util.DButil;

import java.util.List;

/**
 * List adapter for saved routes or templates. Every row is filled on each getView, so a recycled
 * view takes the text, visibility and listener of the row it now shows.
 */
public class LineAdapter extends BaseAdapter {
	private Context context;
	private List<GoodsInfoEntity> listLine;
	/**
	 * Only "browse" and "delete" change visibility in getView; any other value leaves the button
	 * and counter as the inflated or recycled row had them.
	 */
	private String typeFlag;//browse代表浏览过的货源，delete代表已发布过的货源
	/**
	 * Any value other than "driver" or "ownerGoods" leaves the row's icon, text and hint
	 * untouched, so a recycled view keeps the content of its earlier row.
	 */
	private String userType;//driver代表师傅端，ownerGoods代表货主端
    ReadAssets readAssets = new ReadAssets();
    /**
     * Shared holder field, overwritten at the start of each getView; it refers to the row being
     * bound only during that call.
     */
    ViewHolderFragmentLine vh_fragmentLine;
    /**
     * Kept for callers through setDelete and isDelete; getView does not read it.
     */
    private boolean delete=false;
	private OnSelectListioner selectListioner;//条目中Button的点击事件的监听器
	/**
	 * Scratch results of the last driver-row lookup, overwritten on every bind before they are
	 * used.
	 */
	private String start;
	private String end;

	public LineAdapter(Context context, List<GoodsInfoEntity> listLine,
			String typeFlag,String userType) {
		this.context = context;
		this.listLine = listLine;
		this.typeFlag = typeFlag;
		this.userType=userType;
	}

	public void setDelete(boolean delete){
		this.delete=delete;
	}
	public boolean isDelete(){
		return this.delete;
	}
	public void setSelectListioner(OnSelectListioner selectListioner) {
		this.selectListioner = selectListioner;
	}
	
	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view never asks getItem or getView for a
		// position.
		if (listLine != null) {
			return listLine.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return listLine.get(position);
	}

	/**
	 * Uses the position as the id, so ids shift when rows are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View converView, ViewGroup viewGroup) {
		// Built anew on each call and attached to the row being bound, so it reports this row's
		// position. The size check keeps an emptied list from being called back.
		View.OnClickListener onSelectListionerDelete=new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (selectListioner != null && listLine.size()>0) {
					// 接口回调
					selectListioner.onDelete(position);
				}
			}
		};
		// Four handles are opened on every call; each lookup closes its own, and those left
		// unused are closed at the end.
		SQLiteDatabase db = readAssets.openDatabase(context);
		SQLiteDatabase db2 = readAssets.openDatabase(context);
		SQLiteDatabase db3 = readAssets.openDatabase(context);
		SQLiteDatabase db4 = readAssets.openDatabase(context);
		// A new row is inflated and its child views looked up once; the holder then rides on the
		// view's tag, so a recycled view skips findViewById.
		if (converView == null) {
			converView = LayoutInflater.from(context).inflate(
					R.layout.item_fm_line, viewGroup, false);
			vh_fragmentLine = new ViewHolderFragmentLine();
			vh_fragmentLine.tv_fmLineLocation = (TextView) converView
					.findViewById(R.id.tv_fmLineLocation);
			vh_fragmentLine.tv_fmLineHint = (TextView) converView
					.findViewById(R.id.tv_fmLineHint);
			vh_fragmentLine.iv_fmLineLocation = (ImageView) converView
					.findViewById(R.id.iv_fmLineLocation);
			vh_fragmentLine.ll_lineBrowseNumber = (LinearLayout) converView
					.findViewById(R.id.ll_lineBrowseNumber);
			vh_fragmentLine.btn_fmLineDelete = (Button) converView
					.findViewById(R.id.btn_fmLineDelete);
					
			converView.setTag(vh_fragmentLine);
		} else {
			vh_fragmentLine = (ViewHolderFragmentLine) converView.getTag();
		}
			if(vh_fragmentLine.btn_fmLineDelete!=null){
				vh_fragmentLine.btn_fmLineDelete.setOnClickListener(onSelectListionerDelete);
			}
			if(typeFlag.equals("browse")){
				vh_fragmentLine.btn_fmLineDelete.setVisibility(View.GONE);
				vh_fragmentLine.ll_lineBrowseNumber.setVisibility(View.VISIBLE);
			}
			if(typeFlag.equals("delete")){
				vh_fragmentLine.btn_fmLineDelete.setVisibility(View.VISIBLE);
				vh_fragmentLine.ll_lineBrowseNumber.setVisibility(View.GONE);
			}
			if (userType.equals("driver")) {
				vh_fragmentLine.iv_fmLineLocation
						.setBackgroundResource(R.drawable.line_location);
				// When startArea is "0" the name comes from the city code, otherwise from the area
				// code; for example, startArea "0" with startCity C shows the city name for C.
				if (listLine.get(position).startArea.equals("0")) {
					// 地点收缩的情况下
					start = DButil.findCityNameByCityCode(db,
							listLine.get(position).startCity);
				} else {
					start = DButil.findAreaNameByAreaCode(db2,
							listLine.get(position).startArea);
				}
				if (listLine.get(position).endArea.equals("0")) {
					// 地点收缩的情况下
					end = DButil.findCityNameByCityCode(db3,
							listLine.get(position).endCity);
				} else {
					end = DButil.findAreaNameByAreaCode(db4,
							listLine.get(position).endArea);
				}
				// Joins both resolved names, giving for example "A ---- B".
				vh_fragmentLine.tv_fmLineLocation.setText(start + " ---- "
						+ end);
				// Made visible first because a recycled row may still be GONE from an earlier "0"
				// count or from an owner row.
				vh_fragmentLine.tv_fmLineHint.setVisibility(View.VISIBLE);
				// The count is shown as text: "125" shows "...", "0" hides the badge, and "7"
				// shows "7".
				if (listLine.get(position).goodsUpdatedNumber.length() >= 3) {// 如果更新的信息数目超过了两位
					vh_fragmentLine.tv_fmLineHint.setText("...");
				} else if (listLine.get(position).goodsUpdatedNumber.equals("0")) {
					vh_fragmentLine.tv_fmLineHint.setVisibility(View.GONE);
				} else {
					vh_fragmentLine.tv_fmLineHint
							.setText(listLine.get(position).goodsUpdatedNumber);
				}
				String tagStart;
				String tagEnd;
				// The tag uses the city code unless it is "0", and then falls back to the area
				// code; start city A and end city B give the tag "sA,eB".
				if (listLine.get(position).startCity.equals("0")) {
					tagStart = listLine.get(position).startArea;
				} else {
					tagStart = listLine.get(position).startCity;
				}
				if (listLine.get(position).endCity.equals("0")) {
					tagEnd = listLine.get(position).endArea;
				} else {
					tagEnd = listLine.get(position).endCity;
				}
				// Runs on every bind, so each route shown registers its tag.
				XGPushManager.setTag(context.getApplicationContext(), "s"
						+ tagStart + "," + "e" + tagEnd);

			} else if (userType.equals("ownerGoods")) {
				// Owner rows show the template name beside the shipment icon and never show the
				// badge.
				vh_fragmentLine.iv_fmLineLocation
						.setBackgroundResource(R.drawable.shipment_goods);
				vh_fragmentLine.tv_fmLineLocation
						.setText(listLine.get(position).templeteName);
				vh_fragmentLine.tv_fmLineHint.setVisibility(View.GONE);
			}
		DButil.closeUnused(db, db2, db3, db4);
		return converView;
	}

	/**
	 * Caches the row's child views; getView stores it as the view's tag.
	 */
	class ViewHolderFragmentLine{
		Button btn_fmLineDelete;
		ImageView iv_fmLineLocation;
		TextView tv_fmLineHint;
		TextView tv_fmLineLocation;
		LinearLayout ll_lineBrowseNumber;
	}
}
