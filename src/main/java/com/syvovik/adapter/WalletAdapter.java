/*
 * Lists a fixed set of bank names, each with its own drawable, taken from the two static arrays.
 * getCount follows bankTitle's length, and getView binds the title and image at the same index.
 * Rows are inflated from item_wallet once, and their child views are cached in a ViewHolderWallet
 * stored as the row's tag, so recycled rows skip findViewById.
 */
package com.syvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovik.activity.R;

public class WalletAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Paired by index with bankPic, and both hold 28 entries. Adding, removing or reordering a
	 * name needs the same change in bankPic, or rows show the wrong image or getView runs past the
	 * end of bankPic.
	 */
	public static String[] bankTitle = { "中国银行", "中国工商银行", "中国邮政储蓄银行", "交通银行",
			"上海浦东发展银行", "福建兴业银行", "中信实业银行", "广州市农村信用合作社",
			"中国农业银行", "招商银行", "中国建设银行", "广州市商业银行", "深圳发展银行", "华夏银行", "广东发展银行",
			"中国光大银行", "大连银行", "宁波银行", "浙商银行", "HSBC", "VISA", "兴业银行", "中国民生银行",
			"北京银行", "上海银行", "盛京银行", "中国人民银行", "中国农业发展银行" };
	public static int[] bankPic = { R.drawable.one, R.drawable.two, R.drawable.three,
			R.drawable.four, R.drawable.five, R.drawable.six,
			R.drawable.seven, R.drawable.eight, R.drawable.night,
			R.drawable.ten, R.drawable.eleven, R.drawable.twelve,
			R.drawable.thirteen, R.drawable.fourteen, R.drawable.fifteen,
			R.drawable.sixteen, R.drawable.seventeen, R.drawable.eighteen,
			R.drawable.nineteen, R.drawable.twenty, R.drawable.twenty_one,
			R.drawable.twenty_two, R.drawable.twenty_three,
			R.drawable.twenty_four, R.drawable.twenty_five,
			R.drawable.twenty_six, R.drawable.twenty_seven,
			R.drawable.twenty_eight };

	public WalletAdapter(Context context) {
		this.context = context;

	}

	@Override
	public int getCount() {
		return bankTitle != null ? bankTitle.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return bankTitle[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolderWallet vh_wallet = null;
		if (convertView == null) {
			// Passing a null parent means the root element's layout_ attributes are not turned
			// into layout parameters.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_wallet, null);
			vh_wallet = new ViewHolderWallet();

			vh_wallet.tv_walletTitle = (TextView) convertView
					.findViewById(R.id.tv_walletTitle);
			vh_wallet.iv_walletItem = (ImageView) convertView
					.findViewById(R.id.iv_walletItem);
			convertView.setTag(vh_wallet);
		} else {
			vh_wallet = (ViewHolderWallet) convertView.getTag();

		}
		vh_wallet.tv_walletTitle.setText(bankTitle[position]);
		vh_wallet.iv_walletItem.setBackgroundResource(bankPic[position]);
		return convertView;
	}

	class ViewHolderWallet {
		TextView tv_walletTitle;
		ImageView iv_walletItem;
	}
}
