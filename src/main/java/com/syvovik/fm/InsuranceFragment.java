/*
 * Shows a paged list of insurance entries and opens a detail screen for the tapped row. Each
 * request builds a GoodsEntity from the stored token, userId and loginName plus a start offset and
 * a page size of 20. That entity is serialised, passed through MyUtil.aes and posted as the info
 * form field. A reply for offset "0" replaces the list, and any other reply appends to it. The
 * index field follows the offset, and isLoading keeps load-more requests from overlapping. The
 * host MainActivity gets a Handler so it can recolour the title bar and button.
 */
package com.syvovik.fm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.syvovik.activity.InsuranceActivity;
import com.syvovik.activity.InsuranceDetailActivity;
import com.syvovik.activity.LoginActivity;
import com.syvovik.activity.MainActivity;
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

/**
 * 投保信息列表
 */
public class InsuranceFragment extends Fragment implements AdapterWrapper.OnHeaderClickListener,
		AdapterView.OnItemClickListener, StickyListHeadersListView.OnLoadingMoreLinstener, View.OnClickListener {

	private ImageView iv_wlpBack, iv_wlpAdd;
	private AnimationDrawable loadingAnimation;
	private TextView tv_wlpTitle, progressBarTextView;
	private View progressBarView;
	/**
	 * True from the moment a load-more is scheduled until loadingFinished runs; first-page loads
	 * never set it.
	 */
	private boolean isLoading = false;
	StickyListHeadersListView lv_fmShipment;
	ShipmentAdapter adapterShipment;
	private LayoutInflater inflater;
	private RelativeLayout moredata,rl_wlpTitle;
	/**
	 * Accumulated rows shown by the adapter; onItemClick indexes into it by list position.
	 */
	private List<GoodsInfoEntity> list_parseShipment = new ArrayList<GoodsInfoEntity>();
	private List<GoodsInfoEntity> list_parseLine;
	private Button btn_fmShipment;
	/**
	 * One Intent is reused by onItemClick and the publish clicks, so extras put by one click
	 * (orderNo, goodsId) stay on it for later launches.
	 */
	private Intent intent_line = new Intent();
	private GoodsEntity parseLineList;
	private String token,userId,loginName,identity;
	private MainActivity activityFragment;
	private PopupWindow popWindow;
	private Button button;
	/**
	 * Page size sent with every request.
	 */
	private int count = 20;
	/**
	 * Offset of the most recently requested page, stepping 0, 20, 40 as the user scrolls; a failed
	 * load-more subtracts 20 again.
	 */
	private int index;

	/**
	 * Reads identity before initWidget and loads the first page. It then tints the bar and button:
	 * driver gets title_bg and green, ownerGoods gets orange, and any other value keeps the
	 * layout's colours. identity must be non-null because equals is called on it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view_line = inflater.inflate(R.layout.fm_shipment, null);
		identity = SharePreferenceUtil.getIdentity(getActivity());
		initWidget(view_line);
		initShipment("0");
		if(identity.equals("driver")){
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.title_bg));
			btn_fmShipment.setTextColor(getResources().getColor(
					R.color.bottom_bar_green_text));
		} else if(identity.equals("ownerGoods")){
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.car_user_orange));
			btn_fmShipment.setTextColor(getResources().getColor(
					R.color.car_user_orange));
		}
		return view_line;
	}
	/**
	 * The cast requires the host to be a MainActivity; the handler passed to it lets that activity
	 * post colour messages (what 1 or 2) to this fragment.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activityFragment = (MainActivity) activity;
		activityFragment.setHandler(handlerFargment);
	}
	/**
	 * Resets paging and reloads from offset 0 each time the fragment resumes, so the list is
	 * rebuilt rather than appended to.
	 */
	@Override
	public void onResume() {
		index = 0;
		initShipment("0");
		super.onResume();
	}
	/**
	 * Adds the separately inflated load-more footer to the list and sets adapterShipment, which is
	 * still null at this point and is first created in onSuccess. Also copies token, loginName and
	 * userId from shared preferences, which initShipment needs before any request.
	 */
	private void initWidget(View view) {
		iv_wlpBack = (ImageView) view.findViewById(R.id.iv_wlpBack);
		tv_wlpTitle = (TextView) view.findViewById(R.id.tv_wlpTitle);
		iv_wlpAdd = (ImageView) view.findViewById(R.id.iv_wlpAdd);
		inflater = LayoutInflater.from(getActivity());
		moredata = (RelativeLayout) inflater.inflate(R.layout.moredata, null);
		lv_fmShipment = (StickyListHeadersListView) view
				.findViewById(R.id.lv_fmShipment);
		btn_fmShipment = (Button) view.findViewById(R.id.btn_fmShipment);
		progressBarView = moredata.findViewById(R.id.loadmore_foot_progressbar);
		progressBarTextView = (TextView) moredata.findViewById(R.id.loadmore_foot_text);
		// The footer progress view's background must be an AnimationDrawable, or this cast throws.
		loadingAnimation = (AnimationDrawable) progressBarView.getBackground();
		lv_fmShipment.addFooterView(moredata);
		lv_fmShipment.setAdapter(adapterShipment);
		lv_fmShipment.setOnItemClickListener(this);
		lv_fmShipment.setLoadingMoreListener(this);
		rl_wlpTitle = (RelativeLayout) view.findViewById(R.id.rl_wlpTitle);
		
		token = SharePreferenceUtil
				.getSharedUserInfo(getActivity())
				.getToken();
		loginName = SharePreferenceUtil.getSharedUserInfo(
				getActivity()).getLoginName();
		userId = SharePreferenceUtil
				.getSharedUserInfo(getActivity())
				.getUserId();
		
		iv_wlpBack.setVisibility(View.GONE);
		iv_wlpAdd.setVisibility(View.VISIBLE);
		tv_wlpTitle.setText(R.string.goods_bottom_insurance);
		btn_fmShipment.setText("我要投保");
		iv_wlpAdd.setOnClickListener(this);
		btn_fmShipment.setOnClickListener(this);
	}

	/**
	 * Builds the request for the page that starts at the given offset; for example, index "20"
	 * with count 20 sends offset "20" and size "20". Any exception while encoding is printed, and
	 * then no request is sent.
	 */
	private void initShipment(String index) {
		GoodsEntity lineFragment = new GoodsEntity(token,userId,loginName,index,String.valueOf(count));
		String jsonLine = MyUtil.createJsonString(lineFragment);
		try {
			getLine(MyUtil.aes(jsonLine),index);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The captured index string tells both callbacks whether this was a first-page load ("0") or a
	 * load-more, which controls the footer reset, the rollback and whether rows are replaced.
	 */
	private void getLine(final String jsonStr, final String index) {

		AsyncHttpClient clientLine = new AsyncHttpClient();
		clientLine.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		clientLine.setSSLSocketFactory(MyUtil.getSocketFactory(getActivity()));
		RequestParams paramsLine = new RequestParams();
		paramsLine.put("info", jsonStr);
		clientLine.post(ConfigUtil.ACTION_INSURANCE_LIST, paramsLine,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						MyUtil.showToastIntentFail(getActivity());
						// If scrolling had advanced index to 40, a failure here sets it back to
						// 20, so the next scroll asks for 40 again. A failed first-page load
						// leaves index and the footer untouched.
						if (!index.equals("0")) { // 加载更多失败，下次仍取这一页
							InsuranceFragment.this.index -= count;
							loadingFinished();
						}
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// The footer is reset before the activity check, so the spinner stops even
						// after the fragment has been detached.
						if (!index.equals("0")) { // 加载更多的回复到了
							loadingFinished();
						}
						if (getActivity() == null) return;
						// The body is decoded with the platform default charset; an empty body
						// skips parsing and changes nothing.
						String returnLine = new String(arg2);
						if (returnLine != null && !"".equals(returnLine)) {
							parseLineList = ParseUtil
									.parseGoods(returnLine);
							// Code "0" means success; getCode is called without a null check, so
							// the parsed reply must carry a code.
							if (parseLineList.getCode().equals("0")) {
								list_parseLine = parseLineList.info.infolist;
								// Offset "0" means a fresh load, so earlier rows are dropped;
								// otherwise the new rows go after the existing ones.
								if (index.equals("0")) {
									list_parseShipment.clear();
								}
								for (int i = 0; i < list_parseLine.size(); i++) {
									list_parseShipment.add(list_parseLine.get(i));
								}
								// Every success builds a new adapter over the whole accumulated
								// list, which also replaces the null adapter set in initWidget.
								adapterShipment = new ShipmentAdapter(
										getActivity(), list_parseShipment, "insurance");
								lv_fmShipment.setAdapter(adapterShipment);

							} else if (parseLineList.getCode().equals("1")||parseLineList.getCode().equals("8")||parseLineList.getCode().equals("9")){
								MyUtil.showToastString(getActivity(),
										parseLineList.getErrorCode());
								startActivity(new Intent(getActivity(),LoginActivity.class));
								getActivity().finish();
							} else if (parseLineList.getCode().equals("4")){
								
							}else {
								MyUtil.showToastString(getActivity(),
										parseLineList.getErrorCode());
							}
						}

					}


				});

	}
	
	/**
	 * Hides the footer spinner and text and clears isLoading so OnLoadingMore can schedule again.
	 * It also refreshes whichever adapter is current.
	 */
	private void loadingFinished() {

		if (loadingAnimation != null && loadingAnimation.isRunning()) {
			loadingAnimation.stop();
		}
		progressBarView.setVisibility(View.INVISIBLE);
		progressBarTextView.setVisibility(View.INVISIBLE);
		isLoading = false;
		adapterShipment.notifyDataSetChanged();
	}
	
	/**
	 * Builds and shows the add menu only while popWindow is null. The iv_wlpAdd click clears it
	 * first, so each tap rebuilds the menu with the identity read at that moment.
	 */
	private void showPopWindow(View parent, String identity) {
		//如果软键盘处于打开状态，就隐藏
		if (getActivity().getCurrentFocus() != null) {
			((InputMethodManager) getActivity().getSystemService(
					Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					getActivity().getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (popWindow == null) {
			// layoutInflater:use for loading layout document.
			LayoutInflater layoutInflater = (LayoutInflater) getActivity()
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.goods_add, null);
			// Create a PopupWindow with View.
			popWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// In order to close PopupWindow.
			// Otherwise,you must click on a button on PopupWindow,or click menu
			// key to close it.
			popWindow.setFocusable(true);
			popWindow.setOutsideTouchable(true);
			// A background drawable is set so that touches outside the window dismiss it.
			popWindow.setBackgroundDrawable(new BitmapDrawable());
			// Show popWindow, The first Int :from right side;second Int:from
			// top.
			popWindow.showAtLocation(parent, Gravity.RIGHT | Gravity.TOP, 20,
					150);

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
			// Drivers see publish-line and ownerGoods see publish-shipment; for any other identity
			// both rows keep their layout visibility.
			if (identity.equals("driver")) {
				ll_addPublishShipment.setVisibility(View.GONE);
				ll_addPublishLine.setVisibility(View.VISIBLE);
			} else if (identity.equals("ownerGoods")) {
				ll_addPublishShipment.setVisibility(View.VISIBLE);
				ll_addPublishLine.setVisibility(View.GONE);
			}
			ll_addOpinion.setOnClickListener(this);
			ll_addPublishRichScan.setOnClickListener(this);
			ll_addPublishShipment.setOnClickListener(this);
			ll_addPublishLine.setOnClickListener(this);
			ll_addService.setOnClickListener(this);
			ll_addHelp.setOnClickListener(this);
		}
	}
	
	@Override
	public void onHeaderClick(View header, int itemPosition, String headerName) {

	}

	/**
	 * position maps straight onto list_parseShipment, since no header view is added to this list;
	 * the order number goes into the shared intent_line.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		String orderNo = list_parseShipment.get(position).getOrderNo();
		intent_line.putExtra("orderNo", orderNo);
		intent_line.setClass(getActivity(),
				InsuranceDetailActivity.class);
		startActivity(intent_line);

	}

	@Override
	public void onClick(View view) {
		if (!MyUtil.isFastClick()) { // 防止抖动

			switch (view.getId()) {
			case R.id.iv_shipmentAdd:
				intent_line.putExtra("goodsId", "0");
				intent_line.setClass(getActivity(), ShipmentActivity.class);
				startActivity(intent_line);
				break;
			case R.id.btn_fmShipment:
				startActivity(new Intent(getActivity(),InsuranceActivity.class));
				break;
			case R.id.ll_addPublishShipment:
				intent_line.putExtra("goodsId", "0");
				intent_line.setClass(getActivity(), ShipmentActivity.class);
				startActivity(intent_line);
				// These menu rows exist only after showPopWindow has built the window, so
				// popWindow is set when their clicks arrive.
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				break;
			case R.id.ll_addPublishLine:
				startActivity(new Intent(getActivity(),
						AddLineActivity.class));
				
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				break;
			case R.id.ll_addPublishRichScan:
				startActivity(new Intent(getActivity(), CaptureActivity.class));
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				break;
			case R.id.ll_addService:
				// Dismisses the menu before the call dialog opens on top.
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}

				MyUtil.showDialogCall(getActivity(), "callPhone",
						"400-000-0000", "", "", button, "",
						"");
				break;
			case R.id.ll_addHelp:
				Intent intent_helpShipment = new Intent();
				intent_helpShipment.putExtra(ConfigUtil.KEY_WEBVIEW, ConfigUtil.WEBVIEW_TAG_HELP);
				intent_helpShipment.setClass(getActivity(), WLPWebView.class);
				startActivity(intent_helpShipment);
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				break;
			case R.id.ll_addOpinion:
				startActivity(new Intent(getActivity(),
						OpinionActivity.class));
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				break;
			// Both branches call showPopWindow with popWindow null, so the menu is rebuilt on
			// every tap.
			case R.id.iv_wlpAdd:
				String identityString = SharePreferenceUtil
						.getIdentity(getActivity());
				if (popWindow != null) {
					popWindow = null;
					showPopWindow(iv_wlpAdd, identityString);
				} else {
					showPopWindow(iv_wlpAdd, identityString);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Shows the footer and starts the animation on every call, but schedules a request only when
	 * none is pending. After 1200 ms the offset advances by count (0 to 20) and that page is
	 * requested. isLoading stays true until loadingFinished runs from the reply.
	 */
	@Override
	public void OnLoadingMore() {
		progressBarView.setVisibility(View.VISIBLE);
		progressBarTextView.setVisibility(View.VISIBLE);
		loadingAnimation.start();
		if (!isLoading) {
			isLoading = true;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					
					index = index + count;
					initShipment(String.valueOf(index));

				}
			}, 1200);
		}
	}
	// 根据身份切换标题栏和按钮颜色
	private Handler handlerFargment = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// what 1 applies the driver colours and 2 the ownerGoods colours, the same pairs
			// onCreateView uses; other values are ignored. getActivity must be non-null when a
			// message arrives.
			switch (msg.what) {
			case 1:
				rl_wlpTitle.setBackgroundColor(getActivity()
						.getResources().getColor(R.color.title_bg));
				btn_fmShipment.setTextColor(getActivity()
						.getResources().getColor(R.color.bottom_bar_green_text));
				break;
			case 2:
				rl_wlpTitle.setBackgroundColor(getActivity()
						.getResources().getColor(R.color.car_user_orange));
				btn_fmShipment.setTextColor(getActivity()
						.getResources().getColor(R.color.car_user_orange));
				break;
			default:
				break;
			}
		}

	};

	
}
