/*
 * Feeds GoodsInfoEntity records to activity rows, each showing the record's activityTitle and an
 * image loaded from imgSrc through Universal Image Loader. getView recycles rows through a
 * ViewHolderActivity kept in the row's tag, so view lookups happen only when a row is first
 * inflated. The caller supplies the image display options once, and they are used for every row.
 */
package com.syvovik.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvovik.activity.R;
import com.syvovik.entity.GoodsInfoEntity;

import java.util.List;

/**
 * 货运货源活动的适配器
 * 
 */
public class ActivityAdapter extends BaseAdapter {
	private Context context;
	private List<GoodsInfoEntity> list_activity;
	/**
	 * Passed unchanged to every displayImage call, so all rows share the same loading and caching
	 * settings.
	 */
	private DisplayImageOptions options;
		
	public ActivityAdapter(Context context,
			List<GoodsInfoEntity> list_activity,
			DisplayImageOptions options) {
		super();
		this.context = context;
		this.list_activity = list_activity;
		this.options = options;
	}


	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows zero rows.
		return list_activity != null ? list_activity.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list_activity.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		
		ViewHolderActivity vh_activity;
		if (convertView == null) {
			// Inflated with no parent, so the root layout params written in the row's XML are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_activity, null);
			vh_activity = new ViewHolderActivity();
			vh_activity.tv_activityTime = (TextView) convertView.findViewById(R.id.tv_activityTime);
			vh_activity.tv_activityContent = (TextView) convertView.findViewById(R.id.tv_activityContent);
			vh_activity.iv_activityPic = (ImageView) convertView.findViewById(R.id.iv_activityPic);
			convertView.setTag(vh_activity);
		} else {
			vh_activity = (ViewHolderActivity) convertView.getTag();
		}
		vh_activity.tv_activityContent.setText(list_activity.get(position).activityTitle);
		// The loader binds the request to this ImageView, so a recycled row switches to the image
		// for its new position.
		ImageLoader.getInstance().displayImage(list_activity.get(position).imgSrc, vh_activity.iv_activityPic, options);
		return convertView;
	}

	/**
	 * Cache of one row's views, stored as that row's tag.
	 */
	class ViewHolderActivity {
		TextView tv_activityTime;
		TextView tv_activityTitle;
		TextView tv_activityContent;
		ImageView iv_activityPic;
	}
	class ViewHolderGameTop {
		ViewPager vg_kZhuYeMessage;
		View view_dot1, view_dot2, view_dot3;
	}
}
