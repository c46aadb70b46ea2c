/*
 * Shows the account balance and a paged bill list in an XListView. getBillList posts the encrypted
 * user identity and a row offset. On code "0" it sets the balance text and appends the returned
 * rows to list_addBill, creating the adapter the first time. Pull-to-refresh clears the rows and
 * reloads from offset 0, while pull-up adds 20 to startPosition and asks for the next page. Codes
 * "1", "8" and "9" send the user to LoginActivity and close this screen.
 */
package com.syvovik.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.syvovik.adapter.AccounBalancetAdapter;
import com.syvovik.entity.GoodsEntity;
import com.syvovik.entity.GoodsInfoEntity;
import com.syvovik.entity.WalletEntity;
import com.syvovik.ui.XListView;
import com.syvovik.util.ConfigUtil;
import com.syvovik.util.KApplication;
import com.syvovik.util.MyUtil;
import com.syvovik.util.ParseUtil;
import com.syvovik.util.ProgressShow;
import com.syvovik.util.SharePreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

// 账户余额：余额和账单明细，每页20条
public class AccounBalancetActivity extends Activity implements XListView.IXListViewListener {

	private XListView lv_accounBalance;
	private TextView tv_wlpTitle, tv_accounBalanceTotal; // 标题,余额
	private ImageView iv_wlpBack, iv_wlpAdd; // 返回,添加
	private RelativeLayout rl_wlpTitle; // 标题栏背景
	private String identity; // 登录类型
	private String token, userId, loginName; // 本地的token,userId,loginName
	private ProgressDialog pdAccounBalance; // 加载数据的dialog
	/**
	 * Offset of the last requested page; only onRefresh resets it to 0 and only onLoadMore adds
	 * 20, so it stays a multiple of 20.
	 */
	private int startPosition; // 起始位置
	private AccounBalancetAdapter adapter_accounBalance; // 账单适配器
	/**
	 * Rows from every page loaded since the last refresh, in server order; each code "0" reply
	 * appends to it and onRefresh empties it.
	 */
	private List<GoodsInfoEntity> list_addBill = new ArrayList<GoodsInfoEntity>(); // 已加载的账单

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无title
		setContentView(R.layout.activity_accoun_balance);
		// Only "ownerGoods" and "driver" change the title bar colour; any other value keeps the
		// layout's colour.
		identity = SharePreferenceUtil.getIdentity(this); // 获取登录类型
		initWidget();
		// 修改标题栏背景颜色
		if (identity.equals("ownerGoods")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.car_user_orange));
		} else if (identity.equals("driver")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.title_bg));
		}

		// Read before the first request, since getBillList sends these three values.
		token = SharePreferenceUtil.getSharedUserInfo(this).getToken();
		userId = SharePreferenceUtil.getSharedUserInfo(this).getUserId();
		loginName = SharePreferenceUtil.getSharedUserInfo(this).getLoginName();
		getBillList("0");
		KApplication.getInstance().addActivity(this);
	}

	// 初始化控件
	private void initWidget() {
		iv_wlpBack = (ImageView) findViewById(R.id.iv_wlpBack);
		tv_wlpTitle = (TextView) findViewById(R.id.tv_wlpTitle);
		iv_wlpAdd = (ImageView) findViewById(R.id.iv_wlpAdd);
		rl_wlpTitle = (RelativeLayout) findViewById(R.id.rl_wlpTitle);
		tv_accounBalanceTotal = (TextView) findViewById(R.id.tv_accounBalanceTotal);
		lv_accounBalance = (XListView) findViewById(R.id.lv_accounBalance);
		iv_wlpAdd.setVisibility(View.GONE); // title加号隐藏
		tv_wlpTitle.setText("账户余额"); // 设置标题
		lv_accounBalance.setPullLoadEnable(true); // 设置可以加载更多
		lv_accounBalance.setXListViewListener(this);
		// 返回键监听
		iv_wlpBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	// 获取余额和一页账单
	private void getBillList(String index) {
		// A new dialog is made for each request, and the field holds the latest one, which the
		// callbacks dismiss.
		pdAccounBalance = ProgressShow.progress(this, "正在获取账单..."); // 对话框实例化
		pdAccounBalance.show(); // 对话框显示

		// index is the row offset and "20" the page size that onLoadMore steps by.
		WalletEntity billList = new WalletEntity(token, userId, loginName,
				index, "20", "", "");
		String jsonBillList = MyUtil.createJsonString(billList);
		String aesBillList = null;
		try {
			// If encryption throws, the trace is printed and the request still goes out with
			// aesBillList null.
			aesBillList = MyUtil.aes(jsonBillList); // 加密
		} catch (Exception e) {
			e.printStackTrace();
		}

		AsyncHttpClient clientBillList = new AsyncHttpClient();
		clientBillList.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		clientBillList.setSSLSocketFactory(MyUtil.getSocketFactory(this)); // 使用ssl通道
		RequestParams paramsBillList = new RequestParams();
		paramsBillList.put("info", aesBillList);

		clientBillList.post(ConfigUtil.ACTION_GET_BILL, paramsBillList, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] result) {
				// Dismissed first so the dialog also closes when the body is empty and the method
				// returns early.
				pdAccounBalance.dismiss(); // 加载数据的dialog消失
				String returnBillList = new String(result);
				if (returnBillList == null || "".equals(returnBillList)) {
					return;
				}
				GoodsEntity parseBillList = ParseUtil.parseGoods(returnBillList);
				if (parseBillList.getCode().equals("0")) {
					// The total is replaced on every page while rows are appended: a reply for
					// offset 20 with 20 rows grows the list from 20 to 40.
					tv_accounBalanceTotal.setText("￥" + parseBillList.info.total);
					list_addBill.addAll(parseBillList.info.infolist);
					// The adapter is built on the first code "0" reply; later replies only notify
					// it.
					if (adapter_accounBalance == null) {
						adapter_accounBalance = new AccounBalancetAdapter(AccounBalancetActivity.this, list_addBill);
						lv_accounBalance.setAdapter(adapter_accounBalance);
					} else {
						adapter_accounBalance.notifyDataSetChanged();
					}
				} else if (parseBillList.getCode().equals("1")
						|| parseBillList.getCode().equals("8")
						|| parseBillList.getCode().equals("9")) {
					// Calling finish() after starting the login screen keeps Back from returning
					// here.
					startActivity(new Intent(AccounBalancetActivity.this,
							LoginActivity.class)); // 跳转登录界面
					MyUtil.showToastString(AccounBalancetActivity.this,
							parseBillList.getErrorCode());
					finish();
				} else {
					MyUtil.showToastString(AccounBalancetActivity.this,
							parseBillList.getErrorCode());
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// On failure the rows and startPosition are left as they were.
				pdAccounBalance.dismiss();
				MyUtil.showToastIntentFail(AccounBalancetActivity.this);
			}
		});
	}

	// 停止下拉刷新和上拉加载更多，并更新刷新时间
	private void onLoad() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String str = format.format(new Date(System.currentTimeMillis()));
		// onLoad runs right after the request is queued, so both indicators stop before the reply
		// arrives.
		lv_accounBalance.stopRefresh();
		lv_accounBalance.stopLoadMore();
		lv_accounBalance.setRefreshTime(str);
	}

	// 刷新
	@Override
	public void onRefresh() {
		list_addBill.clear();
		if (adapter_accounBalance != null) {// 首页未返回时还没有适配器
			adapter_accounBalance.notifyDataSetChanged();
		}
		// Resetting the offset makes the next pull-up ask for offset 20.
		startPosition = 0;
		getBillList("0");
		onLoad();
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		// Offsets go 0, 20, 40 and so on; the step happens before the request, whatever its
		// outcome.
		startPosition += 20;
		getBillList(String.valueOf(startPosition));
		onLoad();
	}

	@Override
	protected void onResume() {
		// 友盟统计
		super.onResume();
		// Each MobclickAgent.onResume here is paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
