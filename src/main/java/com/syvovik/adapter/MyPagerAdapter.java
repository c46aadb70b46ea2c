/*
 * Pages a caller-built list of ad views in a ViewPager. Parallel lists give each page's link,
 * title and ad id by position. instantiateItem adds the page view and returns the view itself as
 * the page key, which isViewFromObject compares by identity, and destroyItem removes the same
 * view. Tapping a page first posts a view statistic for the ad and then opens AdDetailActivity
 * with the link and title; taps for which MyUtil.isFastClick returns true are ignored.
 */
package com.syvovik.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syvovik.activity.AdDetailActivity;
import com.syvovik.entity.GoodsInfoEntity;
import com.syvovik.util.MyUtil;
import com.syvovik.util.SharePreferenceUtil;
import com.syvovik.util.ConfigUtil;

import java.util.List;

import org.apache.http.Header;

//Viewpager的适配器
public class MyPagerAdapter extends PagerAdapter {

	private List<View> vp_kZhuYeListViewPager = null;

	private Context context;

	/**
	 * Must have at least as many entries as there are pages, as must urlName and ad_id; a shorter
	 * list throws when that page is tapped.
	 */
	private List<String> url;

	private List<String> urlName;
	
	private List<String>ad_id;

	public MyPagerAdapter(Context context, List<View> list, List<String> url,
			List<String> urlName,List<String>ad_id) {
		vp_kZhuYeListViewPager = list;
		this.context = context;
		this.url = url;
		this.urlName = urlName;
		this.ad_id=ad_id;
	}

	@Override
	public void destroyItem(View view, int position, Object object) {
		((ViewPager) view).removeView(vp_kZhuYeListViewPager.get(position));
	}

	@Override
	public int getCount() {
		if (vp_kZhuYeListViewPager != null) {
			return vp_kZhuYeListViewPager.size();
		} else {
			return 0;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object arg1) {
		return view == arg1;
	}

	/**
	 * Adds the view at index 0; the page's place comes from the adapter position, not from child
	 * order.
	 */
	@Override
	public Object instantiateItem(View view, final int position) {
		((ViewPager) view).addView(vp_kZhuYeListViewPager.get(position), 0);
		vp_kZhuYeListViewPager.get(position).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(!MyUtil.isFastClick()){
							statisticsData(position);
							Intent intent_adapter = new Intent();
							intent_adapter.putExtra("adHref", url.get(position));
							intent_adapter.putExtra("adName", urlName.get(position));
							intent_adapter.setClass(context,
								AdDetailActivity.class);
							context.startActivity(intent_adapter);
						}
					}
				});
		return vp_kZhuYeListViewPager.get(position);
	}
	
	/**
	 * Builds a GoodsInfoEntity from the ad id, "1" and the saved user id, turns it into JSON and
	 * passes it through MyUtil.aes before sending. Any exception is printed and dropped, so the ad
	 * still opens.
	 */
	private void statisticsData(int position){
		String adId=ad_id.get(position);
		String userId=SharePreferenceUtil.getSharedUserInfo(context).getUserId();
		GoodsInfoEntity statisticsEntity=new GoodsInfoEntity(adId,"1",userId);
		String statisticsJson=MyUtil.createJsonString(statisticsEntity);
		try {
			statistics(MyUtil.aes(statisticsJson));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts the string as the form field "info" with a new client on each call. Both callbacks are
	 * empty, so the result is ignored.
	 */
	private void statistics(String jsonStatistics){
		AsyncHttpClient statisticsClient = new AsyncHttpClient();
		statisticsClient.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		statisticsClient.setSSLSocketFactory(MyUtil.getSocketFactory(context));
		RequestParams statisticsParams = new RequestParams();
		statisticsParams.put("info", jsonStatistics);
		statisticsClient.post(ConfigUtil.ACTION_STATISTICS, statisticsParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						
					}
				});
	}
}
