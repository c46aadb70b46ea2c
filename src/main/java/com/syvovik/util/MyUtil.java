/*
 * Static helpers that the app's screens share: toasts, hex AES encryption of JSON payloads, a 500
 * ms double-tap guard, call and certification dialogs, lookup maps, a plate-number keypad, a price
 * input filter and sign-out. The grab path runs from showDialogCall to createOrder, which encrypts
 * the order JSON and posts it; on reply code "0" it greys out the button and then callPhone dials.
 * initProvince drives a province, city and district picker inside one GridView, swapping the
 * adapter and the back button's target at each level. It reports the finished pick through the
 * static flagS and flagE, which stay true until callers reset them.
 */
package com.syvovik.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.loopj.android.http.RequestParams;
import com.syvovik.activity.LoginActivity;
import com.syvovik.activity.R;
import com.syvovik.activity.WLPWebView;
import com.syvovik.adapter.GrideViewAdapter;
import com.syvovik.adapter.WalletAdapter;
import com.syvovik.entity.GoodsEntity;
import com.syvovik.entity.LoginEntity;
import com.syvovik.entity.Province;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 公共工具类：提示、加密、防重复点击、拨打电话/抢单对话框、省市区选择、各种编码表等
 */
public class MyUtil {

	/**
	 * initProvince 选完地点、自己收起面板后置为 true（type "start" 置 flagS，"end" 置 flagE），
	 * 调用方据此在下次点击时重新展开面板
	 */
	public static boolean flagS, flagE;

	// 上次有效点击的时间
	private static long lastClickTime;

	// 车牌：省份简称、字母（不含I、O）、数字
	private static final String[] carProvince = { "京", "津", "沪", "渝", "冀",
			"豫", "云", "辽", "黑", "湘", "皖", "鲁", "新", "苏", "浙", "赣", "鄂", "桂",
			"甘", "晋", "蒙", "陕", "吉", "闽", "贵", "粤", "青", "藏", "川", "宁", "琼" };
	/**
	 * From the second plate position on, adapterCarNumber offers these letters.
	 */
	private static final String[] carLetter = { "A", "B", "C", "D", "E", "F",
			"G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z" };
	/**
	 * Digits join the keys only once the plate already has two or more characters.
	 */
	private static final String[] carDigit = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9" };

	/**
	 * 显示提示信息（fragment 已分离时 context 为 null，不显示）
	 */
	public static void showToastString(Context context, String str) {
		if (context != null) {
			Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 请求失败，请检查您的网络~
	 */
	public static void showToastIntentFail(Context context) {
		showToastString(context, "请求失败，请检查您的网络~");
	}

	/**
	 * AES加密（AES/ECB/PKCS5Padding，密钥 ConfigUtil.KEY_PASSWORD_AES），返回小写十六进制字符串
	 */
	public static String aes(String content) throws Exception {
		// The key bytes are the UTF-8 bytes of the configured password, so that byte length must
		// be 16, 24 or 32 for AES, or init throws.
		SecretKeySpec key = new SecretKeySpec(
				ConfigUtil.KEY_PASSWORD_AES.getBytes("UTF-8"), "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// PKCS5 padding rounds the output up to whole 16-byte blocks, so a 20-byte input gives 32
		// bytes, which is 64 hex characters.
		byte[] result = cipher.doFinal(content.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < result.length; i++) {
			// Masking with 0xFF maps a signed byte to 0..255, so -1 becomes "ff" and not
			// "ffffffff". A one-digit result such as "a" gets a leading zero, which keeps two
			// characters per byte.
			String str = Integer.toHexString(result[i] & 0xFF);
			if (str.length() == 1) {
				hex.append('0');
			}
			hex.append(str);
		}
		return hex.toString();
	}

	/**
	 * 实体转json字符串
	 */
	public static String createJsonString(Object object) {
		return new Gson().toJson(object);
	}

	/**
	 * 防止重复点击：距上次有效点击不到500毫秒返回 true
	 */
	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		// Only accepted taps move lastClickTime. For example, taps at 1000 and 1300 ms: the second
		// is rejected, so a tap at 1550 ms still passes. The timestamp is one static value shared
		// by every caller.
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 使用ssl通道（信任所有证书，不会返回 null）
	 */
	public static SSLSocketFactory getSocketFactory(Context context) {
		return MySSLSocketFactory.getFixedSocketFactory();
	}

	/**
	 * 判断字符串不为空：不为 null 且不为 "" 时返回 true
	 */
	public static boolean stringNotEmpty(String str) {
		// Only null and the zero-length string count as empty; a string of spaces returns true.
		return str != null && !"".equals(str);
	}

	/**
	 * 拨打电话对话框（已认证用户）。flag 为 "yes" 时先抢货（createorder），抢货成功后把 btn
	 * 置为已抢并拨打电话；其它 flag 直接拨打电话。btn 可为 null。goodsUserId（货主，服务器按
	 * goodsId 即可找到）与 btnText（btn 上的文字"抢"，无按钮时为""）只是调用方带来的信息，不需要用到。
	 */
	public static void showDialogCall(final Context context, String action,
			final String phone, final String goodsId, final String flag,
			final Button btn, String goodsUserId, String btnText) {
		// The layout is set on the window after show(), so the text views are looked up through
		// getWindow().
		final Dialog dialogCall = new Dialog(context);
		dialogCall.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogCall.show();
		dialogCall.getWindow().setContentView(R.layout.dialog_call);
		TextView tv_dialogLowFifty = (TextView) dialogCall.getWindow().findViewById(R.id.tv_dialogLowFifty);
		TextView tv_dialogCallCancel = (TextView) dialogCall.getWindow().findViewById(R.id.tv_dialogCallCancel);
		TextView tv_dialogCallSure = (TextView) dialogCall.getWindow().findViewById(R.id.tv_dialogCallSure);
		// Only the exact string "yes" selects the grab-then-call path; null or any other flag only
		// dials.
		if ("yes".equals(flag)) {
			tv_dialogLowFifty.setText("确定抢单并拨打电话 " + phone + " 吗？");
		} else {
			tv_dialogLowFifty.setText("确定拨打电话 " + phone + " 吗？");
		}
		tv_dialogCallCancel.setText("取消");
		tv_dialogCallSure.setText("确定");
		tv_dialogCallCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogCall.dismiss();
			}
		});
		tv_dialogCallSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes first; on the grab path, dialing waits for the server's reply.
				dialogCall.dismiss();
				if ("yes".equals(flag)) {
					createOrder(context, phone, goodsId, btn);
				} else {
					callPhone(context, phone);
				}
			}
		});
	}

	/**
	 * 抢货：提交 createorder，成功后将按钮置为已抢并拨打电话
	 */
	private static void createOrder(final Context context, final String phone,
			String goodsId, final Button btn) {
		// The saved session's token, user id, login name and role id travel with the goods id in
		// the order, with the two numeric fields sent as 0.
		LoginEntity userInfo = SharePreferenceUtil.getSharedUserInfo(context);
		GoodsEntity order = new GoodsEntity(userInfo.getToken(),
				userInfo.getUserId(), goodsId, userInfo.getLoginName(), 0, 0,
				userInfo.getRoleId());
		String jsonOrder = createJsonString(order);
		AsyncHttpClient clientOrder = new AsyncHttpClient();
		clientOrder.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		clientOrder.setSSLSocketFactory(getSocketFactory(context));
		RequestParams paramsOrder = new RequestParams();
		try {
			// The whole order JSON goes as one form field, "info", holding aes()'s hex string. If
			// encryption throws, the catch below logs it and no request is sent.
			paramsOrder.put("info", aes(jsonOrder));
			clientOrder.post(ConfigUtil.ACTION_CREATE_ORDER, paramsOrder,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String returnOrder = new String(responseBody);
							// An empty body ends the handler with no toast and no change to the
							// button.
							if (returnOrder == null || "".equals(returnOrder)) {
								return;
							}
							GoodsEntity parseOrder = ParseUtil.parseGoods(returnOrder);
							// Code "0" means the grab succeeded. Codes "1", "8" and "9" open the
							// login screen, and any other code only shows the server's errorCode
							// text.
							if (parseOrder.getCode().equals("0")) {
								// 已抢（灰色并不可点击）
								if (btn != null) {
									btn.setBackgroundResource(R.drawable.grab_gray);
									btn.setEnabled(false);
								}
								// Dialing happens only after a successful grab, so a rejected grab
								// never calls.
								callPhone(context, phone);
							} else if (parseOrder.getCode().equals("1")
									|| parseOrder.getCode().equals("8")
									|| parseOrder.getCode().equals("9")) {
								// 登录失效，跳转到登录页
								context.startActivity(new Intent(context,
										LoginActivity.class));
								showToastString(context, parseOrder.getErrorCode());
								// The current screen is finished only when the context is an
								// Activity; otherwise only the login screen opens.
								if (context instanceof Activity) {
									((Activity) context).finish();
								}
							} else {
								showToastString(context, parseOrder.getErrorCode());
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Network or HTTP failures show the generic network toast and leave
							// the button enabled.
							showToastIntentFail(context);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 拨打电话
	private static void callPhone(Context context, String phone) {
		// ACTION_CALL dials directly without opening the dialer, and Android requires the
		// CALL_PHONE permission for it.
		Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		context.startActivity(intentCall);
	}

	/**
	 * 未认证用户（认证状态不为"2"）点击抢/联系时的对话框：提示先通过认证，确定后打开认证说明页
	 * （WLPWebView tag 6）。认证状态"1"为审核中。其余参数与 showDialogCall 相同，未认证时用不到。
	 */
	public static void showDialog(final Context context, String phone,
			String goodsId, String goodsUserId, String flag, Button btn,
			String btnText) {
		final Dialog dialogApprove = new Dialog(context);
		dialogApprove.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogApprove.show();
		// Reuses the call dialog's layout, with the confirm button relabelled to open the
		// certification page.
		dialogApprove.getWindow().setContentView(R.layout.dialog_call);
		TextView tv_dialogLowFifty = (TextView) dialogApprove.getWindow().findViewById(R.id.tv_dialogLowFifty);
		TextView tv_dialogCallCancel = (TextView) dialogApprove.getWindow().findViewById(R.id.tv_dialogCallCancel);
		TextView tv_dialogCallSure = (TextView) dialogApprove.getWindow().findViewById(R.id.tv_dialogCallSure);
		// Status code "1" selects the under-review text; any other code selects the not-certified
		// text.
		if ("1".equals(SharePreferenceUtil.getApproveState(context).getStatusCode())) {
			tv_dialogLowFifty.setText("您的认证正在审核中，审核通过后才能抢单");
		} else {
			tv_dialogLowFifty.setText("您还没有通过认证，认证通过后才能抢单");
		}
		tv_dialogCallCancel.setText("取消");
		tv_dialogCallSure.setText("认证说明");
		tv_dialogCallCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogApprove.dismiss();
			}
		});
		tv_dialogCallSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogApprove.dismiss();
				Intent intent_approve = new Intent();
				intent_approve.putExtra(ConfigUtil.KEY_WEBVIEW, 6);
				intent_approve.setClass(context, WLPWebView.class);
				context.startActivity(intent_approve);
			}
		});
	}

	/**
	 * 省 → 市 → 区县选择，显示在 gv 中，btnNext 返回上一级。选完后把地名写入 tvStart（type
	 * "start"）或 tvEnd（type "end"），收起面板（同调用方的收起），并置 flagS/flagE 为 true。
	 * tvEnd、ivEnd、rlHint 可为 null。
	 * onlyName "yes"：只写所选地名（市名，或区县名），调用方按名称查编码
	 * （AddLineActivity 用 findCityIdByName 和 findAreaIdByName，InsuranceActivity 用 findCityIdByName）；
	 * onlyName "no"：写"市名+区县名"（选"全市"时只写市名），调用方当地名显示或发送
	 * （MileageCalculateActivity 发给 getdistance 并显示末尾3个字，违章查询页显示）。
	 * from "insurance"：只选到市一级（InsuranceActivity 按城市查省份计算费率）。
	 */
	public static void initProvince(Context context, Button btnNext,
			GridView gv, String type, RelativeLayout rlPanel, TextView tvStart,
			TextView tvEnd, ImageView ivStart, ImageView ivEnd, Button btnSave,
			RelativeLayout rlHint, String onlyName, String from) {
		// One holder carries every view and option through the picker levels, so each level's
		// listeners capture a single object.
		ViewHolderProvince holder = new ViewHolderProvince();
		holder.context = context;
		holder.btnNext = btnNext;
		holder.gv = gv;
		holder.type = type;
		holder.rlPanel = rlPanel;
		holder.tvStart = tvStart;
		holder.tvEnd = tvEnd;
		holder.ivStart = ivStart;
		holder.ivEnd = ivEnd;
		holder.btnSave = btnSave;
		holder.rlHint = rlHint;
		holder.onlyName = onlyName;
		holder.from = from;
		adapterProvince(holder);
	}

	// 省份
	private static void adapterProvince(final ViewHolderProvince holder) {
		// At the top level the back button is hidden, since no level sits above provinces.
		holder.gv.setVisibility(View.VISIBLE);
		holder.btnNext.setVisibility(View.GONE);
		ReadAssets readProvince = new ReadAssets();
		// Provinces are reread from the database each time this level is shown, including when
		// coming back from cities.
		final List<Province> list_province = DButil.findAll(readProvince
				.openDatabase(holder.context));
		List<String> province = new ArrayList<String>();
		for (int i = 0; i < list_province.size(); i++) {
			province.add(list_province.get(i).getName());
		}
		// Each level replaces the adapter and the item listener, so a tap's position always
		// indexes the list now shown.
		holder.gv.setAdapter(new GrideViewAdapter(holder.context, province));
		holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				ReadAssets readCity = new ReadAssets();
				// 点击省份，得到市的数据
				List<Province> list_city = DButil.findAllByCode(
						readCity.openDatabase(holder.context),
						list_province.get(position).getId());
				// The grid shows list_province one to one, so position picks the tapped province's
				// id for the city lookup.
				adapterCity(holder, list_city);
			}
		});
	}

	// 市
	private static void adapterCity(final ViewHolderProvince holder,
			final List<Province> city) {
		holder.btnNext.setVisibility(View.VISIBLE);
		holder.btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back from cities rebuilds the province level from the database.
				adapterProvince(holder);
			}
		});
		List<HashMap<String, String>> strCity = new ArrayList<HashMap<String, String>>();
		// cityCode is stored in each map, but only cityName is bound to the item view.
		for (int i = 0; i < city.size(); i++) {
			HashMap<String, String> cityMap = new HashMap<String, String>();
			cityMap.put("cityCode", city.get(i).getId());
			cityMap.put("cityName", city.get(i).getName());
			strCity.add(cityMap);
		}
		holder.gv.setAdapter(new SimpleAdapter(holder.context, strCity,
				R.layout.item_grideview, new String[] { "cityName" },
				new int[] { R.id.tv_grideViewItem }));
		holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// For "insurance", a city tap ends the pick with the bare city name, whatever
				// onlyName says.
				if ("insurance".equals(holder.from)) {
					selectPlace(holder, city.get(position).getName());
				} else {
					ReadAssets readCountry = new ReadAssets();
					List<Province> list_country = DButil.findAllByCityCode(
							readCountry.openDatabase(holder.context),
							city.get(position).getId());
					adapterCountry(holder, city, city.get(position).getName(),
							list_country);
				}
			}
		});
	}

	// 区县，第一项为"全市"
	private static void adapterCountry(final ViewHolderProvince holder,
			final List<Province> city, final String cityName,
			final List<Province> country) {
		holder.btnNext.setVisibility(View.VISIBLE);
		holder.btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back from districts shows the same city list kept in this closure, without
				// reading the database again.
				adapterCity(holder, city);
			}
		});
		List<HashMap<String, String>> strCountry = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> countryMap = new HashMap<String, String>();
		// "全市" sits at position 0, so grid position i shows country.get(i - 1).
		countryMap.put("countryName", "全市");
		strCountry.add(countryMap);
		for (int i = 0; i < country.size(); i++) {
			HashMap<String, String> countryMap1 = new HashMap<String, String>();
			countryMap1.put("countryCode", country.get(i).getId());
			countryMap1.put("countryName", country.get(i).getName());
			strCountry.add(countryMap1);
		}
		holder.gv.setAdapter(new SimpleAdapter(holder.context, strCountry,
				R.layout.item_grideview, new String[] { "countryName" },
				new int[] { R.id.tv_grideViewItem }));
		holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// Example with city "A" and districts [X]: position 0 writes "A"; position 1
				// writes "X" when onlyName is "yes" and "AX" otherwise.
				if (position == 0) {
					selectPlace(holder, cityName);
				} else if ("yes".equals(holder.onlyName)) {
					selectPlace(holder, country.get(position - 1).getName());
				} else {
					selectPlace(holder, cityName + country.get(position - 1).getName());
				}
			}
		});
	}

	// 选完地点：写入文字并收起面板
	private static void selectPlace(ViewHolderProvince holder, String place) {
		Context context = holder.context;
		// type must be non-null, and for "start" tvStart and ivStart must be non-null. Any other
		// type still closes the panel, but it writes no text and sets no flag.
		if (holder.type.equals("start")) {
			holder.tvStart.setText(place);
			holder.tvStart.setTextColor(context.getResources().getColor(
					R.color.line_gray_text));
			holder.ivStart.setBackgroundResource(R.drawable.right_next);
			flagS = true;
		} else if (holder.type.equals("end")) {
			if (holder.tvEnd != null) {
				holder.tvEnd.setText(place);
				holder.tvEnd.setTextColor(context.getResources().getColor(
						R.color.line_gray_text));
			}
			if (holder.ivEnd != null) {
				holder.ivEnd.setBackgroundResource(R.drawable.right_next);
			}
			flagE = true;
		}
		// rlPanel and btnSave are used without null checks, so every caller must pass them.
		holder.rlPanel.setVisibility(View.GONE);
		holder.btnSave.setVisibility(View.VISIBLE);
		if (holder.rlHint != null) {
			holder.rlHint.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * initProvince 用到的控件和参数
	 */
	private static class ViewHolderProvince {
		Context context;
		Button btnNext, btnSave;
		GridView gv;
		String type, onlyName, from;
		RelativeLayout rlPanel, rlHint;
		TextView tvStart, tvEnd;
		ImageView ivStart, ivEnd;
	}

	/**
	 * 车型：服务器返回的 driverType → 车型名称
	 */
	public static Map<String, String> initTruckType() {
		// Keys are strings that match the server's driverType, and get() returns null for an
		// unknown code.
		Map<String, String> truckType = new HashMap<String, String>();
		truckType.put("1", "平板车");
		truckType.put("2", "高栏车");
		truckType.put("3", "厢式车");
		truckType.put("4", "冷藏车");
		truckType.put("5", "集装箱车");
		truckType.put("6", "自卸车");
		truckType.put("7", "罐式车");
		truckType.put("8", "危险品车");
		return truckType;
	}

	/**
	 * 银行编码（"1".."28"，即银行列表中的位置+1）→ 银行名称，取自 WalletAdapter 的 bankTitle
	 */
	public static Map<String, String> initBankName() {
		Map<String, String> bankName = new HashMap<String, String>();
		for (int i = 0; i < WalletAdapter.bankTitle.length; i++) {
			// Keys are one-based: index 0 becomes "1", with one entry per bankTitle element.
			bankName.put((i + 1) + "", WalletAdapter.bankTitle[i]);
		}
		return bankName;
	}

	/**
	 * 银行编码（"1".."28"）→ 银行图标，取自 WalletAdapter 的 bankPic
	 */
	public static Map<String, Integer> initBankPic() {
		Map<String, Integer> bankPic = new HashMap<String, Integer>();
		for (int i = 0; i < WalletAdapter.bankPic.length; i++) {
			// These keys line up with initBankName only while bankPic and bankTitle share the same
			// order.
			bankPic.put((i + 1) + "", WalletAdapter.bankPic[i]);
		}
		return bankPic;
	}

	/**
	 * 保单状态：0 未支付，1 已支付
	 */
	public static Map<String, String> initInsuranceState() {
		Map<String, String> insuranceState = new HashMap<String, String>();
		insuranceState.put("0", "未支付");
		insuranceState.put("1", "已支付");
		return insuranceState;
	}

	/**
	 * 加载动画（不停旋转）
	 */
	public static void loadAnimation(ImageView imageView) {
		// Pivoting at half the view's own width and height spins it in place: one linear turn per
		// second, repeating until the animation is cleared.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		imageView.startAnimation(rotateAnimation);
	}

	/**
	 * 当前版本名称，出错时返回""
	 */
	public static String getAppVersionName(Context context) {
		// Starting from "" makes both a null versionName and any exception return "" rather than
		// null.
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			if (versionName == null) {
				versionName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 选择车牌号：先选省份简称，再选字母，之后字母或数字，满7位写入 editText
	 */
	public static void showDialogCarNumber(final Context context,
			final EditText editText) {
		// The item listener and the delete button share carNumber and list_carKey, so the key list
		// always matches what the grid shows.
		final StringBuilder carNumber = new StringBuilder();
		final List<String> list_carKey = new ArrayList<String>();
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_select_city, null);
		final GridView gv_popStart = (GridView) view.findViewById(R.id.gv_popStart);
		Button btn_popGoodsSE = (Button) view.findViewById(R.id.btn_popGoodsSE);
		final AlertDialog dialogCarNumber = new AlertDialog.Builder(context)
				.setTitle("请选择车牌号").setView(view)
				.setNegativeButton("取消", null).create();
		// Opens on the province keys for position 0.
		adapterCarNumber(context, gv_popStart, list_carKey, 0);
		gv_popStart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// position indexes list_carKey, which adapterCarNumber refilled for the current
				// length.
				carNumber.append(list_carKey.get(position));
				// Each tap adds one character, so seven taps finish a plate: a province, a letter,
				// then five letters or digits.
				if (carNumber.length() == 7) {
					editText.setText(carNumber.toString());
					dialogCarNumber.dismiss();
				} else {
					dialogCarNumber.setTitle("车牌号：" + carNumber);
					adapterCarNumber(context, gv_popStart, list_carKey,
							carNumber.length());
				}
			}
		});
		// 删除最后一位
		btn_popGoodsSE.setVisibility(View.VISIBLE);
		btn_popGoodsSE.setText("删除");
		btn_popGoodsSE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Deleting from an empty plate changes nothing except resetting the title and the
				// keys.
				if (carNumber.length() > 0) {
					carNumber.deleteCharAt(carNumber.length() - 1);
				}
				if (carNumber.length() > 0) {
					dialogCarNumber.setTitle("车牌号：" + carNumber);
				} else {
					dialogCarNumber.setTitle("请选择车牌号");
				}
				adapterCarNumber(context, gv_popStart, list_carKey,
						carNumber.length());
			}
		});
		dialogCarNumber.show();
	}

	// 车牌号第 length+1 位可选的字符
	private static void adapterCarNumber(Context context, GridView gridView,
			List<String> list_carKey, int length) {
		// The caller's list is refilled in place because the item listener reads it by position.
		// Length 0 gives 31 provinces, length 1 gives 24 letters, and length 2 or more gives 34
		// letters and digits.
		list_carKey.clear();
		if (length == 0) {
			list_carKey.addAll(Arrays.asList(carProvince));
		} else {
			list_carKey.addAll(Arrays.asList(carLetter));
			if (length > 1) {
				list_carKey.addAll(Arrays.asList(carDigit));
			}
		}
		gridView.setAdapter(new GrideViewAdapter(context, list_carKey));
	}

	/**
	 * 金额输入：小数点后最多两位，"."开头补"0"，不能以0开头（"0."除外）
	 */
	public static void setPricePoint(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 以下修改会再次回调本方法，每次只改一处
				String str = s.toString();
				// Typing "." gives "0."; on the re-entry the text starts with "0." and nothing
				// more changes.
				if (str.startsWith(".")) {
					s.insert(0, "0");
					return;
				}
				// Each pass removes one leading zero, so "007" becomes "07" and then "7" over two
				// callbacks.
				if (str.startsWith("0") && str.length() > 1 && str.charAt(1) != '.') {
					s.delete(0, 1);
					return;
				}
				int point = str.indexOf(".");
				// "1.234" has its point at index 1 and three decimals, so characters from index 4
				// on are cut, leaving "1.23".
				if (point >= 0 && str.length() - point - 1 > 2) {
					s.delete(point + 3, str.length());
				}
			}
		});
	}

	/**
	 * 退出登录：清除保存的登录信息、邀请码和认证状态，关闭所有界面后打开登录页
	 */
	public static void exitApp(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"wlpUserInfo", Context.MODE_PRIVATE);
		// commit() writes synchronously, so the stores are cleared before the login screen starts.
		sharedPreferences.edit().clear().commit();
		context.getSharedPreferences("wlpInvite", Context.MODE_PRIVATE).edit().clear().commit();
		context.getSharedPreferences("wlpUserState", Context.MODE_PRIVATE).edit().clear().commit();
		// 清空界面栈后进入登录界面
		Intent intent = new Intent(context, LoginActivity.class);
		// NEW_TASK lets a non-Activity context start the screen. CLEAR_TASK removes the task's
		// other activities, so Back cannot return to a signed-in page.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}
}
