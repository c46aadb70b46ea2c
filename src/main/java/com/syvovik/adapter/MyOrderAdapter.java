/*
 * Binds order records to item_my_order rows. Each row shows the name, order date, a route resolved
 * from the bundled database and the goods details, then maps two status codes to a label and a
 * comment icon. Only completed, uncommented orders get a clickable comment area, which opens
 * CommentActivity with the order's ids. Each row's call area opens a phone dialog for that order's
 * number. Listeners and backgrounds are reset or replaced on each bind, so recycled rows do not
 * carry over another order's behaviour.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvovik.activity.CommentActivity;
import com.syvovik.activity.R;
import com.syvovik.db.ReadAssets;
import com.syvovik.entity.GoodsInfoEntity;
import com.syvovik.util.DButil;
import com.syvovik.util.MyUtil;

import java.util.List;

/**
 * List adapter for the order list. Every row is re-bound on each call, so recycled views show
 * the current order.
 */
public class MyOrderAdapter extends BaseAdapter {
	private List<GoodsInfoEntity> list_myOrder;
	private Context context;
    ReadAssets readAssets = new ReadAssets();
    /**
     * Scratch route names for the row being bound, overwritten before each use.
     */
    private String start;
    private String end;
	public MyOrderAdapter(Context context, List<GoodsInfoEntity> list_myOrder) {
		this.context = context;
		this.list_myOrder = list_myOrder;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getItem is never reached with it.
		if (list_myOrder != null) {
			return list_myOrder.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return list_myOrder.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow row order, not order identity.
		return position;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup group) {
		// Four handles are opened on every call; each lookup closes its own, and those left
		// unused are closed at the end.
		SQLiteDatabase db = readAssets.openDatabase(context);
		SQLiteDatabase db2 = readAssets.openDatabase(context);
		SQLiteDatabase db3 = readAssets.openDatabase(context);
		SQLiteDatabase db4 = readAssets.openDatabase(context);
		ViewHolderMyOrder vh_myOrder;
		// Inflates and looks up the child views once per new row; recycled rows get the holder
		// back from the tag.
		if (converView == null) {
			converView = LayoutInflater.from(context).inflate(
					R.layout.item_my_order, group, false);
			vh_myOrder = new ViewHolderMyOrder();
			vh_myOrder.tv_myOrderName = (TextView) converView
					.findViewById(R.id.tv_myOrderName);
			vh_myOrder.tv_myOrderDetail = (TextView) converView
					.findViewById(R.id.tv_myOrderDetail);
			vh_myOrder.tv_myOrderAddress = (TextView) converView
					.findViewById(R.id.tv_myOrderAddress);
			vh_myOrder.tv_myOrderDate = (TextView) converView
					.findViewById(R.id.tv_myOrderDate);
			vh_myOrder.tv_myOrderStatus = (TextView) converView
					.findViewById(R.id.tv_myOrderStatus);
			vh_myOrder.ll_myOrderCall = (LinearLayout) converView
					.findViewById(R.id.ll_myOrderCall);
			vh_myOrder.ll_myOrderComment = (LinearLayout) converView
					.findViewById(R.id.ll_myOrderComment);
			vh_myOrder.iv_myOrderComment = (ImageView) converView
					.findViewById(R.id.iv_myOrderComment);
			vh_myOrder.tv_myOrderComment = (TextView) converView
					.findViewById(R.id.tv_myOrderComment);
			vh_myOrder.rl_myOrder = (RelativeLayout) converView
					.findViewById(R.id.rl_myOrder);
			converView.setTag(vh_myOrder);
		} else {
			vh_myOrder = (ViewHolderMyOrder) converView.getTag();
		}
		// An area code of "0" means the place is narrowed only to city level, so the city name
		// is shown.
		if (list_myOrder.get(position).startArea.equals("0")) {
			// 地点收缩的情况下
			start = DButil.findCityNameByCityCode(db,
					list_myOrder.get(position).startCity);
		} else {
			start = DButil.findAreaNameByAreaCode(db2,
					list_myOrder.get(position).startArea);
		}
		if (list_myOrder.get(position).endArea.equals("0")) {
			// 地点收缩的情况下
			end = DButil.findCityNameByCityCode(db3,
					list_myOrder.get(position).endCity);
		} else {
			end = DButil.findAreaNameByAreaCode(db4,
					list_myOrder.get(position).endArea);
		}
		
		// Every text field is set on each bind so no value survives from a recycled row.
		vh_myOrder.tv_myOrderName.setText(list_myOrder.get(position).name);
		vh_myOrder.tv_myOrderDate.setText("日期:"
				+ list_myOrder.get(position).orderTime);
		// The route reads, for example, "路线:A>>>>B" from the two resolved names.
		vh_myOrder.tv_myOrderAddress.setText("路线:" + start + ">>>>" + end);
		// Weight and volume get ton and cubic-metre units: goodsWeight "10" and goodsVolume "20"
		// give "详情:<goodsName>  10吨  20方".
		vh_myOrder.tv_myOrderDetail.setText("详情:"
				+ list_myOrder.get(position).goodsName + "  "
				+ list_myOrder.get(position).goodsWeight + "吨  "
				+ list_myOrder.get(position).goodsVolume + "方");

		String dealStatus = list_myOrder.get(position).dealStatus;
		String orderStatus = list_myOrder.get(position).orderStatus;
		// Cleared on every bind so that a recycled row that was a commentable completed order
		// loses its click handler and pressed background. Only the completed branch below sets
		// them again.
		vh_myOrder.ll_myOrderComment.setOnClickListener(null);
		vh_myOrder.ll_myOrderComment.setBackgroundResource(0);
		// Status pairs (dealStatus, orderStatus): (0,0) owner has not responded, (1,0) deal
		// reached, (1,1) loaded, (1,2) arrived and (1,3) complete, all in the same green. Any
		// other pair leaves the previous row's status text, colour and icon in place.
		if (dealStatus.equals("0") && orderStatus.equals("0")) {
			vh_myOrder.tv_myOrderStatus.setText("货主未响应");
			vh_myOrder.iv_myOrderComment
					.setBackgroundResource(R.drawable.comment_gray);
			vh_myOrder.tv_myOrderStatus.setTextColor(context.getResources()
					.getColor(R.color.bottom_bar_green_text));
		} else if (dealStatus.equals("1") && orderStatus.equals("0")) {
			vh_myOrder.tv_myOrderStatus.setText("达成交易");
			vh_myOrder.iv_myOrderComment
					.setBackgroundResource(R.drawable.comment_gray);
			vh_myOrder.tv_myOrderStatus.setTextColor(context.getResources()
					.getColor(R.color.bottom_bar_green_text));
		} else if (dealStatus.equals("1") && orderStatus.equals("1")) {
			vh_myOrder.tv_myOrderStatus.setText("已装货");
			vh_myOrder.iv_myOrderComment
					.setBackgroundResource(R.drawable.comment_gray);
			vh_myOrder.tv_myOrderStatus.setTextColor(context.getResources()
					.getColor(R.color.bottom_bar_green_text));
		} else if (dealStatus.equals("1") && orderStatus.equals("2")) {
			vh_myOrder.tv_myOrderStatus.setText("已到货");
			vh_myOrder.iv_myOrderComment
					.setBackgroundResource(R.drawable.comment_gray);
			vh_myOrder.tv_myOrderStatus.setTextColor(context.getResources()
					.getColor(R.color.bottom_bar_green_text));
		} else if (dealStatus.equals("1") && orderStatus.equals("3")) {
			// Only a completed order switches to the active comment icon.
			vh_myOrder.tv_myOrderStatus.setText("交易完成");
			vh_myOrder.iv_myOrderComment
					.setBackgroundResource(R.drawable.waybill_comment);
			// commentedOn "0" makes the area pressable and clickable, and "1" grays the icon
			// again. Any other value keeps the active icon without a click handler.
			if (list_myOrder.get(position).commentedOn.equals("0")) {
				vh_myOrder.ll_myOrderComment
						.setBackgroundResource(R.drawable.ll_press_bg);
				vh_myOrder.ll_myOrderComment
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intentOrder = new Intent();
								intentOrder.putExtra("goodsUserId",
										list_myOrder.get(position).goodsUserId);
								intentOrder.putExtra("name",
										list_myOrder.get(position).name);
								intentOrder.putExtra("orderId",
										list_myOrder.get(position).orderId);
								intentOrder.setClass(context,
										CommentActivity.class);
								context.startActivity(intentOrder);
							}
						});
			} else if (list_myOrder.get(position).commentedOn.equals("1")) {
				vh_myOrder.iv_myOrderComment
						.setBackgroundResource(R.drawable.comment_gray);
			}
		}
		// Replaced on every bind so the dialog always uses the phone number of the row now shown,
		// in "callPhone" mode.
		vh_myOrder.ll_myOrderCall.setOnClickListener(new View.OnClickListener() {
			private Button button;

			@Override
			public void onClick(View arg0) {
				MyUtil.showDialogCall(context, "callPhone",list_myOrder.get(position).phone,"","",button,"","");
			}
		});
		DButil.closeUnused(db, db2, db3, db4);
		return converView;
	}

	/**
	 * Caches the row's child views; getView stores it as the view's tag.
	 */
	class ViewHolderMyOrder {
		TextView tv_myOrderDetail;
		TextView tv_myOrderAddress;
		TextView tv_myOrderDate;
		TextView tv_myOrderStatus;
		TextView tv_myOrderName;
		TextView tv_myOrderComment;
		LinearLayout ll_myOrderCall;
		LinearLayout ll_myOrderComment;
		ImageView iv_myOrderComment;
		RelativeLayout rl_myOrder;
	}

}
