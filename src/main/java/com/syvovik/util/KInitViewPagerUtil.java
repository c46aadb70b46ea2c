/*
 * Fills a ViewPager with four fixed pages inflated from four layouts and passes them to
 * KZhuYeMyPagerAdapter.
 */
package com.syvovik.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvovik.activity.R;
import com.syvovik.adapter.KZhuYeMyPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class KInitViewPagerUtil {
	
	/**
	 * picSize is never read: four pages are always added. Each is inflated with a null parent, so
	 * layout parameters on the XML root are not applied.
	 */
	public static void initViewPager(Context context , ViewPager viewpager , int picSize) {
		List<View> listViewPager = null ;		
		listViewPager = new ArrayList<View>();
		LayoutInflater inLayoutInflater = LayoutInflater.from(context);
		RelativeLayout linearLayout = (RelativeLayout)inLayoutInflater.inflate(R.layout.k_zhuye_lay1, null);

		listViewPager.add(linearLayout);

		RelativeLayout linearLayout2 = (RelativeLayout)inLayoutInflater.inflate(R.layout.k_zhuye_lay2, null);

		listViewPager.add(linearLayout2);

		RelativeLayout linearLayout3 = (RelativeLayout)inLayoutInflater.inflate(R.layout.k_zhuye_lay3, null);

		listViewPager.add(linearLayout3);

		RelativeLayout linearLayout4 = (RelativeLayout)inLayoutInflater.inflate(R.layout.k_zhuye_lay4, null);

		listViewPager.add(linearLayout4);
		viewpager.setAdapter(new KZhuYeMyPagerAdapter(context , listViewPager ));
	}	
	
	/**
	 * Holds a dot list like the listener in KInitViewPagerActivityUtil, but every callback here is
	 * empty, so page changes update nothing.
	 */
	static class KZhuYeMyPagerChangeListener implements ViewPager.OnPageChangeListener {

		int oldPosition;
		List<View> listViewsDots;
		TextView tv_name;

		public KZhuYeMyPagerChangeListener(List<View> listViewsDots) {
			this.listViewsDots = listViewsDots;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
		}
	}
}
