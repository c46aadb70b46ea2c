/*
 * Binds a list of GoodsInfoEntity records to balance rows, each row showing the record's describe,
 * dealTime and money texts. getView reuses recycled rows by storing their three TextViews in a
 * ViewHolderWallet kept as the row's tag. This means findViewById runs only when a row is first
 * inflated.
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
 * 钱包适配器
 *
 */
public class AccounBalancetAdapter extends BaseAdapter {
	
	private Context context;
	private List<GoodsInfoEntity> list_wallet;

	public AccounBalancetAdapter(Context context,
			List<GoodsInfoEntity> list_wallet) {
		super();
		this.context = context;
		this.list_wallet = list_wallet;
	}
	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows zero rows.
		return list_wallet != null ? list_wallet.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list_wallet.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id follows the position rather than the record
		// when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup group) {
		ViewHolderWallet vh_wallet;
		if (converView == null) {
			// Passing the parent with attachToRoot false applies the layout params from the row's
			// XML while still letting the ListView attach the row itself.
			converView = LayoutInflater.from(context).inflate(
					R.layout.item_accoun_balance, group, false);
			vh_wallet = new ViewHolderWallet();
			vh_wallet.tv_accounBananceTitle = (TextView) converView.findViewById(R.id.tv_accounBananceTitle);
			vh_wallet.tv_accounBananceTime = (TextView) converView.findViewById(R.id.tv_accounBananceTime);
			vh_wallet.tv_accounBananceMoney = (TextView) converView.findViewById(R.id.tv_accounBananceMoney);
			converView.setTag(vh_wallet);
		} else {
			// A recycled row always carries a holder, because every row is first created through
			// the branch above.
			vh_wallet = (ViewHolderWallet) converView.getTag();
		}
		// Texts are read from the entity at this position on every call, so a recycled row never
		// keeps the previous record's values.
		vh_wallet.tv_accounBananceTitle.setText(list_wallet.get(position).describe);
		vh_wallet.tv_accounBananceTime.setText(list_wallet.get(position).dealTime);
		vh_wallet.tv_accounBananceMoney.setText(list_wallet.get(position).money);
		return converView;
	}
	class ViewHolderWallet{
		TextView tv_accounBananceTitle;
		TextView tv_accounBananceTime;
		TextView tv_accounBananceMoney;
	}
}
