/*
 * Feeds a sticky-header list: getView binds each record's row, getHeaderView binds a date header,
 * and getHeaderName tells where a new date starts. The type string chooses the row content.
 * "insurance" rows show the policy state and order number. Any other value shows the template name
 * and a route resolved from the bundled database. Rows and headers share one holder class.
 */
package com.syvovik.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvovik.activity.R;
import com.syvovik.db.ReadAssets;
import com.syvovik.entity.GoodsInfoEntity;
import com.syvovik.ui.StickyListHeadersAdapter;
import com.syvovik.util.DButil;
import com.syvovik.util.MyUtil;

import java.util.List;

public class ShipmentAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {
	private List<GoodsInfoEntity> listShipment;
	private Context context;
	/**
	 * Compared only to "insurance"; a null value throws on the first bind.
	 */
	private String type;// 用来标识是我的货单还是我的保单
	/**
	 * Scratch names for the route being bound, overwritten before use.
	 */
	private String start;
	private String end;
	ReadAssets readAssets = new ReadAssets();

	public ShipmentAdapter(Context context, List<GoodsInfoEntity> listShipment,
			String type) {
		this.context = context;
		this.listShipment = listShipment;
		this.type = type;
	}

	@Override
	public int getCount() {
		if (listShipment != null) {
			return listShipment.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return listShipment.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup group) {
		ViewHolderFragment vh_shipment;
		// Inflates and looks up the child views once; recycled rows take the holder from the tag.
		if (converView == null) {
			converView = LayoutInflater.from(context).inflate(
					R.layout.item_shipment_content, null, false);
			vh_shipment = new ViewHolderFragment();
			vh_shipment.tv_shipmentContentName = (TextView) converView
					.findViewById(R.id.tv_shipmentContentName);
			vh_shipment.tv_shipmentContentAdd = (TextView) converView
					.findViewById(R.id.tv_shipmentContentAdd);
			converView.setTag(vh_shipment);
		} else {
			vh_shipment = (ViewHolderFragment) converView.getTag();
		}
		if (type.equals("insurance")) {
			// The state code is looked up in the map from MyUtil.initInsuranceState(), which is
			// called again on each bind.
			vh_shipment.tv_shipmentContentName.setText("保单状态   "
					+ MyUtil.initInsuranceState().get(listShipment.get(position).getState()));
			vh_shipment.tv_shipmentContentAdd.setText("订单号  "
					+ listShipment.get(position).getOrderNo());
		} else {
			vh_shipment.tv_shipmentContentName
					.setText(listShipment.get(position).templeteName);
			// One handle resolves the start name and the other resolves the end name.
			SQLiteDatabase db = readAssets.openDatabase(context);
			SQLiteDatabase db2 = readAssets.openDatabase(context);
			// Names fall back from area to city to province. startArea "0" with startCity "0"
			// shows the province from getStartProvince; startArea "0" alone shows the city; any
			// other area code shows the area.
			if (listShipment.get(position).startArea.equals("0")) {
				if (listShipment.get(position).startCity.equals("0")) {
					start = DButil.findProvinceNameByCode(db, listShipment.get(position)
							.getStartProvince());
				}else{
					start = DButil.findCityNameByCityCode(db, listShipment.get(position).startCity);
				}
			} else {
				start = DButil.findAreaNameByAreaCode(db, listShipment.get(position).startArea);
			}
			if (listShipment.get(position).endArea.equals("0")) {
				if (listShipment.get(position).endCity.equals("0")) {
					end = DButil.findProvinceNameByCode(db2, listShipment.get(position).getEndProvince());
				}else{
					end = DButil.findCityNameByCityCode(db2, listShipment.get(position).endCity);
				}
			} else {
				end = DButil.findAreaNameByAreaCode(db2, listShipment.get(position).endArea);
			}
			// For example, "A---B".
			vh_shipment.tv_shipmentContentAdd.setText(start + "---" + end);
		}

		return converView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ViewHolderFragment vh_shipmentHeader;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_shipment_header, null, false);
			vh_shipmentHeader = new ViewHolderFragment();
			vh_shipmentHeader.tv_shipmentDate = (TextView) convertView
					.findViewById(R.id.tv_shipmentDate);
			convertView.setTag(vh_shipmentHeader);
		} else {
			vh_shipmentHeader = (ViewHolderFragment) convertView.getTag();
		}
		// The header shows the date of the record at that position.
		vh_shipmentHeader.tv_shipmentDate.setText(listShipment.get(position)
				.getDate());
		return convertView;
	}

	@Override
	public String getHeaderName(int position) {
		String headerName = null;
		// Position 0 yields null. A later row yields its date only when it differs from the
		// previous row's date; dates D1, D1, D2 give null, null, D2.
		if (position != 0) {
			if (listShipment.get(position).getDate()
					.equals(listShipment.get(position - 1).getDate())) {
				headerName = null;
			} else {
				headerName = listShipment.get(position).getDate();
			}

		}

		return headerName;
	}

	/**
	 * Shared by rows and headers: row binding fills the two content fields and header binding
	 * fills only tv_shipmentDate.
	 */
	class ViewHolderFragment {
		TextView tv_shipmentContentName;
		TextView tv_shipmentContentAdd;
		TextView tv_shipmentDate;
	}
}
