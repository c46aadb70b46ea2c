/*
 * Shows the user's shipment list in a paged list with sticky headers, plus a title-bar menu for
 * publishing, scanning, feedback, help and a service call. initShipment builds a request from the
 * stored token, user id and login name with an offset and page size. getLine posts it and, on a
 * code "0" reply, replaces or extends list_parseShipment and rebuilds the adapter. Offset "0"
 * means a fresh first page, sent from onCreateView and on every onResume; OnLoadingMore advances
 * index by count and asks for the next page after a delay, while isLoading and loadingFinished
 * keep one load-more in flight. Click handling shares one Intent and one popup window across
 * calls.
 */
package com.syvovik.fm;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syvovik.activity.AddLineActivity;
import com.syvovik.activity.CaptureActivity;
import com.syvovik.activity.LoginActivity;
import com.syvovik.activity.OpinionActivity;
import com.syvovik.activity.R;
import com.syvovik.activity.ShipmentActivity;
import com.syvovik.activity.WLPWebView;
import com.syvovik.adapter.ShipmentAdapter;
import com.syvovik.entity.GoodsEntity;
import com.syvovik.entity.GoodsInfoEntity;
import com.syvovik.ui.AdapterWrapper;
import com.syvovik.ui.StickyListHeadersListView;
import com.syvovik.util.ConfigUtil;
import com.syvovik.util.MyUtil;
import com.syvovik.util.ParseUtil;
import com.syvovik.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ShipmentsFragment extends Fragment implements 
AdapterWrapper.OnHeaderClickListener, AdapterView.OnItemClickListener, StickyListHeadersListView.OnLoadingMoreLinstener,
View.OnClickListener {
	StickyListHeadersListView lv_fmShipment;
	private Button btn_fmShipment;
	private Button button;//调用客服

	private AnimationDrawable loadingAnimation;
	private TextView progressBarTextView;
	private View progressBarView;
	/**
	 * Set when a load-more request is scheduled and cleared only by loadingFinished, so repeated
	 * scroll-to-bottom callbacks don't queue extra requests.
	 */
	private boolean isLoading = false;

	private String userId;
	private String token;
	private String loginName;
	ShipmentAdapter adapterShipment;
	private GoodsEntity parseLineList;
	/**
	 * Every row shown in the list; it is cleared when page 0 arrives, appended to by later pages,
	 * and indexed directly by onItemClick.
	 */
	private List<GoodsInfoEntity> list_parseShipment = new ArrayList<GoodsInfoEntity>();
	private List<GoodsInfoEntity> list_parseLine;

	/**
	 * Reused for several launches, so extras put on it earlier, such as goodsId, stay on it until
	 * overwritten.
	 */
	private Intent intent_line = new Intent();

	/**
	 * Page size sent with each request; index is the offset of the last page asked for, so with
	 * count 20 the pages start at 0, 20, 40 and so on.
	 */
	private int count = 20;
	private int index;
	private RelativeLayout rl_wlpTitle;
	private ImageView iv_wlpAdd;
	private ImageView iv_wlpBack;
	private TextView tv_wlpTitle;
	private LayoutInflater inflater;
	private PopupWindow popWindow;
	private RelativeLayout moredata;
	private TextView sb1;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; initWidget must run before initShipment because it loads the
		// token, userId and loginName that the request is built from.
		View view_line=inflater.inflate(R.layout.fm_shipment,null);
		initWidget(view_line);
		initShipment("0");		
		rl_wlpTitle.setBackgroundColor(getResources().getColor(
				R.color.car_user_orange));
		return view_line;

	}
	//初始化控件
	private void initWidget(View view) {
		iv_wlpBack=(ImageView) view.findViewById(R.id.iv_wlpBack);
		tv_wlpTitle=(TextView)view.findViewById(R.id.tv_wlpTitle);
		iv_wlpAdd=(ImageView)view.findViewById(R.id.iv_wlpAdd);
		inflater = LayoutInflater.from(getActivity());
		// The load-more footer comes from its own layout and holds the progress view and text that
		// OnLoadingMore shows and loadingFinished hides.
		moredata = (RelativeLayout) inflater.inflate(R.layout.moredata, null);
		lv_fmShipment=(StickyListHeadersListView) view.findViewById(R.id.lv_fmShipment);
		btn_fmShipment=(Button)view.findViewById(R.id.btn_fmShipment);
		
		progressBarView = moredata.findViewById(R.id.loadmore_foot_progressbar);
		progressBarTextView = (TextView) moredata
				.findViewById(R.id.loadmore_foot_text);
		// The cast holds only if the footer progress view's background is an animation-list
		// drawable.
		loadingAnimation = (AnimationDrawable) progressBarView.getBackground();
		lv_fmShipment.addFooterView(moredata);
		lv_fmShipment.setAdapter(adapterShipment);

		lv_fmShipment.setOnItemClickListener(this);
		lv_fmShipment.setLoadingMoreListener(this);
		rl_wlpTitle=(RelativeLayout)view.findViewById(R.id.rl_wlpTitle);

		//userId、token和loginName都是从SharePreference中读取的
		token = SharePreferenceUtil.getSharedUserInfo(getActivity()).getToken();
		loginName=SharePreferenceUtil.getSharedUserInfo(getActivity()).getLoginName();
		userId = SharePreferenceUtil.getSharedUserInfo(getActivity()).getUserId();
		iv_wlpBack.setVisibility(View.GONE);
		iv_wlpAdd.setVisibility(View.VISIBLE);
		tv_wlpTitle.setText(R.string.goods_bottom_shipment);
		btn_fmShipment.setText("我要发货");	
		iv_wlpAdd.setOnClickListener(this);
		btn_fmShipment.setOnClickListener(this);
	}

	@Override
	public void onHeaderClick(View header, int itemPosition, String headerName) {
		
	}

	@Override
	public void onResume() {
		// Returning to the fragment resets paging and asks again for the first page, which
		// replaces the old rows once the reply arrives.
		index = 0;
		initShipment("0");
		super.onResume();
	}

	private void initShipment(String txtstart) {
		GoodsEntity lineFragment = new GoodsEntity(
				token, userId, loginName,
				txtstart, String.valueOf(count));
		// The request body is the GoodsEntity as JSON passed through MyUtil.aes; any exception
		// while building or sending it is only printed.
		String jsonLine = MyUtil.createJsonString(lineFragment);

		try {
			getLine(MyUtil.aes(jsonLine),txtstart);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getLine(String jsonStr,final String txtstart) {
		final AsyncHttpClient clientLine = new AsyncHttpClient();
		clientLine
		.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		clientLine.setSSLSocketFactory(MyUtil.getSocketFactory(getActivity()));

		RequestParams paramsLine = new RequestParams();
		// The whole payload travels in the single form field info, posted to
		// ConfigUtil.ACTION_GOODS_TEMPLETE.
		paramsLine.put("info", jsonStr);
		clientLine.post(ConfigUtil.ACTION_GOODS_TEMPLETE, paramsLine,
					new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					MyUtil.showToastIntentFail(getActivity());
					if (!txtstart.equals("0")) { // 加载更多失败，下次仍取这一页
						// For example, a failed request for offset 40 sets index back to 20, so
						// the next load-more asks for 40 again; a failed first page leaves index
						// and the footer alone.
						index -= count;
						loadingFinished();
					}
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					if (!txtstart.equals("0")) { // 加载更多的回复到了
						loadingFinished();
					}
					// The footer is reset before this check, but the list and toasts need an
					// attached activity, so a reply that arrives after detaching is dropped.
					if (getActivity() == null) return;
					String returnLine = new String(arg2);

					// An empty body is ignored without any toast.
					if (returnLine != null && !"".equals(returnLine)) {
						parseLineList = ParseUtil.parseGoods(returnLine);
						if(parseLineList.getCode().equals("0")){
							list_parseLine=parseLineList.info.infolist;
							// Offset 0 replaces the rows and any other offset appends, so a second
							// page of 20 after a first page of 20 yields 40 rows.
							if (txtstart.equals("0")) {
								list_parseShipment.clear();
							}
							for (int i = 0; i < list_parseLine.size(); i++) {
								list_parseShipment.add(list_parseLine.get(i));
							}
							
							// A new adapter over the whole accumulated list is built and set on
							// each successful page.
							adapterShipment = new ShipmentAdapter(getActivity(), list_parseShipment,"shipment");
							lv_fmShipment.setAdapter(adapterShipment);
							
						}else if (parseLineList.getCode().equals("1")||
								parseLineList.getCode().equals("8")||
								parseLineList.getCode().equals("9")) {
							// Codes 1, 8 and 9 show the server's message, then open LoginActivity
							// and finish the host activity.
							MyUtil.showToastString(getActivity(),parseLineList.getErrorCode());
							startActivity(new Intent(getActivity(),LoginActivity.class));
							getActivity().finish();													
						}else if (parseLineList.getCode().equals("4")) {
							//返回码4时不提示
						}else {
							// Any other code only shows the server's message.
							MyUtil.showToastString(getActivity(),parseLineList.getErrorCode());									
						}
					}			
				}
			});
	}
	//加载结束，隐藏底部加载提示
	private void loadingFinished() 
	{
		// Stops the footer animation only if it is running, hides the footer and clears isLoading
		// so OnLoadingMore can schedule the next page.
		if (loadingAnimation != null && loadingAnimation.isRunning()) {
			loadingAnimation.stop();
		}
		progressBarView.setVisibility(View.INVISIBLE);
		progressBarTextView.setVisibility(View.INVISIBLE);
		isLoading = false;
		adapterShipment.notifyDataSetChanged();
	}

	/**
	 * 显示popWindow
	 * @param parent
	 * @param str 用户身份
	 */
	private void showPopWindow(View parent,String str) {
		// The soft keyboard is hidden only when some view holds focus, since the window token
		// comes from that view.
		if(getActivity().getCurrentFocus()!=null)
		{
			// 隐藏软键盘
			((InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
							getActivity().getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Builds and shows the popup only when none exists; onClick clears popWindow before each
		// call, so every tap on iv_wlpAdd makes a fresh one.
		if (popWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.goods_add, null);
			popWindow = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT ,ViewGroup.LayoutParams.WRAP_CONTENT);
			popWindow.setFocusable(true);
			popWindow.setOutsideTouchable(true);
			// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
			popWindow.setBackgroundDrawable(new BitmapDrawable());
			// Anchored to the top-right of the parent's window, 20 pixels in from the right edge
			// and 150 down from the top.
			popWindow.showAtLocation(parent, Gravity.RIGHT|Gravity.TOP, 20, 150);
			
			LinearLayout ll_addOpinion = (LinearLayout) view
					.findViewById(R.id.ll_addOpinion);
			LinearLayout ll_addPublishRichScan = (LinearLayout) view
					.findViewById(R.id.ll_addPublishRichScan);

			LinearLayout ll_addPublishShipment = (LinearLayout) view
					.findViewById(R.id.ll_addPublishShipment);
			LinearLayout ll_addPublishLine = (LinearLayout) view
					.findViewById(R.id.ll_addPublishLine);
			LinearLayout ll_addService = (LinearLayout) view
					.findViewById(R.id.ll_addService);
			LinearLayout ll_addHelp = (LinearLayout) view
					.findViewById(R.id.ll_addHelp);
			//根据不同身份决定是发布线路还是发布货物
			if (str.equals("driver")) {
				ll_addPublishShipment.setVisibility(View.GONE);
				ll_addPublishLine.setVisibility(View.VISIBLE);
			}else if (str.equals("ownerGoods")) {
				ll_addPublishShipment.setVisibility(View.VISIBLE);
				ll_addPublishLine.setVisibility(View.GONE);

			}
			// Every entry routes to this fragment's onClick, which starts the matching screen and
			// dismisses the popup.
			ll_addOpinion.setOnClickListener(this);
			ll_addPublishRichScan.setOnClickListener(this);
			ll_addPublishShipment.setOnClickListener(this);
			ll_addPublishLine.setOnClickListener(this);
			ll_addService.setOnClickListener(this);
			ll_addHelp.setOnClickListener(this);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		//点击跳向编辑界面
		String goodsId = list_parseShipment.get(position).goodsId;
		intent_line.putExtra("goodsId", goodsId);
		intent_line.setClass(getActivity(), ShipmentActivity.class);
		startActivity(intent_line);

	}
	@Override
	public void onClick(View v) {
		// Taps that MyUtil.isFastClick reports as coming too soon after a previous one are
		// ignored.
		if (!MyUtil.isFastClick())
		{
			switch (v.getId()) {
			case R.id.iv_shipmentAdd:
				// goodsId 0 is the same value the popup's publish-shipment entry sends below.
				intent_line.putExtra("goodsId", "0");
				intent_line.setClass(getActivity(), ShipmentActivity.class);
				startActivity(intent_line);
				break;
			case R.id.iv_wlpAdd:
				String identityString = SharePreferenceUtil.getIdentity(getActivity());
				// popWindow is set to null before showing so showPopWindow always builds a new
				// popup for the identity read just now.
				if (popWindow!=null) {
					popWindow = null;
					showPopWindow(iv_wlpAdd,identityString);
				} else {
					showPopWindow(iv_wlpAdd,identityString);
				}
				break;
			//跳向发布货物
			case R.id.ll_addPublishShipment:
				intent_line.putExtra("goodsId", "0");
				intent_line.setClass(getActivity(), ShipmentActivity.class);
				startActivity(intent_line);
				// Popup entries can only be clicked while popWindow exists, so this dismisses it
				// after the screen is launched.
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				break;
				//跳向发布线路
			case R.id.ll_addPublishLine:
				startActivity(new Intent(getActivity(), AddLineActivity.class));
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				break;
				//跳向扫描去货源
			case R.id.ll_addPublishRichScan:
				startActivity(new Intent(getActivity(),CaptureActivity.class));
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				break;
			case R.id.ll_addOpinion://意见反馈
				startActivity(new Intent(getActivity(),OpinionActivity.class));
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				break;
			case R.id.ll_addHelp:
				Intent intent_helpShipment = new Intent();
				// WLPWebView is started with ConfigUtil.WEBVIEW_TAG_HELP under the
				// ConfigUtil.KEY_WEBVIEW extra.
				intent_helpShipment.putExtra(ConfigUtil.KEY_WEBVIEW, ConfigUtil.WEBVIEW_TAG_HELP);
				intent_helpShipment.setClass(getActivity(), WLPWebView.class);
				startActivity(intent_helpShipment);
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				break;
				//调用客服电话
			case R.id.ll_addService:
				// The popup is dismissed before the call dialog opens.
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				MyUtil.showDialogCall(getActivity(), "callPhone", "400-555-0100", "", "",
						button, "", "");
				break;
			case R.id.btn_fmShipment:
				// Unlike the popup entry, this starts ShipmentActivity with a fresh Intent and no
				// goodsId extra.
				startActivity(new Intent(getActivity(),ShipmentActivity.class));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void OnLoadingMore() {
		// The footer and its animation show on every callback, but only a call made while
		// isLoading is false schedules a request.
		progressBarView.setVisibility(View.VISIBLE);
		progressBarTextView.setVisibility(View.VISIBLE);
		loadingAnimation.start();
		if (!isLoading) {
			isLoading = true;
			// After 1200 ms the offset grows by count before the request, so from index 0 the
			// first load-more sends 20; the Handler posts to the calling thread's looper.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					initShipment(String.valueOf(index += count));
				}
			}, 1200);
		}

	}

}
