/*
 * Shows goods for a route, taken from the launching Intent, as a paged pull-to-refresh list.
 * onCreate colours the title bar by the stored identity and asks for the first page.
 * getLineGoodsList encrypts a query and posts it; its success callback appends the page to
 * list_addLineGoods, and showLineGoodsList then binds or refreshes the adapter. startPosition is
 * the shared page offset: onRefresh resets it to 0 and onLoadMore adds 20, and both the callback
 * and showLineGoodsList check it to choose between replacing and appending. Server codes 1, 8 and
 * 9 send the user back to LoginActivity.
 */
package com.syvovik.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.syvovik.adapter.CarAdapter;
import com.syvovik.entity.GoodsEntity;
import com.syvovik.entity.GoodsInfoEntity;
import com.syvovik.ui.XListView;
import com.syvovik.ui.XListView.IXListViewListener;
import com.syvovik.util.KApplication;
import com.syvovik.util.MyUtil;
import com.syvovik.util.ParseUtil;
import com.syvovik.util.ProgressShow;
import com.syvovik.util.SharePreferenceUtil;
import com.syvovik.util.ConfigUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class LineGoodsListActivity extends Activity implements IXListViewListener{
	private ImageView iv_wlpBack;
	private TextView tv_wlpTitle;
	private RelativeLayout rl_wlpTitle;
	private ImageView iv_wlpAdd;
	private XListView lv_lineGoods;
	
	private String token,userId,loginName;
	private String identity;
	/**
	 * Row offset sent as startRow with the latest request. 0 means the first page, and each
	 * load-more adds 20, so the third page asks for offset 40.
	 */
	private int startPosition;
	private GoodsEntity parseLineGoodsList;
	/**
	 * Rows from the most recent response only; each successful parse replaces them.
	 */
	private List<GoodsInfoEntity> list_parseLineGoods;
	/**
	 * All rows shown so far across pages, and the same list instance that is handed to the
	 * adapter.
	 */
	private List<GoodsInfoEntity> list_addLineGoods = new ArrayList<GoodsInfoEntity>();
	private ProgressDialog pdLineGoodsList;
	private CarAdapter adapter_lineGoods;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_line_goods_list);
		
		// identity picks the title bar colour below; a value other than the two checked keeps the
		// layout's own colour.
		identity = SharePreferenceUtil.getIdentity(this);
		initWidget();
		
		//获取用户身份,并更改界面
		if (identity.equals("ownerGoods")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(R.color.car_user_orange));
		} else if (identity.equals("driver")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(R.color.title_bg));
		}
		// startPosition is still 0 here, so the reply to this first request creates the adapter.
		getLineGoodsList("0");
		
		//添加Activity进行统一管理
		KApplication.getInstance().addActivity(this);
	}
	
	private void initWidget() {
		iv_wlpBack = (ImageView) findViewById(R.id.iv_wlpBack);
		tv_wlpTitle = (TextView) findViewById(R.id.tv_wlpTitle);
		iv_wlpAdd = (ImageView) findViewById(R.id.iv_wlpAdd);
		rl_wlpTitle = (RelativeLayout) findViewById(R.id.rl_wlpTitle);
		lv_lineGoods = (XListView) findViewById(R.id.lv_lineGoods);	
		
		iv_wlpAdd.setVisibility(View.GONE);
		tv_wlpTitle.setText("路线配货");
		
		lv_lineGoods.setPullLoadEnable(true);
		
		iv_wlpBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//防按钮快速点击
				if (MyUtil.isFastClick()) {
					return;
				}
				finish();
			}
		});
		
		// These credentials are read once and reused in every page request this screen sends.
		token = SharePreferenceUtil.getSharedUserInfo(this).getToken();
		userId = SharePreferenceUtil.getSharedUserInfo(this).getUserId();
		loginName = SharePreferenceUtil.getSharedUserInfo(this).getLoginName();
		
	}
	
	private void getLineGoodsList(String startRow) {
		//进度对话框
		pdLineGoodsList = ProgressShow.progress(this, "正在获取配货线路数据...");
		pdLineGoodsList.show();
		
		// The route and habit-line values are read again from the Intent for each page, so a
		// refresh or a later page keeps the same filter.
		String startCity = getIntent().getStringExtra("startCity");
		String startArea = getIntent().getStringExtra("startArea");
		String endCity = getIntent().getStringExtra("endCity");
		String endArea = getIntent().getStringExtra("endArea");
		String habitlineId = getIntent().getStringExtra("habitlineId");
		
		String aesLineGoodsList = null;
		//实体类
		GoodsEntity lineGoodsList = new GoodsEntity(token, userId, loginName, 
				startRow, "20", "0", "0",
				startCity, endCity, startArea, endArea,
				"0",habitlineId);
		// The query, with startRow and the fixed "20" that matches onLoadMore's step, becomes JSON
		// and is encrypted by MyUtil.aes. Only the encrypted text is posted, as the form field
		// named info.
		String jsonLineGoodsList = MyUtil.createJsonString(lineGoodsList);
		try {
			aesLineGoodsList = MyUtil.aes(jsonLineGoodsList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		AsyncHttpClient clientLineGoodsList = new AsyncHttpClient();
		clientLineGoodsList.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		//设置https
		clientLineGoodsList.setSSLSocketFactory(MyUtil.getSocketFactory(this));
		RequestParams paramsLineGoodsList = new RequestParams();
		paramsLineGoodsList.put("info", aesLineGoodsList);
		clientLineGoodsList.post(ConfigUtil.ACTION_GOODS_LINE, paramsLineGoodsList, new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable arg3) {
				pdLineGoodsList.dismiss();
				MyUtil.showToastIntentFail(LineGoodsListActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				pdLineGoodsList.dismiss();
				String returnLineGoodsList = new String(responseBody);
				// new String never yields null, so only an empty body stops here. The dialog is
				// already dismissed and the list stays as it was.
				if (returnLineGoodsList == null || "".equals(returnLineGoodsList)) {
					return;
				} else {
					parseLineGoodsList = ParseUtil.parseGoods(returnLineGoodsList);
					list_parseLineGoods = parseLineGoodsList.info.infolist;
					if (parseLineGoodsList.getCode().equals("0")) {
						if (startPosition == 0) { // 首页时清空，加载更多时追加
							list_addLineGoods.clear();
						}
						// Example: with 20 rows shown and startPosition 20, a page of 15 rows
						// grows the list to 35.
						for (int i = 0; i < list_parseLineGoods.size(); i++) {
							list_addLineGoods.add(list_parseLineGoods.get(i));
						}
						showLineGoodsList(list_addLineGoods);
					} else if(parseLineGoodsList.getCode().equals("1") ||
							parseLineGoodsList.getCode().equals("8") ||
							parseLineGoodsList.getCode().equals("9")) {
						// Codes 1, 8 and 9 open LoginActivity, show the server's message and close
						// this screen.
						startActivity(new Intent(LineGoodsListActivity.this,LoginActivity.class));
						MyUtil.showToastString(LineGoodsListActivity.this, parseLineGoodsList.getErrorCode());
						finish();
					} else {
						MyUtil.showToastString(LineGoodsListActivity.this, parseLineGoodsList.getErrorCode());
					}
				}
			}
			
		});
	}
	
	private void showLineGoodsList(List<GoodsInfoEntity> jsonGoodsList) {
		//获取屏幕信息
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		//首次加载时创建适配器，否则刷新数据
		if (startPosition == 0) {
			// The accumulated list itself is passed here, so later pages only call
			// notifyDataSetChanged and build no new adapter.
			adapter_lineGoods = new CarAdapter(this, jsonGoodsList, 0.0, 0.0, "driver");
			lv_lineGoods.setAdapter(adapter_lineGoods);
		} else {
			adapter_lineGoods.notifyDataSetChanged();
		}
		// The refresh and load-more listener is registered only here, so onRefresh and onLoadMore
		// are wired up only after a page has been received successfully.
		lv_lineGoods.setXListViewListener(this);
	}
	
	/**
	 * Stops both the refresh and the load-more indicators and stamps the current time as
	 * yyyy-MM-dd HH:mm. The callers run it straight after sending a request, not from its
	 * callback, so the indicators stop while the request is still in flight.
	 */
	private void onLoad() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		String str = sDateFormat.format(curDate);		
		
		lv_lineGoods.stopRefresh();
		lv_lineGoods.stopLoadMore();
		lv_lineGoods.setRefreshTime(str);
	}

	@Override
	public void onRefresh() {
		// Resetting the offset first makes the success callback clear the list and makes
		// showLineGoodsList build a fresh adapter.
		startPosition = 0;
		// Clearing the list and notifying the adapter here empties the visible list at once,
		// before the reply arrives.
		list_addLineGoods.clear();
		if (adapter_lineGoods != null) {// 首页未返回时还没有适配器
			adapter_lineGoods.notifyDataSetChanged();
		}
		getLineGoodsList("0");
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Starting from 0, the first load-more asks for startRow "20" and the next one for "40".
		startPosition = startPosition + 20;
		getLineGoodsList(String.valueOf(startPosition));
		onLoad();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The Umeng analytics session call is paired with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
