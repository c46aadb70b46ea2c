/*
 * Sets up an image carousel of one to three pages. initViewPager inflates a layout per page, loads
 * each image through ImageLoader, and passes the pages with their urls, names and ad ids to
 * MyPagerAdapter. initDots then shows the matching indicator views and installs a page listener
 * that moves the highlight between them. The dot list is a static field that the listener shares
 * and that each initDots call replaces, so both calls should use the same picSize.
 */
package com.syvovik.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvovik.activity.R;
import com.syvovik.adapter.MyPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class KInitViewPagerActivityUtil {
	/**
	 * Holds the indicator views from the most recent initDots call; the listener created there
	 * keeps a reference to this same list.
	 */
	private static List<View> listViewsDots = null ;
	
	/**
	 * 
	 * @param context 上下文
	 * @param viewpager 设置viewPager
	 * @param picSize viewpager里面view的数量
	 * @param vipImg 轮换图各页要显示的图片地址
	 * @param imgUrl 轮换图各页对应的url
	 * @param imgName 轮换图的单个View所要显示的轮换图 图片的简要描述 
	 * @param ad_id 轮换图各页对应的广告id
	 * @param options 图片显示选项
	 */
	public static void initViewPager(Context context , ViewPager viewpager , int picSize , List<String> vipImg ,
			List<String> imgUrl , List<String> imgName, List<String> ad_id , DisplayImageOptions options) {
		// Any picSize outside 1 to 3 leaves this null, and the adapter then receives a null page
		// list.
		List<View> listViewPager = null ;		
		TextView[] textViews = null ;
		if(picSize == 1) {
			listViewPager = new ArrayList<View>();
			LinearLayout linearLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.vp_lay1, null);
			ImageView iv_one = (ImageView)linearLayout.findViewById(R.id.iv_one);
			// vipImg must hold at least picSize entries, because index picSize-1 is read; the
			// three branches differ only in how many layouts they add.
			ImageLoader.getInstance().displayImage(vipImg.get(0) , iv_one , options);
			listViewPager.add(linearLayout);
			textViews = new TextView[1] ;
		} else if(picSize == 2) {
			listViewPager = new ArrayList<View>();
			LayoutInflater inLayoutInflater = LayoutInflater.from(context);
			LinearLayout linearLayout = (LinearLayout)inLayoutInflater.inflate(R.layout.vp_lay1, null);
			ImageView iv_one = (ImageView)linearLayout.findViewById(R.id.iv_one);
			ImageLoader.getInstance().displayImage(vipImg.get(0) , iv_one , options);
			listViewPager.add(linearLayout);
			
			LinearLayout linearLayout2 = (LinearLayout)inLayoutInflater.inflate(R.layout.vp_lay2, null);
			ImageView iv_two = (ImageView)linearLayout2.findViewById(R.id.iv_two);
			ImageLoader.getInstance().displayImage(vipImg.get(1) , iv_two , options);
			listViewPager.add(linearLayout2);
			textViews = new TextView[2] ;
		} else if(picSize == 3) {
			listViewPager = new ArrayList<View>();
			LayoutInflater inLayoutInflater = LayoutInflater.from(context);
			LinearLayout linearLayout = (LinearLayout)inLayoutInflater.inflate(R.layout.vp_lay1, null);
			ImageView iv_one = (ImageView)linearLayout.findViewById(R.id.iv_one);
			ImageLoader.getInstance().displayImage(vipImg.get(0) , iv_one , options);
			listViewPager.add(linearLayout);
			
			LinearLayout linearLayout2 = (LinearLayout)inLayoutInflater.inflate(R.layout.vp_lay2, null);
			ImageView iv_two = (ImageView)linearLayout2.findViewById(R.id.iv_two);
			ImageLoader.getInstance().displayImage(vipImg.get(1) , iv_two , options);
			listViewPager.add(linearLayout2);
			
			LinearLayout linearLayout3 = (LinearLayout)inLayoutInflater.inflate(R.layout.vp_lay3, null);
			ImageView iv_three = (ImageView)linearLayout3.findViewById(R.id.iv_three);
			ImageLoader.getInstance().displayImage(vipImg.get(2) , iv_three , options);
			listViewPager.add(linearLayout3);
			textViews = new TextView[3] ;
		}
		if (null == textViews || "".equals(textViews) ) { 
		} else { 
			for (int i = 0; i < textViews.length; i++) { 
				TextView textView = new TextView(context);
				textView.setLayoutParams(new ViewGroup.LayoutParams(15, 15)); 
				textViews[i] = textView;
				if (i == 0) { 
					textViews[i]
							.setBackgroundResource(R.drawable.img_dot_goldsmall);
				} else { 
					textViews[i]
							.setBackgroundResource(R.drawable.img_dot_whitesmall);
				}
			}
		}

		viewpager.setAdapter(new MyPagerAdapter(context , listViewPager , imgUrl , imgName, ad_id));
	}	
	
	/**
	 * Dots are added in order, so a dot's index equals its page's index. picSize 1 shows only
	 * view_dot1, and values outside 1 to 3 leave the list empty.
	 */
	public static void initDots(int picSize , View view_dot1  , View view_dot2 ,  View view_dot3 ,ViewPager viewpager ) {
		listViewsDots = new ArrayList<View>();
		if(picSize == 1) {
			view_dot1.setVisibility(View.VISIBLE);
			listViewsDots.add(view_dot1);
		}
		if(picSize == 2) {
			view_dot1.setVisibility(View.VISIBLE);
			listViewsDots.add(view_dot1);
			
			view_dot2.setVisibility(View.VISIBLE);
			listViewsDots.add(view_dot2);
		} else if(picSize == 3) {
			view_dot1.setVisibility(View.VISIBLE);
			listViewsDots.add(view_dot1);
			
			view_dot2.setVisibility(View.VISIBLE);
			listViewsDots.add(view_dot2);
			
			view_dot3.setVisibility(View.VISIBLE);
			listViewsDots.add(view_dot3);
		}
		
		// setOnPageChangeListener keeps a single listener, so this replaces any listener set
		// earlier on the pager.
		viewpager.setOnPageChangeListener(new KZhuYeMyPagerChangeListener(listViewsDots));
	}	
	
	static class KZhuYeMyPagerChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Starts at 0, so the first selection whitens dot 0.
		 */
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
			// Whitens the previously selected dot, then highlights the new one; for example,
			// moving from page 0 to page 2 sets dot 0 white, dot 2 gold and oldPosition to 2. A
			// position at or beyond the dot count throws IndexOutOfBoundsException, so the page
			// and dot counts must agree.
			this.listViewsDots.get(oldPosition).setBackgroundResource(R.drawable.img_dot_whitesmall);
			this.listViewsDots.get(position).setBackgroundResource(R.drawable.img_dot_goldsmall);
			oldPosition = position;
		}
	}
}
