/*
 * Shows a paged list of goods offers, mixed with ads, that can be filtered by start place,
 * destination and truck length, with the places picked from popup grids backed by a region
 * database read from assets. onCreateView builds the widgets and sets up the image loader. Unless
 * the network type is "无" (none), it then requests the ads and the first page. getGoodsSource
 * encrypts a filter object and getGoodsList posts it, appends each returned page to list_addGoods
 * and passes that list to showGoodsList. The filter lives in shared fields and in the top-bar
 * texts: refresh, onLoadMore and onDismiss turn those texts back into codes before every request.
 * startPosition is the row offset, and zero makes showGoodsList build a new adapter.
 */
package com.syvovik.fm;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.syvovik.activity.AddLineActivity;
import com.syvovik.activity.BaseActivity;
import com.syvovik.activity.CaptureActivity;
import com.syvovik.activity.LoginActivity;
import com.syvovik.activity.OpinionActivity;
import com.syvovik.activity.R;
import com.syvovik.activity.ShipmentActivity;
import com.syvovik.activity.WLPWebView;
import com.syvovik.adapter.CarTypeAdapter;
import com.syvovik.adapter.GoodsAdapter;
import com.syvovik.adapter.GrideViewAdapter;
import com.syvovik.entity.GoodsEntity;
import com.syvovik.entity.GoodsInfoEntity;
import com.syvovik.entity.Province;
import com.syvovik.ui.XListView;
import com.syvovik.util.ConfigUtil;
import com.syvovik.util.DButil;
import com.syvovik.util.MyUtil;
import com.syvovik.util.ParseUtil;
import com.syvovik.util.ReadAssets;
import com.syvovik.util.SharePreferenceUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * Serves three roles: click handler for the top bar and the menu popup, pull-to-refresh and
 * load-more listener for the XListView, and dismiss listener of the place and length popup, whose
 * closing reruns the search.
 */
public class GoodsFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener,
		PopupWindow.OnDismissListener {

	private XListView lv_fragmentGoods;
	private LinearLayout ll_goodsNo;
	private RelativeLayout rl_topBarS, rl_topBarE, rl_topBarCarType, rl_goodsData, rl_intentNo;
	private ImageView iv_topBarS, iv_topBarE, iv_topBarCarType, iv_wlpBack, iv_wlpAdd, iv_loading;
	private TextView tv_topBarSelectS, tv_topBarSelectE, tv_topBarCarType, tv_wlpTitle, tv_noDataHint, tv_falsh;
	private LinearLayout ll_loading;
	private PopupWindow popWindowCity, popWindow;
	private Button btn_popGoodsSE, button;
	/**
	 * Each flag is true while its top-bar tab is not highlighted; opening one tab sets the other
	 * two back to true, and picking or dismissing resets all three.
	 */
	private boolean flagS = true;
	private boolean flagE = true;
	private boolean flagCar = true;
	/**
	 * list_province backs the province grid, list_city holds the cities of the chosen province and
	 * list_country the districts of the chosen city; the grids showing them add one leading entry,
	 * so item positions are offset by one.
	 */
	private List<Province> list_province, list_city, list_country;
	private List<HashMap<String, String>> list_cityMap;
	/**
	 * type is "start" or "end", set by onClick before a place popup opens, and tells
	 * adapterCountry which side a district pick fills; "0" in the code fields is the value sent
	 * when a filter is not set.
	 */
	private String type, selectCityCodeS = "0", selectCityCodeE = "0", selectAreaCodeS = "0", selectAreaCodeE = "0",
			selectCarLength = "0", token, userId, loginName;
	private List<GoodsInfoEntity> list_gameAd;
	/**
	 * Ads shown between goods rows; getAd appends to it, and refresh and onDismiss clear it first
	 * so ads are not doubled.
	 */
	private List<GoodsInfoEntity> list_addGameAd = new ArrayList<GoodsInfoEntity>();
	/**
	 * Labels of the truck length grid; the first entry "不限" (no limit) maps to "0", the others
	 * lose their last unit character, so "4.2米" becomes "4.2".
	 */
	private String[] carLength = { "不限", "4.2米", "4.5米", "5米", "6.2米", "6.8米", "7.2米", "7.7米", "7.8米", "8.2米", "8.6米",
			"8.7米", "9.6米", "11.7米", "12.5米", "13米", "13.5米", "14米", "16米", "17米", "17.5米", "18米" };
	/**
	 * The list the goods adapter shows; every successful page is appended to it, and it is cleared
	 * before each new search.
	 */
	private List<GoodsInfoEntity> list_addGoods = new ArrayList<GoodsInfoEntity>();
	private GoodsInfoEntity parseGameAd;
	/**
	 * Codes actually sent with refresh, load-more and dismiss requests; they are recomputed from
	 * the top-bar texts before each of those requests.
	 */
	private String startCity = "0", endCity = "0", startArea = "0", endArea = "0", localCityCode,
			startProvince = "0", endProvince = "0";
	private List<GoodsInfoEntity> list_parseGoods;
	private GoodsEntity parseGoodsList;
	private GoodsAdapter adapter_goods;
	private CarTypeAdapter adapter_carType;
	private GrideViewAdapter adapter_start;
	private GridView gv_popStart;
	private double lat, lon;
	private DisplayImageOptions options;
	private String netType;
	private String cityName, cityCode;
	// 首次查询时开始行数为0
	private int startPosition;
	/**
	 * Host activity kept to ask for the current network type in later callbacks.
	 */
	private BaseActivity activity;

	/**
	 * Needs the stored location and user info in shared preferences; it picks the first request's
	 * start filter from the stored start city name.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view_goods = inflater.inflate(R.layout.fm_goods, null);
		initWidget(view_goods);
		loadImage();

		ReadAssets readAssets = new ReadAssets();
		SQLiteDatabase db = readAssets.openDatabase(getActivity());

		// Looks up the id of the stored start city name; it is sent as the start city of the first
		// request and checked again in onLoadMore.
		localCityCode = DButil.findCityIdByName(db,
				SharePreferenceUtil.getCurrentLoc(getActivity()).getStartCity());
		activity = (BaseActivity) getActivity();
		netType = activity.getCurrentNetworkType();
		// Offline: shows the clickable no-network panel, which opens the wireless settings, and
		// binds an empty list so the list view still gets its listener.
		if (netType.equals("无")) {
			ll_loading.setVisibility(View.GONE);
			ll_goodsNo.setVisibility(View.GONE);
			rl_intentNo.setVisibility(View.VISIBLE);
			list_addGoods.clear();
			showGoodsList(list_addGoods);
		} else {
			ll_loading.setVisibility(View.GONE);
			ll_goodsNo.setVisibility(View.GONE);
			rl_intentNo.setVisibility(View.GONE);
			// Ads and goods are requested in parallel; whichever answer comes first, the ads end
			// up in the adapter, either through notifyDataSetChanged or when the adapter is
			// created.
			getAd();
			if (SharePreferenceUtil.getCurrentLoc(getActivity()).getStartCity() != null
					&& !"".equals(SharePreferenceUtil.getCurrentLoc(getActivity()).getStartCity())) {
				tv_topBarSelectS
						.setText(SharePreferenceUtil.getCurrentLoc(getActivity()).getStartCity());
				// First page (index "0"), filtered only by the local city code; province,
				// destination, area and length filters stay "0".
				getGoodsSource("0", "0", "0", localCityCode, "0", "0", "0", selectCarLength);
			} else {
				// No stored location: the bar shows the placeholder "出发地" (start place), which the
				// later lookups treat as no start text, and the request is unfiltered.
				tv_topBarSelectS.setText("出发地");
				getGoodsSource("0", "0", "0", "0", "0", "0", "0", selectCarLength);
			}
		}
		return view_goods;
	}

	/**
	 * Binds the views, reads token, userId and loginName from shared preferences, registers the
	 * click handlers and starts the approval-state request; the three user fields go into every
	 * request this fragment sends.
	 */
	private void initWidget(View view) {
		lv_fragmentGoods = (XListView) view.findViewById(R.id.lv_fragmentGoods);
		ll_goodsNo = (LinearLayout) view.findViewById(R.id.ll_goodsNo);
		rl_topBarS = (RelativeLayout) view.findViewById(R.id.rl_topBarS);
		rl_topBarE = (RelativeLayout) view.findViewById(R.id.rl_topBarE);
		rl_topBarCarType = (RelativeLayout) view.findViewById(R.id.rl_topBarCarType);
		tv_topBarSelectS = (TextView) view.findViewById(R.id.tv_topBarSelectS);
		tv_topBarSelectE = (TextView) view.findViewById(R.id.tv_topBarSelectE);
		tv_topBarCarType = (TextView) view.findViewById(R.id.tv_topBarCarType);
		iv_topBarS = (ImageView) view.findViewById(R.id.iv_topBarS);
		iv_topBarE = (ImageView) view.findViewById(R.id.iv_topBarE);
		iv_topBarCarType = (ImageView) view.findViewById(R.id.iv_topBarCarType);
		iv_wlpBack = (ImageView) view.findViewById(R.id.iv_wlpBack);
		tv_wlpTitle = (TextView) view.findViewById(R.id.tv_wlpTitle);
		iv_wlpAdd = (ImageView) view.findViewById(R.id.iv_wlpAdd);
		rl_goodsData = (RelativeLayout) view.findViewById(R.id.rl_goodsData);
		tv_noDataHint = (TextView) view.findViewById(R.id.tv_noDataHint);
		rl_intentNo = (RelativeLayout) view.findViewById(R.id.rl_intentNo);
		ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
		tv_falsh = (TextView) view.findViewById(R.id.tv_falsh);
		iv_loading = (ImageView) view.findViewById(R.id.iv_loading);

		token = SharePreferenceUtil.getSharedUserInfo(getActivity()).getToken();
		userId = SharePreferenceUtil.getSharedUserInfo(getActivity()).getUserId();
		loginName = SharePreferenceUtil.getSharedUserInfo(getActivity()).getLoginName();

		// Title bar: no back arrow, and the add icon opens the menu popup.
		iv_wlpBack.setVisibility(View.GONE);
		tv_wlpTitle.setText(R.string.goods_title);
		iv_wlpAdd.setVisibility(View.VISIBLE);

		// Load-more callbacks only arrive once showGoodsList has set this fragment as the list
		// listener.
		lv_fragmentGoods.setPullLoadEnable(true);

		rl_topBarS.setOnClickListener(this);
		rl_topBarE.setOnClickListener(this);
		rl_topBarCarType.setOnClickListener(this);
		iv_wlpAdd.setOnClickListener(this);
		rl_intentNo.setOnClickListener(this);
		tv_falsh.setOnClickListener(this);

		// Must run after token, userId and loginName are read, because the request is built from
		// them.
		initAuthState();
	}

	/**
	 * Opens a full-size dropdown under parent, either for places ("city" for the start side, "end"
	 * for the destination) or for truck length ("carLength"). It only builds a popup when
	 * popWindowCity is null, which is why onClick clears that reference before calling here.
	 */
	private void showDialog(View parent, String type) {
		// Refreshed here so the length click handler below sees the network state of the moment
		// the popup opened.
		netType = activity.getCurrentNetworkType();
		// 隐藏软键盘
		if (getActivity().getCurrentFocus() != null) {
			((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (popWindowCity == null) {
			View viewCity = ((LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.dialog_select_city, null);
			popWindowCity = new PopupWindow(viewCity, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			// Any close of this popup, whether by a pick, an outside tap or back, runs onDismiss
			// and reloads the list with the current filters.
			popWindowCity.setOnDismissListener(this);
			popWindowCity.setFocusable(true);
			popWindowCity.setOutsideTouchable(true);
			// A background drawable is set so that outside touches and the back key can dismiss
			// the focusable popup.
			popWindowCity.setBackgroundDrawable(new BitmapDrawable());
			popWindowCity.showAsDropDown(parent);

			btn_popGoodsSE = (Button) viewCity.findViewById(R.id.btn_popGoodsSE);
			// The button colour follows the stored identity; any other identity keeps the layout's
			// default.
			if (SharePreferenceUtil.getIdentity(getActivity()).equals("driver"))
				btn_popGoodsSE.setBackgroundResource(R.drawable.btn_press_bg);
			else if (SharePreferenceUtil.getIdentity(getActivity()).equals("ownerGoods"))
				btn_popGoodsSE.setBackgroundResource(R.drawable.btn_press_bg_orange);
			gv_popStart = (GridView) viewCity.findViewById(R.id.gv_popStart);

			// Both place sides start at the province grid; only "end" adds the nationwide entry in
			// initProvince.
			if (type.equals("city") || type.equals("end")) {
				btn_popGoodsSE.setVisibility(View.GONE);
				// Only clears the list; the new request is sent by onDismiss when the popup
				// closes.
				list_addGoods.clear();
				initProvince(type);
			} else if (type.equals("carLength")) {
				gv_popStart.setVisibility(View.VISIBLE);
				btn_popGoodsSE.setVisibility(View.GONE);
				adapter_carType = new CarTypeAdapter(getActivity(), carLength);
				gv_popStart.setAdapter(adapter_carType);
				gv_popStart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						// Example: the item "5米" gives "5", and "不限" gives "0", meaning no length
						// filter.
						if (!carLength[position].equals("不限")) {
							selectCarLength = carLength[position].substring(0,
									carLength[position].length() - 1);
						} else {
							selectCarLength = "0";
						}
						// Both branches only reset the panels and the list; the request itself
						// comes from onDismiss when the popup is dismissed below.
						if (netType.equals("无")) {
							ll_loading.setVisibility(View.GONE);
							ll_goodsNo.setVisibility(View.GONE);
							rl_intentNo.setVisibility(View.VISIBLE);
							list_addGoods.clear();
							showGoodsList(list_addGoods);
						} else {
							ll_loading.setVisibility(View.GONE);
							ll_goodsNo.setVisibility(View.GONE);
							rl_intentNo.setVisibility(View.GONE);
							list_addGoods.clear();
						}
						// The label stays in the bar, and getGoodsList reads it back to build the
						// no-data hint.
						tv_topBarCarType.setText(carLength[position]);
						tv_topBarCarType.setTextColor(getResources().getColor(R.color.black_text));
						iv_topBarCarType.setBackgroundResource(R.drawable.pull_down);
						flagS = true;
						flagE = true;
						flagCar = true;
						// dismiss runs onDismiss, which sends the request; clearing the reference
						// lets the next showDialog build a fresh popup.
						if (popWindowCity != null) {
							popWindowCity.dismiss();
							popWindowCity = null;
						}
					}
				});
			}

		}
	}

	/**
	 * Shows the add menu at the top right of the screen, 20 px from the right and 150 px from the
	 * top, with items handled by onClick. The identity decides whether publishing a shipment
	 * ("ownerGoods") or a line ("driver") is offered.
	 */
	private void showPopWindow(View parent, String identity) {
		if (getActivity().getCurrentFocus() != null) {
			((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// onClick clears popWindow before calling, so every tap on the add icon builds a new menu.
		if (popWindow == null) {
			View view = ((LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.goods_add, null);
			popWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popWindow.setFocusable(true);
			popWindow.setOutsideTouchable(true);
			popWindow.setBackgroundDrawable(new BitmapDrawable());
			popWindow.showAtLocation(parent, Gravity.RIGHT | Gravity.TOP, 20, 150);

			LinearLayout ll_addOpinion = (LinearLayout) view.findViewById(R.id.ll_addOpinion);
			LinearLayout ll_addPublishRichScan = (LinearLayout) view
					.findViewById(R.id.ll_addPublishRichScan);
			LinearLayout ll_addPublishShipment = (LinearLayout) view
					.findViewById(R.id.ll_addPublishShipment);
			LinearLayout ll_addPublishLine = (LinearLayout) view.findViewById(R.id.ll_addPublishLine);
			LinearLayout ll_addService = (LinearLayout) view.findViewById(R.id.ll_addService);
			LinearLayout ll_addHelp = (LinearLayout) view.findViewById(R.id.ll_addHelp);

			if (identity.equals("driver")) {
				ll_addPublishShipment.setVisibility(View.GONE);
				ll_addPublishLine.setVisibility(View.VISIBLE);
			} else if (identity.equals("ownerGoods")) {
				ll_addPublishShipment.setVisibility(View.VISIBLE);
				ll_addPublishLine.setVisibility(View.GONE);
			}

			// All menu items share the fragment's onClick, which also closes this menu after
			// opening the target.
			ll_addOpinion.setOnClickListener(this);
			ll_addPublishRichScan.setOnClickListener(this);
			ll_addPublishShipment.setOnClickListener(this);
			ll_addPublishLine.setOnClickListener(this);
			ll_addService.setOnClickListener(this);
			ll_addHelp.setOnClickListener(this);
		}
	}

	/**
	 * Fills the grid with the provinces from the assets database and goes on to adapterCity when
	 * one is picked. For the "end" side a leading "全国" (nationwide) entry shifts every province by
	 * one position. The back button of the city grid calls this again with the same side.
	 */
	private void initProvince(final String ifStart) {
		gv_popStart.setVisibility(View.VISIBLE);
		btn_popGoodsSE.setVisibility(View.GONE);

		ReadAssets readProvince = new ReadAssets();
		SQLiteDatabase read = readProvince.openDatabase(getActivity());

		list_province = DButil.findAll(read);
		List<String> province = new ArrayList<String>();
		// Example: for "end", position 0 is "全国" and position 1 is list_province.get(0); for the
		// start side, position 0 is list_province.get(0).
		if (ifStart.equals("end"))
			province.add("全国");
		for (int i = 0; i < list_province.size(); i++) {
			province.add(list_province.get(i).getName());
		}

		adapter_start = new GrideViewAdapter(getActivity(), province);
		gv_popStart.setAdapter(adapter_start);
		gv_popStart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				ReadAssets readCity = new ReadAssets();
				if (ifStart.equals("end")) {
					// Nationwide destination: clears the destination province and area, then
					// dismisses, which triggers the reload.
					if (position == 0) {
						tv_topBarSelectE.setText("全国");
						endArea = "0";
						endProvince = "0";
						if (popWindowCity != null) {
							popWindowCity.dismiss();
							popWindowCity = null;
						}
						return;
					} else {
						list_city = DButil.findAllByCode(readCity.openDatabase(getActivity()), list_province
								.get(position - 1).getId());
					}
				} else {
					list_city = DButil.findAllByCode(readCity.openDatabase(getActivity()), list_province
							.get(position).getId());
				}

				// The first map is the province itself, so position 0 of the city grid selects the
				// whole province; the cities follow from position 1 on.
				list_cityMap = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> cityMap = new HashMap<String, String>();
				if (ifStart.equals("end") && position != 0) {
					cityMap.put("cityCode", list_province.get(position - 1).getId());
					cityMap.put("cityName", list_province.get(position - 1).getName());
				} else {
					cityMap.put("cityCode", list_province.get(position).getId());
					cityMap.put("cityName", list_province.get(position).getName());
				}

				list_cityMap.add(cityMap);
				for (int i = 0; i < list_city.size(); i++) {
					HashMap<String, String> cityMap1 = new HashMap<String, String>();
					cityMap1.put("cityCode", list_city.get(i).getId());
					cityMap1.put("cityName", list_city.get(i).getName());
					list_cityMap.add(cityMap1);
				}
				adapterCity(list_city, list_cityMap, ifStart);
			}
		});
	}

	/**
	 * Shows the cities of one province, with the back button returning to the province grid.
	 * Position 0 is the whole province and sets only the province code. Any other position loads
	 * the districts of city position - 1 and moves on to adapterCountry.
	 */
	private void adapterCity(final List<Province> city, final List<HashMap<String, String>> strCity, final String ifStart) {
		btn_popGoodsSE.setVisibility(View.VISIBLE);
		btn_popGoodsSE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				initProvince(ifStart);
			}
		});
		gv_popStart.setAdapter(new SimpleAdapter(getActivity(), strCity, R.layout.item_grideview,
				new String[] { "cityName" }, new int[] { R.id.tv_grideViewItem }));
		gv_popStart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				ReadAssets readCountry = new ReadAssets();
				// Example: position 2 maps to city.get(1), because position 0 is the province
				// entry.
				if (position != 0) {
					list_country = DButil.findAllByCityCode(readCountry.openDatabase(getActivity()), city.get(
							position - 1).getId());
					cityName = city.get(position - 1).getName();
					cityCode = city.get(position - 1).getId();
					List<HashMap<String, String>> country = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> countryMap = new HashMap<String, String>();
					// list_city and the city argument are the same list on both call paths, from
					// initProvince and from the back button in adapterCountry.
					countryMap.put("countryCode", list_city.get(position - 1).getId());
					// The leading "全市" (whole city) entry carries the city's id, so position 0 of
					// the district grid stands for the whole city.
					countryMap.put("countryName", "全市");
					country.add(countryMap);
					for (int i = 0; i < list_country.size(); i++) {
						HashMap<String, String> countryMap1 = new HashMap<String, String>();
						countryMap1.put("countryCode", list_country.get(i).getId());
						countryMap1.put("countryName", list_country.get(i).getName());
						country.add(countryMap1);
					}
					adapterCountry(list_country, country, cityName, cityCode, ifStart);
				} else {
					// Whole province chosen: the province code is set for the side, and city and
					// area go back to "0" so only the province filters.
					if (ifStart.equals("end")) {
						endArea = "0";
						endCity = "0";
						tv_topBarSelectE.setText(strCity.get(position).get("cityName"));
						endProvince = strCity.get(position).get("cityCode");
					} else {
						startArea = "0";
						startCity = "0";
						tv_topBarSelectS.setText(strCity.get(position).get("cityName"));
						startProvince = strCity.get(position).get("cityCode");
					}
					// Closing here triggers onDismiss, which runs the request with these values.
					if (popWindowCity != null) {
						popWindowCity.dismiss();
						popWindowCity = null;
					}
				}
			}
		});
	}

	/**
	 * Shows the districts of one city, with the back button returning to the city grid built from
	 * list_city and list_cityMap. A pick writes the bar text and the select codes for the side
	 * named by type. It then resets the tab flags and closes the popup.
	 */
	private void adapterCountry(final List<Province> country, final List<HashMap<String, String>> strCountry, final String cityName, final String cityCode, final String ifStart) {
		btn_popGoodsSE.setVisibility(View.VISIBLE);
		btn_popGoodsSE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				adapterCity(list_city, list_cityMap, ifStart);
			}
		});
		gv_popStart.setAdapter(new SimpleAdapter(getActivity(), strCountry, R.layout.item_grideview,
				new String[] { "countryName" }, new int[] { R.id.tv_grideViewItem }));
		gv_popStart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// Clearing the province for this side lets the request filter by the city or area
				// that onDismiss looks up from the bar text.
				if (type.equals("start")) {
					startProvince = "0";
					if (position == 0) {
						tv_topBarSelectS.setText(cityName);
						selectAreaCodeS = "0";
						startArea = "0";
						selectCityCodeS = cityCode;
					} else {
						// Example: position 1 is country.get(0), the first real district; position
						// 0 keeps the city name in the bar.
						tv_topBarSelectS.setText(country.get(position - 1).getName());
						selectAreaCodeS = country.get(position - 1).getId();
						selectCityCodeS = "0";
					}
					tv_topBarSelectS.setTextColor(getResources().getColor(R.color.black_text));
					iv_topBarS.setBackgroundResource(R.drawable.pull_down);
				} else if (type.equals("end")) {
					endProvince = "0";
					if (position == 0) {
						tv_topBarSelectE.setText(cityName);
						selectCityCodeE = cityCode;
						selectAreaCodeE = "0";
						endArea = "0";
					} else {
						tv_topBarSelectE.setText(country.get(position - 1).getName());
						selectAreaCodeE = country.get(position - 1).getId();
						selectCityCodeE = "0";
					}
					tv_topBarSelectE.setTextColor(getResources().getColor(R.color.black_text));
					iv_topBarE.setBackgroundResource(R.drawable.pull_down);
				}

				// The dismiss below runs onDismiss, which turns the bar text into startCity or
				// startArea by trying a city lookup first and then an area lookup.
				flagS = true;
				flagE = true;
				flagCar = true;
				if (popWindowCity != null) {
					popWindowCity.dismiss();
					popWindowCity = null;
				}
			}
		});
	}

	/**
	 * Starts the loading animation and sends the user's token, id and login name, as AES-encrypted
	 * JSON, to the approval-state endpoint; if building or encrypting the string throws, the trace
	 * is printed and nothing is sent.
	 */
	private void initAuthState() {
		MyUtil.loadAnimation(iv_loading);
		GoodsEntity authState = new GoodsEntity(token, userId, loginName);
		String jsonAuth = MyUtil.createJsonString(authState);
		try {
			getAuthState(MyUtil.aes(jsonAuth));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the encrypted string as form field "info". Code "0" stores the approval and VIP fields
	 * from the reply, and code "4" stores fixed defaults. Codes "1", "8", "9" and any other code
	 * show the server's error text.
	 */
	private void getAuthState(String jsonStr) {
		AsyncHttpClient clientAuth = new AsyncHttpClient();
		clientAuth.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		clientAuth.setSSLSocketFactory(MyUtil.getSocketFactory(getActivity()));
		RequestParams paramsAuth = new RequestParams();
		paramsAuth.put("info", jsonStr);
		clientAuth.post(ConfigUtil.ACTION_APPROVE_STATE, paramsAuth,
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The reply can arrive after the fragment is detached, when getActivity() is null,
				// so the handler stops there.
				if (getActivity() == null) return;
				String returnAuth = new String(responseBody);
				// An empty body is ignored without a message.
				if (returnAuth == null || "".equals(returnAuth)) {
				} else {
					parseGoodsList = ParseUtil.parseGoods(returnAuth);
					if (parseGoodsList.getCode().equals("0")) {
						SharePreferenceUtil.saveApproveState(getActivity(), parseGoodsList.getStatusCode(),
								parseGoodsList.getVerified(), parseGoodsList.getCoStatusCode(),
								parseGoodsList.getPeStatusCode(), parseGoodsList.getPeVip(),
								parseGoodsList.getCoVip(), parseGoodsList.getPeVipOverdueTime(),
								parseGoodsList.getCoVipOverdueTime());
					} else if (parseGoodsList.getCode().equals("1") || parseGoodsList.getCode().equals("8")
							|| parseGoodsList.getCode().equals("9")) {
						MyUtil.showToastString(getActivity(), parseGoodsList.getErrorCode());
					} else if (parseGoodsList.getCode().equals("4")) {
						SharePreferenceUtil.saveApproveState(getActivity(), "1", "0", "0", "0", "0", "0",
								"0", "0");
					} else
						MyUtil.showToastString(getActivity(), parseGoodsList.getErrorCode());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable arg3) {
				MyUtil.showToastIntentFail(getActivity());
			}
		});
	}

	/**
	 * Shows the loading panel and sends one page request. The parameters shadow the fields of the
	 * same names, so the arguments passed in are what gets sent. index is the row offset and "20"
	 * the page size, matching the step of 20 in onLoadMore.
	 */
	private void getGoodsSource(String index, String startProvince, String endProvince, String startCity,
			String endCity, String startArea, String endArea, String carLength) {
		ll_loading.setVisibility(View.VISIBLE);
		ll_goodsNo.setVisibility(View.GONE);
		GoodsEntity goodsSource = new GoodsEntity(token, userId, loginName, index, "20", startProvince,
				endProvince, startCity, endCity, startArea, endArea, carLength, "0");
		// If encryption throws, the trace is printed and no request is posted, so the loading
		// panel stays visible.
		String goodsJson = MyUtil.createJsonString(goodsSource);
		try {
			getGoodsList(ConfigUtil.ACTION_GOODS_LINE, MyUtil.aes(goodsJson));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化图片加载
	private void loadImage() {
		// 设置
		File cacheDir = StorageUtils.getOwnCacheDirectory(getActivity(), "imageloader/Cache");
		// Sets up the process-wide ImageLoader singleton each time the view is created, with the
		// settings noted inline.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getActivity())
				.discCache(new UnlimitedDiskCache(cacheDir))// 缓存路径
				.threadPoolSize(3)// 加载线程
				.discCacheFileNameGenerator(new Md5FileNameGenerator())// 文件命名方式
				.writeDebugLogs().memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))// 2M的内存缓存图片
				.build();

		ImageLoader.getInstance().init(configuration);
		// Display options handed to GoodsAdapter: a placeholder while loading, the fail image for
		// an empty URI or an error, and caching in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_game)
				.showImageForEmptyUri(R.drawable.loading_game_fail)
				.showImageOnFail(R.drawable.loading_game_fail)
				.cacheInMemory(true)
				.cacheOnDisc(true).build();// 缓存
	}

	/**
	 * Requests the ad list and appends its entries to list_addGameAd. Codes "1" and "8" show the
	 * error and open the login screen, and any other non-zero code only shows the error.
	 */
	private void getAd() {
		GoodsInfoEntity gameEntity = new GoodsInfoEntity("1");
		String jsonPage = MyUtil.createJsonString(gameEntity);
		String pageAes = null;
		try {
			pageAes = MyUtil.aes(jsonPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		AsyncHttpClient adClient = new AsyncHttpClient();
		adClient.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		adClient.setSSLSocketFactory(MyUtil.getSocketFactory(getActivity()));

		RequestParams adParams = new RequestParams();
		adParams.put("info", pageAes);
		
		adClient.post(ConfigUtil.ACTION_GETAD, adParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (getActivity() == null) return;
				String returnAd = new String(responseBody);
				if (returnAd == null || "".equals(returnAd)) {
				} else {
					parseGameAd = ParseUtil.parseGoodsDetail(returnAd);
					if (parseGameAd.code.equals("0")) {
						list_gameAd = parseGameAd.info.infolist;
						// Appends rather than replaces; callers that start a new search clear
						// list_addGameAd before calling here.
						for (int i = 0; i < list_gameAd.size(); i++) {
							list_addGameAd.add(list_gameAd.get(i));
						}
						// The adapter may not exist yet if the goods reply has not arrived;
						// showGoodsList then passes list_addGameAd when it creates the adapter.
						if (adapter_goods != null)
							adapter_goods.notifyDataSetChanged();
					} else if (parseGameAd.code.equals("1") || parseGameAd.code.equals("8")) {
						Toast.makeText(getActivity(), parseGameAd.errorCode, Toast.LENGTH_SHORT).show();
						startActivity(new Intent(getActivity(), LoginActivity.class));
					} else {
						Toast.makeText(getActivity(), parseGameAd.errorCode, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyUtil.showToastIntentFail(getActivity());
			}
		});
	}

	/**
	 * Posts the encrypted filter and handles the reply. Code "0" appends the page and shows it,
	 * and code "4" shows a no-data hint. Codes "1", "8" and "9" send the user to login and finish
	 * the host activity, and others show the error text. A network failure hides the loading panel
	 * and shows a toast.
	 */
	private void getGoodsList(String url, String goodsStr) {
		AsyncHttpClient clientGoodsList = new AsyncHttpClient();
		clientGoodsList.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		clientGoodsList.setSSLSocketFactory(MyUtil.getSocketFactory(getActivity()));
		RequestParams paramsGoodsList = new RequestParams();
		paramsGoodsList.put("info", goodsStr);
		clientGoodsList.post(url, paramsGoodsList, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (getActivity() == null) return;
				String returnGoodsList = new String(responseBody);
				if (returnGoodsList == null || "".equals(returnGoodsList)) {
				} else {
					parseGoodsList = ParseUtil.parseGoods(returnGoodsList);
					// The info list is read before the code is checked, and it is only used on
					// code "0".
					list_parseGoods = parseGoodsList.info.infolist;
					if (parseGoodsList.getCode().equals("0")) {
						ll_goodsNo.setVisibility(View.GONE);
						ll_loading.setVisibility(View.GONE);
						rl_goodsData.setVisibility(View.VISIBLE);
						for (int i = 0; i < list_parseGoods.size(); i++) {
							list_addGoods.add(list_parseGoods.get(i));
						}

						showGoodsList(list_addGoods);
					} else if (parseGoodsList.getCode().equals("4")) {
						ll_goodsNo.setVisibility(View.VISIBLE);
						ll_loading.setVisibility(View.GONE);
						rl_goodsData.setVisibility(View.GONE);
						// This local type shadows the field type, so the "start" or "end" side
						// stored by onClick is not touched.
						String start = tv_topBarSelectS.getText().toString(), end = tv_topBarSelectE
								.getText().toString(), type = tv_topBarCarType.getText().toString();
						if (start.equals("出发地"))
							start = "全国";
						if (end.equals("目的地"))
							end = "全国";
						if (type.equals("不限") || type.equals("车长"))
							type = "所有";

						// Example: the bar texts "出发地", "目的地" and "车长" become "全国", "全国" and "所有",
						// giving a hint from nationwide to nationwide for all trucks, with the
						// place parts in green.
						String noGoodsHint = "<font color='#04b00f'>" + start + "</font>" + "到"
								+ "<font color='#04b00f'>" + end + type + "</font>" + "的车暂时无货源";
						tv_noDataHint.setText(Html.fromHtml(noGoodsHint));
					} else if (parseGoodsList.getCode().equals("1") || parseGoodsList.getCode().equals("8")
							|| parseGoodsList.getCode().equals("9")) {
						// These codes open login, show the error and finish the host activity, so
						// the fragment is gone afterwards.
						startActivity(new Intent(getActivity(), LoginActivity.class));
						MyUtil.showToastString(getActivity(), parseGoodsList.getErrorCode());
						getActivity().finish();
					} else {
						MyUtil.showToastString(getActivity(), parseGoodsList.getErrorCode());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable arg3) {
				// On failure the data area is shown again with whatever list it already held.
				ll_goodsNo.setVisibility(View.GONE);
				ll_loading.setVisibility(View.GONE);
				rl_goodsData.setVisibility(View.VISIBLE);
				MyUtil.showToastIntentFail(getActivity());
			}
		});
	}

	// 货源列表
	private void showGoodsList(List<GoodsInfoEntity> jsonGoodsList) {

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		// A zero offset means a new search: a new adapter is bound to the list and the ad list
		// with the identity fixed to "driver". Later pages only notify, because getGoodsList
		// appended them to the same list_addGoods.
		if (startPosition == 0) {
			adapter_goods = new GoodsAdapter(getActivity(), jsonGoodsList, list_addGameAd, lat, lon,
					"driver", options);
			lv_fragmentGoods.setAdapter(adapter_goods);
			adapter_goods.notifyDataSetChanged();
		} else {
			adapter_goods.notifyDataSetChanged();
		}
		// Set on every call; this is what first connects the pull-to-refresh and load-more
		// callbacks.
		lv_fragmentGoods.setXListViewListener(this);
	}

	/**
	 * Starts a new search from offset 0: it clears both lists, turns the bar texts into codes,
	 * then requests ads and the first page. onLoad runs at once, so the pull indicators stop
	 * before the reply arrives.
	 */
	private void refresh() {
		list_addGoods.clear();
		list_addGameAd.clear();
		netType = activity.getCurrentNetworkType();
		startPosition = 0;

		ReadAssets readAssets = new ReadAssets();
		// Four handles are opened for the four lookups and closed together by closeUnused.
		SQLiteDatabase db = readAssets.openDatabase(getActivity()), db2 = readAssets
				.openDatabase(getActivity()), db3 = readAssets.openDatabase(getActivity()), db4 = readAssets
				.openDatabase(getActivity());
		// The placeholder means no start text, and startCity then keeps its earlier value. A name
		// found as a city sets startCity and leaves startArea as it was. Otherwise startCity
		// becomes "0" and startArea is looked up by name.
		if (!tv_topBarSelectS.getText().toString().equals("出发地")) {
			startCity = DButil.findCityIdByName(db, tv_topBarSelectS.getText().toString());
			if (startCity == null || "".equals(startCity)) {
				startCity = "0";
				startArea = DButil.findAreaIdByName(db3, tv_topBarSelectS.getText().toString());
			}
		}
		// Same lookup for the destination, with "目的地" (destination) as the placeholder.
		if (!tv_topBarSelectE.getText().toString().equals("目的地")) {
			endCity = DButil.findCityIdByName(db2, tv_topBarSelectE.getText().toString());
			if (endCity == null || "".equals(endCity)) {
				endCity = "0";
				endArea = DButil.findAreaIdByName(db4, tv_topBarSelectE.getText().toString());
			}
		}
		DButil.closeUnused(db, db2, db3, db4);
		// A failed area lookup gives null or an empty string, which is sent as "0".
		if (endArea == null || "".equals(endArea))
			endArea = "0";
		if (startArea == null || "".equals(startArea))
			startArea = "0";

		// Offline: both lists are cleared and the empty list is bound with the no-network panel
		// shown.
		if (netType.equals("无")) {
			ll_loading.setVisibility(View.GONE);
			ll_goodsNo.setVisibility(View.GONE);
			rl_intentNo.setVisibility(View.VISIBLE);
			list_addGoods.clear();
			list_addGameAd.clear();
			showGoodsList(list_addGoods);
		} else {
			ll_loading.setVisibility(View.GONE);
			ll_goodsNo.setVisibility(View.GONE);
			rl_intentNo.setVisibility(View.GONE);
			getAd();
			getGoodsSource("0", startProvince, endProvince, startCity, endCity, startArea, endArea, selectCarLength);
		}
		onLoad();
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	/**
	 * Loads the next page with the same bar-text lookup as refresh, but without clearing the
	 * lists. The offset grows by 20 per call, so the first load-more asks for index "20" and the
	 * next for "40". The new rows are appended by getGoodsList, and because startPosition is
	 * non-zero showGoodsList only notifies.
	 */
	@Override
	public void onLoadMore() {
		netType = activity.getCurrentNetworkType();

		ReadAssets readAssets = new ReadAssets();
		SQLiteDatabase db = readAssets.openDatabase(getActivity()), db2 = readAssets
				.openDatabase(getActivity()), db3 = readAssets.openDatabase(getActivity()), db4 = readAssets
				.openDatabase(getActivity());
		if (!tv_topBarSelectS.getText().toString().equals("出发地")) {
			startCity = DButil.findCityIdByName(db, tv_topBarSelectS.getText().toString());
			if (startCity == null || "".equals(startCity)) {
				startCity = "0";
				startArea = DButil.findAreaIdByName(db3, tv_topBarSelectS.getText().toString());
			}
		}
		if (!tv_topBarSelectE.getText().toString().equals("目的地")) {
			endCity = DButil.findCityIdByName(db2, tv_topBarSelectE.getText().toString());
			if (endCity == null || "".equals(endCity)) {
				endCity = "0";
				endArea = DButil.findAreaIdByName(db4, tv_topBarSelectE.getText().toString());
			}
		}
		DButil.closeUnused(db, db2, db3, db4);
		if (endArea == null || "".equals(endArea))
			endArea = "0";

		// Offline: clears the goods list and binds it as it stands.
		if (netType.equals("无")) {
			ll_loading.setVisibility(View.GONE);
			ll_goodsNo.setVisibility(View.GONE);
			rl_intentNo.setVisibility(View.VISIBLE);
			list_addGoods.clear();
			showGoodsList(list_addGoods);
		} else {
			ll_loading.setVisibility(View.GONE);
			ll_goodsNo.setVisibility(View.GONE);
			rl_intentNo.setVisibility(View.GONE);
			// Both branches advance the offset by 20 and request the next page with the current
			// filters.
			if (localCityCode != null && !"".equals(localCityCode)) {
				startPosition += 20;
				getGoodsSource(String.valueOf(startPosition), startProvince, endProvince, startCity, endCity, startArea,
						endArea, selectCarLength);
			} else {
				startPosition += 20;
				getGoodsSource(String.valueOf(startPosition), startProvince, endProvince, startCity, endCity, startArea,
						endArea, selectCarLength);
			}
		}
		onLoad();
	}

	/**
	 * Stops both list indicators and stamps the refresh time as "yyyy-MM-dd HH:mm" in the device's
	 * default time zone.
	 */
	private void onLoad() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date currentDate = new Date(System.currentTimeMillis());
		String str = format.format(currentDate);
		lv_fragmentGoods.stopRefresh();
		lv_fragmentGoods.stopLoadMore();
		lv_fragmentGoods.setRefreshTime(str);
	}

	/**
	 * Runs whenever the place or length popup closes. It clears both lists, resets paging, turns
	 * the bar texts into codes and reloads. It then un-highlights every tab and sets all three
	 * flags back to true.
	 */
	@Override
	public void onDismiss() {

		list_addGoods.clear();
		list_addGameAd.clear();
		netType = activity.getCurrentNetworkType();
		startPosition = 0;

		// The lists were just cleared, so this branch runs on every dismiss.
		if (list_addGoods == null || "".equals(list_addGoods) || list_addGoods.size() == 0) {

			ReadAssets readAssets = new ReadAssets();
			SQLiteDatabase db = readAssets.openDatabase(getActivity()), db2 = readAssets
					.openDatabase(getActivity()), db3 = readAssets.openDatabase(getActivity()), db4 = readAssets
					.openDatabase(getActivity());
			if (!tv_topBarSelectS.getText().toString().equals("出发地")) {
				startCity = DButil.findCityIdByName(db, tv_topBarSelectS.getText().toString());
				if (startCity == null || "".equals(startCity)) {
					startCity = "0";
					startArea = DButil.findAreaIdByName(db3, tv_topBarSelectS.getText().toString());
				}
			}
			if (!tv_topBarSelectE.getText().toString().equals("目的地")) {
				endCity = DButil.findCityIdByName(db2, tv_topBarSelectE.getText().toString());
				if (endCity == null || "".equals(endCity)) {
					endCity = "0";
					endArea = DButil.findAreaIdByName(db4, tv_topBarSelectE.getText().toString());
				}
			}
			DButil.closeUnused(db, db2, db3, db4);
			if (endArea == null || "".equals(endArea))
				endArea = "0";
			if (startArea == null || "".equals(startArea))
				startArea = "0";
			
			// Offline: the already cleared goods list is bound with the no-network panel shown.
			if (netType.equals("无")) {
				ll_loading.setVisibility(View.GONE);
				ll_goodsNo.setVisibility(View.GONE);
				rl_intentNo.setVisibility(View.VISIBLE);
				showGoodsList(list_addGoods);
			} else {
				ll_loading.setVisibility(View.GONE);
				ll_goodsNo.setVisibility(View.GONE);
				rl_intentNo.setVisibility(View.GONE);
				getAd();
				getGoodsSource("0", startProvince, endProvince, startCity, endCity, startArea, endArea,
						selectCarLength);
			}
		}
		// Every tab goes back to the normal colour and down arrow, whichever one was open.
		tv_topBarSelectS.setTextColor(getResources().getColor(R.color.black_text));
		iv_topBarS.setBackgroundResource(R.drawable.pull_down);
		tv_topBarSelectE.setTextColor(getResources().getColor(R.color.black_text));
		iv_topBarE.setBackgroundResource(R.drawable.pull_down);
		tv_topBarCarType.setTextColor(getResources().getColor(R.color.black_text));
		iv_topBarCarType.setBackgroundResource(R.drawable.pull_down);
		flagCar = true;
		flagS = true;
		flagE = true;
	}

	/**
	 * Clicks that MyUtil.isFastClick reports as too quick are ignored. The start tab opens its
	 * popup only when not already highlighted, while the destination and length tabs always open a
	 * fresh popup and then toggle their highlight.
	 */
	@Override
	public void onClick(View view) {
		if (!MyUtil.isFastClick()) {
			switch (view.getId()) {
			case R.id.rl_topBarS:
				if (flagS) {
					tv_topBarSelectS.setTextColor(getResources()
							.getColor(R.color.bottom_bar_green_text));
					iv_topBarS.setBackgroundResource(R.drawable.pull_up);
					tv_topBarSelectE.setTextColor(getResources().getColor(R.color.black_text));
					iv_topBarE.setBackgroundResource(R.drawable.pull_down);
					tv_topBarCarType.setTextColor(getResources().getColor(R.color.black_text));
					iv_topBarCarType.setBackgroundResource(R.drawable.pull_down);
					type = "start";
					// Clearing the reference is needed because showDialog only builds a popup when
					// popWindowCity is null.
					if (popWindowCity != null) {
						popWindowCity = null;
						showDialog(rl_topBarS, "city");
					} else {
						showDialog(rl_topBarS, "city");
					}
					flagS = false;
					flagE = true;
					flagCar = true;
				} else {
					tv_topBarSelectS.setTextColor(getResources().getColor(R.color.black_text));
					iv_topBarS.setBackgroundResource(R.drawable.pull_down);
					flagS = true;
				}
				break;
			case R.id.rl_topBarE:
				// type is set before the popup opens, because adapterCountry reads it when a
				// district is picked.
				type = "end";
				if (popWindowCity != null) {
					popWindowCity = null;
					showDialog(rl_topBarE, "end");
				} else {
					showDialog(rl_topBarE, "end");
				}
				if (flagE) {
					tv_topBarSelectS.setTextColor(getResources().getColor(R.color.black_text));
					iv_topBarS.setBackgroundResource(R.drawable.pull_down);
					tv_topBarSelectE.setTextColor(getResources()
							.getColor(R.color.bottom_bar_green_text));
					iv_topBarE.setBackgroundResource(R.drawable.pull_up);
					tv_topBarCarType.setTextColor(getResources().getColor(R.color.black_text));
					iv_topBarCarType.setBackgroundResource(R.drawable.pull_down);
					flagS = true;
					flagE = false;
					flagCar = true;
				} else {
					tv_topBarSelectE.setTextColor(getResources().getColor(R.color.black_text));
					iv_topBarE.setBackgroundResource(R.drawable.pull_down);
					flagE = true;
				}
				break;
			case R.id.rl_topBarCarType:
				if (popWindowCity != null) {
					popWindowCity = null;
					showDialog(rl_topBarCarType, "carLength");
				} else {
					showDialog(rl_topBarCarType, "carLength");
				}
				if (flagCar) {
					tv_topBarSelectS.setTextColor(getResources().getColor(R.color.black_text));
					iv_topBarS.setBackgroundResource(R.drawable.pull_down);
					tv_topBarSelectE.setTextColor(getResources().getColor(R.color.black_text));
					iv_topBarE.setBackgroundResource(R.drawable.pull_down);
					tv_topBarCarType.setTextColor(getResources()
							.getColor(R.color.bottom_bar_green_text));
					iv_topBarCarType.setBackgroundResource(R.drawable.pull_up);
					flagS = true;
					flagE = true;
					flagCar = false;
				} else {
					tv_topBarCarType.setTextColor(getResources().getColor(R.color.black_text));
					iv_topBarCarType.setBackgroundResource(R.drawable.pull_down);
					flagCar = true;
				}
				break;
			case R.id.ll_addOpinion:
				startActivity(new Intent(getActivity(), OpinionActivity.class));
				// popWindow is non-null here because these items only exist inside the menu built
				// by showPopWindow.
				if (popWindow.isShowing())
					popWindow.dismiss();
				break;
			case R.id.ll_addPublishRichScan:
				startActivity(new Intent(getActivity(), CaptureActivity.class));
				if (popWindow.isShowing())
					popWindow.dismiss();
				break;
			case R.id.ll_addPublishShipment:
				Intent intent_goods = new Intent();
				intent_goods.putExtra("templeteId", "");
				intent_goods.setClass(getActivity(), ShipmentActivity.class);
				startActivity(intent_goods);
				if (popWindow.isShowing())
					popWindow.dismiss();
				break;
			case R.id.ll_addPublishLine:
				startActivity(new Intent(getActivity(), AddLineActivity.class));
				if (popWindow.isShowing())
					popWindow.dismiss();
				break;
			case R.id.ll_addService:
				if (popWindow.isShowing())
					popWindow.dismiss();
				// The menu is closed first, then MyUtil shows a call dialog.
				MyUtil.showDialogCall(getActivity(), "callPhone", "400-000-0000", "", "", button, "", "");
				break;
			case R.id.ll_addHelp:
				Intent intent_helpGoods = new Intent();
				intent_helpGoods.putExtra(ConfigUtil.KEY_WEBVIEW, ConfigUtil.WEBVIEW_TAG_HELP);
				intent_helpGoods.setClass(getActivity(), WLPWebView.class);
				startActivity(intent_helpGoods);
				if (popWindow.isShowing())
					popWindow.dismiss();
				break;
			case R.id.iv_wlpAdd:
				// The stored identity decides which publish entry the menu offers.
				String identityString = SharePreferenceUtil.getIdentity(getActivity());
				if (popWindow != null) {
					popWindow = null;
					showPopWindow(iv_wlpAdd, identityString);
				} else {
					showPopWindow(iv_wlpAdd, identityString);
				}
				break;
			case R.id.rl_intentNo:
				// Tapping the no-network panel opens the system wireless settings.
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				break;
			case R.id.tv_falsh:
				// The retry text reruns the same flow as pull-to-refresh.
				refresh();
				break;
			}
		}
	}
}
