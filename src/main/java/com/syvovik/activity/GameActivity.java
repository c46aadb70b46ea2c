/*
 * Shows a server-fed list of activity entries, twenty at a time, and opens a detail screen for the
 * tapped entry. onCreate tints the title bar by the stored identity, sets up the image loader,
 * then requests offset 0. getActivityData posts an AES-encrypted JSON request; on success it
 * appends the page to list_addParseGame and passes that list to parseReturnActivity. onRefresh and
 * onLoadMore move the shared start offset. The response handler checks that offset to drop stale
 * pages, and onFailure rolls it back. A popup menu, built on demand, routes to other screens
 * through onClick.
 */
package com.syvovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.syvovik.adapter.ActivityAdapter;
import com.syvovik.entity.GoodsEntity;
import com.syvovik.entity.GoodsInfoEntity;
import com.syvovik.ui.XListView;
import com.syvovik.util.ConfigUtil;
import com.syvovik.util.MyUtil;
import com.syvovik.util.ParseUtil;
import com.syvovik.util.SharePreferenceUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

//身份类型titlebar变色
public class GameActivity extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {
	private XListView lv_fragmentGame;
	private TextView tv_title;
	private RelativeLayout rl_wlpTitle;
	private ImageView iv_wlpBack, iv_wlpAdd;
	/**
	 * Role read from preferences in onCreate. "driver" and "ownerGoods" each pick a title colour;
	 * any other value keeps the layout's default.
	 */
	private String identity;
	private DisplayImageOptions options;
	/**
	 * Rows of the most recent reply only, replaced by each successful response; the accumulated
	 * rows live in list_addParseGame.
	 */
	private List<GoodsInfoEntity> list_parseGame;
	private ActivityAdapter adapter_activity;
	private PopupWindow popWindow;
	/**
	 * Last parsed reply; the request callback reads its code and errorCode.
	 */
	private GoodsInfoEntity parseGame;
	private Button button;
	private List<GoodsInfoEntity> list_addParseGame = new ArrayList<GoodsInfoEntity>();// 存储xlistview的货源数据，每页20行
	/**
	 * Offset of the latest page requested, kept as a string. It is "0" on first load and refresh,
	 * rises by 20 on each load-more and drops by 20 when that load-more fails. parseReturnActivity
	 * checks it for "0" to choose between building a new adapter and notifying the existing one.
	 */
	private String start = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fm_game);
		// equals is called on this value below, so the stored identity must be non-null here.
		identity=SharePreferenceUtil.getIdentity(GameActivity.this);
		initWidget();
		if (identity.equals("driver")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.title_bg));
		} else if (identity.equals("ownerGoods")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.car_user_orange));
		}
		// Must run before any reply reaches parseReturnActivity, which hands options to the
		// adapter.
		loadImage();
		getActivityData("0");

	}
	private void initWidget() {
		list_parseGame=new ArrayList<GoodsInfoEntity>();
		lv_fragmentGame = (XListView) findViewById(R.id.lv_fragmentGame);
		rl_wlpTitle = (RelativeLayout) findViewById(R.id.rl_wlpTitle);
		iv_wlpBack = (ImageView) findViewById(R.id.iv_wlpBack);
		tv_title = (TextView) findViewById(R.id.tv_wlpTitle);
		iv_wlpAdd = (ImageView) findViewById(R.id.iv_wlpAdd);
		iv_wlpAdd.setVisibility(View.GONE);
		tv_title.setText("活动");
		iv_wlpAdd.setOnClickListener(this);
		iv_wlpBack.setOnClickListener(this);
		// 上拉加载
		lv_fragmentGame.setPullLoadEnable(true);
		// The position is reduced by one, so list position 1 maps to index 0 of list_addParseGame.
		// The entry's link and title go to AdDetailActivity as adHref and adName.
		lv_fragmentGame.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent_activity=new Intent();
				intent_activity.putExtra("adHref",list_addParseGame.get(position-1).activityHref);
				intent_activity.putExtra("adName",list_addParseGame.get(position-1).activityTitle);
				intent_activity.setClass(GameActivity.this, AdDetailActivity.class);
				startActivity(intent_activity);
			}
		});

	}
	/**
	 * 请求活动数据
	 * 
	 */
	private void getActivityData(String start) {

		// 拿到token,userId，loginname
		String tokenStr = SharePreferenceUtil.getSharedUserInfo(
				GameActivity.this).getToken();
		String userId = SharePreferenceUtil
				.getSharedUserInfo(GameActivity.this).getUserId();
		String unameStr = SharePreferenceUtil.getSharedUserInfo(
				GameActivity.this).getLoginName();
		// The request carries the stored token, user id and login name, plus the offset and a
		// fixed page size of "20". That size matches the step used by onLoadMore and onFailure.
		GoodsEntity activityEntity = new GoodsEntity(tokenStr, userId,
				unameStr, start, "20");

		// 生成Json格式数据
		String activityJson = MyUtil.createJsonString(activityEntity);
		String aesJson = null;
		try {
			// If encryption throws, the stack trace is printed and aesJson stays null; the post
			// below still runs.
			aesJson = MyUtil.aes(activityJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 发送请求
		AsyncHttpClient activityClient = new AsyncHttpClient();
		activityClient.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		activityClient.setSSLSocketFactory(MyUtil.getSocketFactory(this));
		RequestParams activityParams = new RequestParams();
		// The whole encrypted payload travels as the single form field info.
		activityParams.put("info", aesJson);
		activityClient.post(ConfigUtil.ACTION_ACTIVITY, activityParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Decoded with the platform default charset; an empty body skips all
						// handling.
						String returnActivity = new String(responseBody);
						if (returnActivity != null
								&& !"".equals(returnActivity)) {
							parseGame = ParseUtil
									.parseGoodsDetail(returnActivity);
							list_parseGame = parseGame.info.infolist;
							if (parseGame.code.equals("0")) {
								// start here is the offset this request was sent with;
								// GameActivity.this.start is the current one. Suppose a load-more
								// for "40" is still in flight when onRefresh resets the field to
								// "0". Its reply arrives, 40 > 0 holds, and it is dropped, so old
								// rows do not follow the refreshed first page.
								if (Integer.valueOf(start) > Integer.valueOf(GameActivity.this.start)) {
									return; // 刷新前发出的加载更多，不再追加
								}
								// Appends to the same list instance the adapter was built over, so
								// later pages only need a notify.
								for (int i = 0; i < list_parseGame.size(); i++) {
									list_addParseGame.add(list_parseGame.get(i));
								}
								parseReturnActivity(list_addParseGame);
							} else if (parseGame.code.equals("1")
									|| parseGame.code.equals("8")
									|| parseGame.code.equals("9")) {
								// Codes 1, 8 and 9 show the server's message, open LoginActivity
								// and close this screen; any other non-zero code only shows the
								// message.
								MyUtil.showToastString(GameActivity.this,
										parseGame.errorCode);
								Intent intentLogin = new Intent(
										GameActivity.this, LoginActivity.class);
								startActivity(intentLogin);
								finish();
							} else {
								Toast.makeText(GameActivity.this,
										parseGame.errorCode, Toast.LENGTH_SHORT)
										.show();

							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyUtil.showToastIntentFail(GameActivity.this);
						// Rolls back only a load-more that is still the latest request. With the
						// field at "40" and this request for "40", the field returns to "20", so
						// the next onLoadMore asks for 40 again. A failed first page or refresh
						// (start "0") changes nothing.
						if (!start.equals("0") && start.equals(GameActivity.this.start)) { // 加载更多失败，下次仍取这一页
							GameActivity.this.start = String.valueOf(Integer.valueOf(start) - 20);
						}
					}
				});

	}
	// 图像缓存配置
		private void loadImage() {
			// Configures the global ImageLoader singleton. It uses an uncapped disk cache under an
			// imageloader/Cache folder, MD5-named files, three loading threads and a
			// frequency-limited memory cache of 2 * 1024 * 1024 = 2,097,152 bytes.
			File cacheDir = StorageUtils.getOwnCacheDirectory(this,
					"imageloader/Cache");
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
					GameActivity.this)
					.discCache(new UnlimitedDiskCache(cacheDir))// 自定义缓存路径
					.threadPoolSize(3)
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.writeDebugLogs()
					.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
					.build();
			// init must precede any display call. The options built next show a loading
			// placeholder, use one fallback image for both an empty URI and a failed load, and
			// cache in memory and on disk.
			ImageLoader.getInstance().init(configuration);
			ImageLoader.getInstance();
			// DisplayImageOption 作为 display 系列函数参数出现
			// 加载中的图片
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.loading_game)
					.showImageForEmptyUri(R.drawable.loading_game_fail)
					.showImageOnFail(R.drawable.loading_game_fail)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.build();
		}
	/**
	 * 渲染活动listView
	 * 
	 * @param listGame
	 */
	private void parseReturnActivity(List<GoodsInfoEntity> listGame) {
		// An empty accumulated list hides the list view entirely.
		if (listGame.size() != 0) {
			lv_fragmentGame.setVisibility(View.VISIBLE);
		} else {
			lv_fragmentGame.setVisibility(View.GONE);
		}
		// Checks the field, not the request offset. While start is "0", each render builds a fresh
		// adapter over listGame, which is the list_addParseGame instance. A render while start is
		// non-zero relies on an adapter made by an earlier render.
		if (start.equals("0")) {
			adapter_activity = new ActivityAdapter(GameActivity.this, listGame,options);
			lv_fragmentGame.setAdapter(adapter_activity);
		} else {
			adapter_activity.notifyDataSetChanged();
		}
		// The refresh and load-more listener is attached only here, so pull gestures reach
		// onRefresh and onLoadMore only after a page has rendered.
		lv_fragmentGame.setXListViewListener(this);

	}

	/**
	 * Called right after a request is posted, not when its reply arrives. Both progress indicators
	 * therefore stop at once, and the header shows the current time as yyyy-MM-dd HH:mm.
	 */
	private void onLoad() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		String str = dateFormat.format(curDate);
		lv_fragmentGame.stopRefresh();
		lv_fragmentGame.stopLoadMore();
		lv_fragmentGame.setRefreshTime(str);
	}
	/**
	 * 添加货运条目弹出下拉列表
	 * 
	 * @param parent
	 */
	private void showPopWindow(View parent, String identity) {
		// Hides the soft keyboard of whichever view holds focus before the popup opens.
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏软键盘
		}

		// The popup is built and shown only while popWindow is null. The iv_wlpAdd branch of
		// onClick clears the field first, so each tap rebuilds it.
		if (popWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.goods_add, null);

			popWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// The popup is focusable, with outside touches and a background drawable, so a tap
			// outside closes it. It is placed near the top right, offset by 20 and 150 pixels.
			popWindow.setFocusable(true);
			popWindow.setOutsideTouchable(true);
			popWindow.setBackgroundDrawable(new BitmapDrawable());
			popWindow.showAtLocation(parent, Gravity.RIGHT | Gravity.TOP, 20,
					150);
			LinearLayout ll_addOpinion, ll_addPublishRichScan, ll_addPublishShipment, ll_addPublishLine, ll_addService, ll_addHelp;
			ll_addOpinion = (LinearLayout) view.findViewById(R.id.ll_addOpinion);
			ll_addPublishRichScan = (LinearLayout) view.findViewById(R.id.ll_addPublishRichScan);
			ll_addPublishShipment = (LinearLayout) view.findViewById(R.id.ll_addPublishShipment);
			ll_addPublishLine = (LinearLayout) view.findViewById(R.id.ll_addPublishLine);
			ll_addService = (LinearLayout) view.findViewById(R.id.ll_addService);
			ll_addHelp = (LinearLayout) view.findViewById(R.id.ll_addHelp);
			// Uses the identity parameter, which shadows the field. Drivers see the publish-line
			// entry and goods owners the publish-shipment entry; other values keep the layout's
			// visibility.
			if(identity.equals("driver")){
				ll_addPublishShipment.setVisibility(View.GONE);
				ll_addPublishLine.setVisibility(View.VISIBLE);
			}else if(identity.equals("ownerGoods")){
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
	public void onClick(View v) {
		// Every click is gated by MyUtil.isFastClick; a tap it reports as too quick is ignored.
		if(!MyUtil.isFastClick()){
			switch (v.getId()) {
			case R.id.ll_addService:
				// Each popup entry closes the popup if it is showing, then or afterwards starts
				// its screen.
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				MyUtil.showDialogCall(GameActivity.this, "callPhone", "400-000-0000", "", "",button,"","");
				break;
			case R.id.ll_addHelp:
				Intent intent_helpGame = new Intent();
				// WLPWebView gets the help tag under ConfigUtil.KEY_WEBVIEW.
				intent_helpGame.putExtra(ConfigUtil.KEY_WEBVIEW, ConfigUtil.WEBVIEW_TAG_HELP);
				intent_helpGame.setClass(GameActivity.this, WLPWebView.class);
				startActivity(intent_helpGame);
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				break;
			case R.id.ll_addPublishLine:
				startActivity(new Intent(GameActivity.this, AddLineActivity.class));
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				break;
			case R.id.ll_addPublishRichScan:
				startActivity(new Intent(GameActivity.this, CaptureActivity.class));
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				break;
			case R.id.iv_wlpBack:
				finish();
				break;
			case R.id.ll_addOpinion:
				startActivity(new Intent(GameActivity.this, OpinionActivity.class));
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				break;
			case R.id.ll_addPublishShipment:
				Intent intent_game = new Intent();
				intent_game.putExtra("templeteId", "");
				intent_game.setClass(GameActivity.this, ShipmentActivity.class);
				startActivity(intent_game);
				
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				break;
			case R.id.iv_wlpAdd:

				String identityString = SharePreferenceUtil
						.getIdentity(GameActivity.this);
				// Both branches call showPopWindow. Nulling the field first makes it rebuild the
				// menu with the identity just read from preferences.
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
	@Override
	public void onRefresh() {
		// Clears the accumulated rows and notifies any existing adapter at once, so old rows
		// vanish before the first page returns.
		list_addParseGame.clear();
		if (adapter_activity != null) {// 首页未返回时还没有适配器
			adapter_activity.notifyDataSetChanged();
		}
		// Resetting to "0" before the request makes its reply build a new adapter. It also makes
		// any load-more reply still in flight fail the staleness check.
		start = "0";
		getActivityData("0");
		onLoad();
	}
	@Override
	public void onLoadMore() {
		// Advances the offset by one page before requesting it, e.g. "20" becomes "40"; onFailure
		// undoes this if the request fails.
		int startInt=Integer.valueOf(start);
		start = String.valueOf(startInt+20);
		getActivityData(start);
		onLoad();
	}
}
