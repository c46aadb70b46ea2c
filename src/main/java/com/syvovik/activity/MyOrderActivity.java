/*
 * Shows the logged-in user's orders as a list that grows by pages of 20 rows. Each fetch builds a
 * request entity from the saved token, user id and login name, turns it into JSON, encrypts it and
 * posts it as the single form field "info". The response handler parses the reply and then either
 * fills the list, sends the user to the login screen, or shows the server's message. The field
 * startPosition is shared between the pull callbacks and the async handler: zero means the
 * accumulated rows are replaced, and any other value means the new page is appended.
 */
package com.syvovik.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.syvovik.adapter.MyOrderAdapter;
import com.syvovik.entity.GoodsEntity;
import com.syvovik.entity.GoodsInfoEntity;
import com.syvovik.ui.XListView;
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

// 物流派-我的订单Activity
public class MyOrderActivity extends Activity implements XListView.IXListViewListener {

	private XListView lv_myOrder;
	private TextView tv_wlpTitle; // 标题
	private ImageView iv_wlpBack, iv_wlpAdd; // 返回,添加
	private String identity; // 登录类型
	private RelativeLayout rl_wlpTitle; // 标题栏背景
	private GoodsEntity parseMyOrderList; // 我的运单列表实体类
	/**
	 * Rows of the most recently parsed page only; the success handler copies them into
	 * list_addMyOrder.
	 */
	private List<GoodsInfoEntity> list_parseMyOrder; // 我的运单列表解析实体类
	private String token, userId, loginName; // 本地的token,userId,loginName
	private ProgressDialog pdMyOrder; // 加载数据的dialog
	/**
	 * Offset of the last requested page, always a multiple of 20; the success handler treats 0 as
	 * a first page and anything else as an extra page.
	 */
	private int startPosition; // 起始位置
	private MyOrderAdapter adapter_myOrderList; // 我的运单适配器
	/**
	 * Rows of every page loaded so far; the adapter is built on this same list, so appending rows
	 * and then notifying is enough to show a new page.
	 */
	private List<GoodsInfoEntity> list_addMyOrder = new ArrayList<GoodsInfoEntity>(); // 添加的列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无title
		setContentView(R.layout.activity_my_order);
		identity = SharePreferenceUtil.getIdentity(MyOrderActivity.this); // 获取登录类型
		// initWidget must run first so that rl_wlpTitle exists before the color is applied below;
		// a login type other than ownerGoods or driver keeps the color set in the layout.
		initWidget();
		// 修改标题栏背景颜色
		if (identity.equals("ownerGoods")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.car_user_orange));
		} else if (identity.equals("driver")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.title_bg));
		}
		
		token = SharePreferenceUtil.getSharedUserInfo(this).getToken();
		userId = SharePreferenceUtil.getSharedUserInfo(this).getUserId();
		loginName = SharePreferenceUtil.getSharedUserInfo(this).getLoginName();
		getMyOrderList("0");
		KApplication.getInstance().addActivity(this);
	}

	// 初始化控件
	@SuppressWarnings("deprecation")
	private void initWidget() {
		iv_wlpBack = (ImageView) findViewById(R.id.iv_wlpBack);
		tv_wlpTitle = (TextView) findViewById(R.id.tv_wlpTitle);
		iv_wlpAdd = (ImageView) findViewById(R.id.iv_wlpAdd);
		rl_wlpTitle = (RelativeLayout) findViewById(R.id.rl_wlpTitle);
		lv_myOrder = (XListView) findViewById(R.id.lv_myOrder);
		iv_wlpAdd.setVisibility(View.GONE); // title加号隐藏
		tv_wlpTitle.setText(R.string.my_order); // 设置标题
		lv_myOrder.setPullLoadEnable(true); // 设置可以加载更多
		// 返回键监听
		iv_wlpBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onRestart() {
		// On returning to this screen the list starts again from offset 0, so the success handler
		// replaces the rows rather than appending them.
		startPosition = 0;
		getMyOrderList("0"); // 获取我的订单
		super.onRestart();
	}

	// 获取我的订单列表的方法
	@SuppressWarnings("deprecation")
	private void getMyOrderList(String index) {
		pdMyOrder = ProgressShow.progress(this, "正在获取运单列表..."); // 对话框实例化
		pdMyOrder.show(); // 对话框显示

		// The index string is the offset to start from, and "20" is the page size, matching the
		// step used in onLoadMore and onFailure.
		GoodsEntity myOrderList = new GoodsEntity(token, userId, loginName,
				index, "20");
		String jsonMyOrderList = MyUtil.createJsonString(myOrderList);
		
		String aesMyOrderList = null;
		try {
			// If encryption throws, aesMyOrderList stays null and the post below still runs.
			aesMyOrderList = MyUtil.aes(jsonMyOrderList); // 加密
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		AsyncHttpClient clientMyOrderList = new AsyncHttpClient();
		clientMyOrderList.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		clientMyOrderList.setSSLSocketFactory(MyUtil.getSocketFactory(this)); // 使用ssl通道
		RequestParams paramsMyOrderList = new RequestParams();
		paramsMyOrderList.put("info", aesMyOrderList);
		
		clientMyOrderList.post(ConfigUtil.ACTION_GET_ORDER, paramsMyOrderList, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] result) {
				pdMyOrder.dismiss(); // 加载数据的dialog消失
				String returnMyOrderList = new String(result);
				Log.i("syvovik", "订单---" + returnMyOrderList);
				if (returnMyOrderList != null && !"".equals(returnMyOrderList)) {
					parseMyOrderList = ParseUtil
							.parseGoods(returnMyOrderList);
					list_parseMyOrder = parseMyOrderList.info.infolist; // 获取运单列表
					if (parseMyOrderList.getCode().equals("0")) {
						if (startPosition == 0) { // 首页时清空，加载更多时追加
							list_addMyOrder.clear();
						}
						// Example: a first page of 20 rows followed by a load-more returning 20
						// leaves 40 rows here, and the adapter is only notified.
						for (int i = 0; i < list_parseMyOrder.size(); i++) {
							list_addMyOrder.add(list_parseMyOrder.get(i));
						}
						showMyOrderList(list_addMyOrder); // 展示我的运单列表
					} else if (parseMyOrderList.getCode().equals("1")
							|| parseMyOrderList.getCode().equals("8")
							|| parseMyOrderList.getCode().equals("9")) {
						// Codes 1, 8 and 9 open the login screen, show the server message and
						// close this one; any other non-zero code only shows the message.
						startActivity(new Intent(MyOrderActivity.this,
								LoginActivity.class)); // 跳转登录界面
						MyUtil.showToastString(MyOrderActivity.this,
								parseMyOrderList.getErrorCode());
						finish();
					} else {
						MyUtil.showToastString(MyOrderActivity.this,
								parseMyOrderList.getErrorCode());
					}
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				pdMyOrder.dismiss();
				MyUtil.showToastIntentFail(MyOrderActivity.this);
				if (!"0".equals(index)) { // 加载更多失败，下次仍取这一页
					// Example: a failed request at offset 40 puts startPosition back to 20, so the
					// next load-more asks for offset 40 again.
					startPosition -= 20;
				}
			}
		});
		
	}

	// 展示我的运单列表
	private void showMyOrderList(List<GoodsInfoEntity> jsonGoodsList) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Offset 0 means a first page or a refresh, so a new adapter is attached; later pages only
		// notify the adapter already bound to list_addMyOrder.
		if (startPosition == 0) {
			adapter_myOrderList = new MyOrderAdapter(this, jsonGoodsList);
			lv_myOrder.setAdapter(adapter_myOrderList);
		} else {
			adapter_myOrderList.notifyDataSetChanged(); 
		}

		// The listener is set only here, so pull actions reach this activity once a page has
		// loaded with code 0.
		lv_myOrder.setXListViewListener(this); // 设置XListView监听
	}

	// 停止下拉刷新和上拉加载更多，并更新刷新时间
	private void onLoad() {
		// 设置时间格式
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// 获取当前时间
		Date currentDate = new Date(System.currentTimeMillis());
		// onLoad runs right after a request is started, so the indicators stop and the time is
		// stamped before the reply arrives; the progress dialog covers the wait.
		String str = format.format(currentDate);
		// 停止刷新、停止加载更多
		lv_myOrder.stopRefresh();
		lv_myOrder.stopLoadMore();
		lv_myOrder.setRefreshTime(str);
	}

	// 刷新
	@Override
	public void onRefresh() {
		startPosition = 0;
		// Clearing and notifying removes the old rows at once; the success handler clears the list
		// again because startPosition is 0.
		list_addMyOrder.clear();
		if (adapter_myOrderList != null) {// 首页未返回时还没有适配器
			adapter_myOrderList.notifyDataSetChanged();
		}
		getMyOrderList("0"); // 刷新重新获取数据
		onLoad();
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		// Example: from offset 0 this requests "20"; if that request fails, onFailure subtracts
		// the 20 again.
		startPosition += 20;
		getMyOrderList(String.valueOf(startPosition)); // 从下一页的起始位置获取数据
		onLoad();
	}

	@Override
	protected void onResume() {
		// 友盟统计
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call so the analytics session for this screen is closed when it
		// leaves the foreground.
		MobclickAgent.onPause(this);

	}
}
