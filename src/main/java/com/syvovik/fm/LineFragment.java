/*
 * Loads the user's saved routes from the server and shows them in a list, with a button that
 * switches the list between a browse mode and a delete mode. initLine checks the network and
 * builds a request from stored credentials, and getLine posts it; the response fills
 * list_parseLine, which onItemClick and onDelete later index by row position. A deletion runs from
 * onDelete, which builds the request and a push tag, into deleteLineItem, which on success removes
 * the tag and the entry. A header button opens a popup menu, and its rows, like every other widget
 * here, send clicks into the single onClick switch. Server codes 1, 8 and 9 send the user to the
 * login screen and finish the host activity.
 */
package com.syvovik.fm;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.android.tpush.XGPushManager;
import com.syvovik.activity.AddLineActivity;
import com.syvovik.activity.BaseActivity;
import com.syvovik.activity.CaptureActivity;
import com.syvovik.activity.LineGoodsListActivity;
import com.syvovik.activity.LoginActivity;
import com.syvovik.activity.OpinionActivity;
import com.syvovik.activity.R;
import com.syvovik.activity.ShipmentActivity;
import com.syvovik.activity.WLPWebView;
import com.syvovik.adapter.LineAdapter;
import com.syvovik.entity.GoodsEntity;
import com.syvovik.entity.GoodsInfoEntity;
import com.syvovik.entity.LineEntity;
import com.syvovik.listener.OnSelectListioner;
import com.syvovik.util.ConfigUtil;
import com.syvovik.util.MyUtil;
import com.syvovik.util.ParseUtil;
import com.syvovik.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 加载出所有已添加的线路的fragment
 * 
 */
public class LineFragment extends Fragment implements OnClickListener, OnItemClickListener, OnSelectListioner {

	/**
	 * The three credential fields below are read from shared preferences once in initWidget and
	 * reused unchanged by every list and delete request.
	 */
	private String userId;
	private String loginName;
	private ListView lv_fmLine;
	private String token;
	private LineAdapter adapterLine;
	private LinearLayout rl_lineNo;
	private LinearLayout rl_shipmentNo;
	private BaseActivity activity;
	private String netType;
	/**
	 * Last parsed list response; replaced on each successful load.
	 */
	private GoodsEntity parseLineList;
	/**
	 * Routes from the last successful load. onItemClick and onDelete index into it by row position
	 * and deleteLineItem removes from it, so it has to stay in step with the rows the adapter
	 * shows.
	 */
	private List<GoodsInfoEntity> list_parseLine;
	private RelativeLayout rl_fmLineBrowse;
	/**
	 * Built lazily by showPopWindow; the header add button drops it before each rebuild.
	 */
	private PopupWindow popWindow;
	private ImageView iv_wlpBack;
	private TextView tv_wlpTitle;
	private ImageView iv_wlpAdd;
	private ImageView iv_lineAdd;
	private Button button;
	private RelativeLayout rl_intentNo;
	private LinearLayout ll_loadingLine;
	private ImageView iv_loadingLine;
	private TextView tv_falsh;
	private String identity;
	private Button btn_orderDelete;
	/**
	 * Passed as the info list in every list request; nothing in this class adds to it.
	 */
	private List<String> infolist = new ArrayList<String>();

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout_ attributes are not resolved against
		// the container.
		View view_line = inflater.inflate(R.layout.fm_line, null);
		
		// The identity only picks the delete button's background; any value other than driver or
		// ownerGoods keeps the layout's default.
		identity = SharePreferenceUtil.getIdentity(getActivity());
		
		// Has to run before initLine, which toggles these views and sends the token fields set
		// here.
		initWidget(view_line);
		
		if (identity.equals("driver")) {
			btn_orderDelete.setBackgroundResource(R.drawable.btn_press_bg);
		} else if (identity.equals("ownerGoods")) {
			btn_orderDelete.setBackgroundResource(R.drawable.btn_press_bg_orange);
		}
		initLine();

		return view_line;
	}

	/**
	 * 初始化组件
	 * @param view
	 */
	private void initWidget(View view) {
		
		iv_wlpBack = (ImageView) view.findViewById(R.id.iv_wlpBack);
		tv_wlpTitle = (TextView) view.findViewById(R.id.tv_wlpTitle);
		iv_wlpAdd = (ImageView) view.findViewById(R.id.iv_wlpAdd);
		lv_fmLine = (ListView) view.findViewById(R.id.lv_fmLine);
		btn_orderDelete = (Button) view.findViewById(R.id.btn_orderDelete);
		rl_fmLineBrowse = (RelativeLayout) view.findViewById(R.id.rl_fmLineBrowse);
		rl_lineNo = (LinearLayout) view.findViewById(R.id.rl_lineNo);
		rl_shipmentNo = (LinearLayout) view.findViewById(R.id.rl_shipmentNo);
		
		iv_lineAdd = (ImageView) view.findViewById(R.id.iv_lineAdd);
		ll_loadingLine = (LinearLayout) view.findViewById(R.id.ll_loadingLine);
		rl_intentNo = (RelativeLayout) view.findViewById(R.id.rl_intentNo);
		iv_loadingLine = (ImageView) view.findViewById(R.id.iv_loadingLine);
		tv_falsh = (TextView) view.findViewById(R.id.tv_falsh);
		
		token = SharePreferenceUtil.getSharedUserInfo(getActivity()).getToken();
		loginName = SharePreferenceUtil.getSharedUserInfo(getActivity()).getLoginName();
		userId = SharePreferenceUtil.getSharedUserInfo(getActivity()).getUserId();
		
		// 旋转动画
		MyUtil.loadAnimation(iv_loadingLine);
		
		iv_wlpBack.setVisibility(View.GONE);
		iv_wlpAdd.setVisibility(View.VISIBLE);
		tv_wlpTitle.setText(R.string.line_title);
		btn_orderDelete.setText(R.string.line_delete);
		
		iv_wlpAdd.setOnClickListener(this);
		btn_orderDelete.setOnClickListener(this);
		lv_fmLine.setOnItemClickListener(this);
		iv_lineAdd.setOnClickListener(this);
		rl_intentNo.setOnClickListener(this);
		tv_falsh.setOnClickListener(this);
	}

	/**
	 * 初始化发布的线路
	 */
	private void initLine() {
		// The cast requires the host to be a BaseActivity; any other host throws
		// ClassCastException.
		activity = (BaseActivity) getActivity();
		netType = activity.getCurrentNetworkType();
		// No-network branch: only the rl_intentNo view is shown, and tapping it opens wireless
		// settings.
		if (netType.equals("无")) {
			rl_intentNo.setVisibility(View.VISIBLE);
			rl_lineNo.setVisibility(View.GONE);
			rl_shipmentNo.setVisibility(View.GONE);
			ll_loadingLine.setVisibility(View.GONE);
			rl_fmLineBrowse.setVisibility(View.GONE);
		}else {
			// Only the loading indicator is shown until getLine's callback decides which area
			// replaces it.
			rl_intentNo.setVisibility(View.GONE);
			rl_lineNo.setVisibility(View.GONE);
			rl_shipmentNo.setVisibility(View.GONE);
			ll_loadingLine.setVisibility(View.VISIBLE);
			rl_fmLineBrowse.setVisibility(View.GONE);
			
			GoodsEntity lineFragment = new GoodsEntity(token, userId, loginName,
					infolist);
			
			String jsonLine = MyUtil.createJsonString(lineFragment);
			// If building the request throws, the trace is printed and no request is sent.
			try {
				getLine(MyUtil.aes(jsonLine));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 重新回到前台时，刷新线路
	 */
	@Override
	public void onResume() {
		// onCreateView also calls initLine, so the first display sends two list requests and each
		// later resume sends one.
		initLine();
		super.onResume();
	}

	/**
	 * 加载出所有线路
	 */
	private void getLine(final String jsonStr) {
		AsyncHttpClient clientLine = new AsyncHttpClient();
		clientLine.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		clientLine.setSSLSocketFactory(MyUtil.getSocketFactory(getActivity()));
		RequestParams paramsLine = new RequestParams();
		// The request carries a single form field, info, holding the result of MyUtil.aes on the
		// JSON.
		paramsLine.put("info", jsonStr);
		clientLine.post(ConfigUtil.ACTION_LINE, paramsLine,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The response can arrive after the fragment is detached; getActivity is
						// then null, and returning here keeps the callback from touching views or
						// starting activities without a host.
						if (getActivity() == null) return;
						
						// The spinner is hidden before the body is checked, so an empty body ends
						// with the loading view hidden and no other area shown.
						ll_loadingLine.setVisibility(View.GONE);
						
						String returnLine = new String(responseBody);
						if (returnLine == null || "".equals(returnLine)) {
							
						} else {
							
							// The list area is shown first; the code-4 branch below hides it
							// again.
							rl_lineNo.setVisibility(View.GONE);
							rl_shipmentNo.setVisibility(View.GONE);
							rl_fmLineBrowse.setVisibility(View.VISIBLE);
							
							parseLineList = ParseUtil.parseGoods(returnLine);
							// 0 表示信息返回成功
							if (parseLineList.getCode().equals("0")) {
								list_parseLine = parseLineList.info.infolist;
								
								// Each successful load installs a new browse-mode adapter over the
								// freshly parsed list.
								adapterLine = new LineAdapter(getActivity(),
										list_parseLine, "browse", "driver");
								lv_fmLine.setAdapter(adapterLine);
							} else if (parseLineList.getCode().equals("1") || parseLineList.getCode().equals("8") || parseLineList.getCode().equals("9")) {
								MyUtil.showToastString(getActivity(), parseLineList.getErrorCode());
								startActivity(new Intent(getActivity(), LoginActivity.class));
								getActivity().finish();
							} else if (parseLineList.getCode().equals("4")) {
								// 没有发布的线路
								rl_lineNo.setVisibility(View.VISIBLE);
								rl_shipmentNo.setVisibility(View.GONE);
								ll_loadingLine.setVisibility(View.GONE);
								rl_fmLineBrowse.setVisibility(View.GONE);
							}else {
								// 错误码提示
								MyUtil.showToastString(getActivity(), parseLineList.getErrorCode());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// The failure path only hides the spinner and shows MyUtil's
						// network-failure toast; areas hidden by initLine stay hidden.
						ll_loadingLine.setVisibility(View.GONE);
						MyUtil.showToastIntentFail(getActivity());
					}
				});
	}

	/**
	 * 弹出层
	 * 
	 * @param parent
	 * @param identity
	 */
	private void showPopWindow(View parent, String identity) {
		
		// getCurrentFocus is null when no view has focus, and its window token is needed to hide
		// the keyboard, so the call is skipped then.
		if (getActivity().getCurrentFocus() != null) {
			// 隐藏输入法
			((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Builds and shows a popup only when none exists; with a non-null popWindow the call does
		// nothing.
		if (popWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// 参数为1.布局 2.弹出层宽度 3.弹出层高度
			View view = inflater.inflate(R.layout.goods_add, null);
			popWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// Focusable plus the background drawable below let the popup take the back key and
			// outside touches.
			popWindow.setFocusable(true);
			// 设置允许在外点击消失
			popWindow.setOutsideTouchable(true);
			// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
			popWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置菜单显示的位置
			popWindow.showAtLocation(parent, Gravity.RIGHT | Gravity.TOP, 20, 150);
			
			LinearLayout ll_addOpinion = (LinearLayout) view.findViewById(R.id.ll_addOpinion);
			LinearLayout ll_addPublishRichScan = (LinearLayout) view.findViewById(R.id.ll_addPublishRichScan);
			LinearLayout ll_addPublishShipment = (LinearLayout) view.findViewById(R.id.ll_addPublishShipment);
			LinearLayout ll_addPublishLine = (LinearLayout) view.findViewById(R.id.ll_addPublishLine);
			LinearLayout ll_addService = (LinearLayout) view.findViewById(R.id.ll_addService);
			LinearLayout ll_addHelp = (LinearLayout) view.findViewById(R.id.ll_addHelp);
			
			// The identity passed in decides which publish row shows; any other value keeps both
			// rows as the layout sets them.
			if (identity.equals("driver")) {
				ll_addPublishShipment.setVisibility(View.GONE);
				ll_addPublishLine.setVisibility(View.VISIBLE);
			} else if (identity.equals("ownerGoods")) {
				ll_addPublishShipment.setVisibility(View.VISIBLE);
				ll_addPublishLine.setVisibility(View.GONE);
			}
			
			
			
			// Every row routes to onClick, where each of these cases dismisses popWindow; they can
			// use it without a null check because the rows exist only inside this popup.
			ll_addOpinion.setOnClickListener(LineFragment.this);
			ll_addPublishRichScan.setOnClickListener(LineFragment.this);
			ll_addPublishShipment.setOnClickListener(LineFragment.this);
			ll_addPublishLine.setOnClickListener(LineFragment.this);
			ll_addService.setOnClickListener(LineFragment.this);
			ll_addHelp.setOnClickListener(LineFragment.this);
		}
	}

	/*
	 * 线路列表点击事件，点击之后跳转到货源
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// 起始-结束地点
		String startCity = list_parseLine.get(position).startCity;
		// position is used directly on list_parseLine, which holds only while the adapter shows
		// that same list in the same order.
		String startArea = list_parseLine.get(position).startArea;
		String endCity = list_parseLine.get(position).endCity;
		String endArea = list_parseLine.get(position).endArea;
		
		// LineGoodsListActivity receives the four place fields and the route id of the tapped row.
		Intent intent_line = new Intent();
		intent_line.putExtra("startCity", startCity);
		intent_line.putExtra("startArea", startArea);
		intent_line.putExtra("endCity", endCity);
		intent_line.putExtra("endArea", endArea);
		intent_line.putExtra("habitlineId", list_parseLine.get(position).habitlineId);
		intent_line.setClass(getActivity(), LineGoodsListActivity.class);
		startActivity(intent_line);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// 防连点
		if (!MyUtil.isFastClick()) {
			switch (v.getId()) {
			case R.id.iv_lineAdd:
				// 发布线路
				startActivity(new Intent(getActivity(), AddLineActivity.class));
				break;
	
			case R.id.btn_orderDelete:
				// The toggle compares the shown text with literals, so it works only while
				// R.string.line_delete and R.string.line_save resolve to exactly these texts;
				// otherwise neither branch runs.
				if (btn_orderDelete.getText().toString().equals("删除线路")) {
					btn_orderDelete.setText(R.string.line_save);
					// Delete mode rebinds the same list and registers this fragment as the
					// OnSelectListioner, whose onDelete starts the server deletion for a row.
					adapterLine = new LineAdapter(getActivity(), list_parseLine, "delete", "driver");
					lv_fmLine.setAdapter(adapterLine);
					adapterLine.setSelectListioner(LineFragment.this);
				} else if (btn_orderDelete.getText().toString().equals("保存线路")) {
					btn_orderDelete.setText(R.string.line_delete);
					// Back to browse mode over the same list, listener kept.
					adapterLine = new LineAdapter(getActivity(), list_parseLine, "browse", "driver");
					lv_fmLine.setAdapter(adapterLine);
					adapterLine.setSelectListioner(LineFragment.this);
				}
			break;
	
			case R.id.ll_addPublishShipment:
				// 跳转到发布货源
				Intent intent_line = new Intent();
				intent_line.putExtra("templeteId", "");
				intent_line.setClass(getActivity(), ShipmentActivity.class);
				startActivity(intent_line);
				// Each popup case closes the popup after starting its target.
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
			break;
	
			case R.id.ll_addPublishLine:
				// 跳转到发布线路
				startActivity(new Intent(getActivity(), AddLineActivity.class));
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
			break;
	
			case R.id.ll_addPublishRichScan:
				// 跳转到二维码扫描
				startActivity(new Intent(getActivity(), CaptureActivity.class));
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
			break;
	
			case R.id.ll_addService:
				// 拨打客服电话
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				MyUtil.showDialogCall(getActivity(), "callPhone", "400-555-0100",
						"", "", button, "", "");
			break;
	
			case R.id.ll_addHelp:
				// 帮助
				Intent intent_helpLine = new Intent();
				// The web view is told which page to load through ConfigUtil's help tag.
				intent_helpLine.putExtra(ConfigUtil.KEY_WEBVIEW, ConfigUtil.WEBVIEW_TAG_HELP);
				intent_helpLine.setClass(getActivity(), WLPWebView.class);
				startActivity(intent_helpLine);
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
			break;
	
			case R.id.ll_addOpinion:
				// 跳转到意见反馈
				startActivity(new Intent(getActivity(), OpinionActivity.class));
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
			break;
	
			case R.id.iv_wlpAdd:
				// 弹出popwindow,同时判断身份
				String identityString = SharePreferenceUtil.getIdentity(getActivity());
				// Both branches show the popup; nulling the old one first makes showPopWindow
				// build a new window on each tap, with the identity read just now.
				if (popWindow != null) {
					popWindow = null;
					showPopWindow(iv_wlpAdd, identityString);
				} else {
					showPopWindow(iv_wlpAdd, identityString);
				}
			break;
	
			case R.id.rl_intentNo:
				// 跳转网络设置界面
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			break;
	
			case R.id.tv_falsh:
				// Retry from the no-network view reruns the network check and request.
				initLine();
			break;
	
			default:
				break;
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.syvovik.listener.OnSelectListioner#isCandelete(int)
	 */
	@Override
	public boolean isCandelete(int position) {
		// Returns false for every position.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.syvovik.listener.OnSelectListioner#onBack()
	 */
	@Override
	public void onBack() {
		
	}

	/* (non-Javadoc)
	 * @see com.syvovik.listener.OnSelectListioner#onDelete(int)
	 */
	@Override
	public void onDelete(final int position) {
		
		// 获取需要删除的线路id
		String habitline_idStr = null;
		// A missing list or an out-of-range position throws here; the exception is swallowed and
		// the id stays null.
		try {
			habitline_idStr = list_parseLine.get(position).habitlineId;
		} catch (Exception e) {
		}
		// A null or empty id sends nothing.
		if (habitline_idStr == null || "".equals(habitline_idStr)) {
			
		} else {
			// 删除个人线路
			LineEntity deleteLine = new LineEntity(token, loginName, userId, habitline_idStr, "");
			
			// The LineEntity above takes loginName before userId, the reverse of GoodsEntity's
			// order in initLine; keep each constructor's own order when editing.
			String jsonDelete = MyUtil.createJsonString(deleteLine);
			
			// When the city field is "0", the area name stands in for it in the tag.
			String tagStart = "";
			if (list_parseLine.get(position).startCity.equals("0")) {
				tagStart = list_parseLine.get(position).startArea;
			} else {
				tagStart = list_parseLine.get(position).startCity;
			}
			
			String tagEnd = "";
			if (list_parseLine.get(position).endCity.equals("0")) {
				tagEnd = list_parseLine.get(position).endArea;
			} else {
				tagEnd = list_parseLine.get(position).endCity;
			}
			
			try {
				// The tag is "s" + start + ",e" + end; for example startCity "0", startArea "X"
				// and endCity "Y" give "sX,eY".
				deleteLineItem(MyUtil.aes(jsonDelete), position, "s"+tagStart+",e"+tagEnd);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除线路
	 * @param deleteJson
	 * @param position
	 * @param tag 删除成功后去掉的推送标签
	 */
	private void deleteLineItem(final String deleteJson, final int position, final String tag) {
		// The entry object is captured before the request, so success removes that exact entry
		// even if positions shift while the request is pending.
		final GoodsInfoEntity line = list_parseLine.get(position);
		AsyncHttpClient clientDeleteLine = new AsyncHttpClient();
		clientDeleteLine.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		clientDeleteLine.setSSLSocketFactory(MyUtil.getSocketFactory(getActivity()));
		RequestParams paramsDeleteLine = new RequestParams();
		paramsDeleteLine.put("info", deleteJson);
		clientDeleteLine.post(ConfigUtil.ACTION_DELETE_LINE, paramsDeleteLine,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Same detached-fragment guard as in getLine.
						if (getActivity() == null) return;
						String returnDeletLine = new String(responseBody);
						if (returnDeletLine == null || "".equals(returnDeletLine)) {
							
						} else {
							GoodsEntity parseDeleteLine = ParseUtil.parseGoods(returnDeletLine);
							if (parseDeleteLine.getCode().equals("0")) {
								// On success the matching push tag is dropped through
								// XGPushManager before the entry leaves the list.
								XGPushManager.deleteTag(getActivity(), tag);
								// 删除ID
								try {
									// Removal is by object, not by index; any exception is
									// ignored.
									list_parseLine.remove(line);
								} catch (Exception e) {
								}
								// Deleting the last route swaps the list area for the empty view.
								if (list_parseLine.size() == 0) {
									rl_lineNo.setVisibility(View.VISIBLE);
									rl_shipmentNo.setVisibility(View.GONE);
									rl_fmLineBrowse.setVisibility(View.GONE);
								}
								// Re-attaching the current adapter, which is the delete-mode one
								// after a toggle, makes the ListView rebuild its rows from it.
								lv_fmLine.setAdapter(adapterLine);
							} else if (parseDeleteLine.getCode().equals("1") || parseDeleteLine.getCode().equals("8") || parseDeleteLine.getCode().equals("9")) {
								// 跳转到登录界面
								startActivity(new Intent(getActivity(), LoginActivity.class));
								MyUtil.showToastString(getActivity(), parseDeleteLine.getErrorCode());
								getActivity().finish();
							} else {
								// 错误码提示
								MyUtil.showToastString(getActivity(), parseDeleteLine.getErrorCode());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On failure only a toast shows; the route stays in list_parseLine.
						MyUtil.showToastIntentFail(getActivity());
					}
				});
	}
}
