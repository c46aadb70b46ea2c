/*
 * Runs the app's main screen, a bottom tab bar that switches between fragments held in one
 * container, with a different tab set for the "driver" and "ownerGoods" identities. onCreate picks
 * the starting tab from the "index" intent extra, or from setShowFragmentGoods when that extra is
 * absent, and starts the location service. Tab clicks go through onClick to showFragment, which
 * hides the other fragments, adds the target fragment on its first use, and recolours the tab
 * icons and labels. A background thread fetches version info and posts the result to a main-thread
 * Handler, which may show an update dialog.
 */
package com.syvovik.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.syvovik.fm.CarSourceFragment;
import com.syvovik.fm.GoodsFragment;
import com.syvovik.fm.InsuranceFragment;
import com.syvovik.fm.LineFragment;
import com.syvovik.fm.MyFragment;
import com.syvovik.fm.ShipmentsFragment;
import com.syvovik.service.DownloadService;
import com.syvovik.service.LocationService;
import com.syvovik.util.HttpDownload;
import com.syvovik.util.KApplication;
import com.syvovik.util.MyUtil;
import com.syvovik.util.SharePreferenceUtil;
import com.syvovik.util.ConfigUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 主界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Becomes true on the first back press and goes back to false 2000 ms later; a second press
	 * while it is true really exits.
	 */
	private boolean isExit = false;
	/**
	 * Identity read from preferences in onCreate; only the values "driver" and "ownerGoods" choose
	 * a tab set, and it must be non-null because equals is called on it.
	 */
	private String identity;
	/**
	* 版本更新
	*/
	private static final int SUCCESS = 1;
	/**
	 * SUCCESS and FAIL are the msg.what codes the update thread sends to handler; any other code
	 * falls to the default case and is ignored.
	 */
	private static final int FAIL = 2;
	/**
	 * Created in update() before the download thread starts, so the thread never sends to a null
	 * handler.
	 */
	private Handler handler;
	/** 底部监听布局*/
	private RelativeLayout rl_bottomGoods,rl_bottomLine,rl_bottomCar,rl_bottomShipments,rl_bottomGame,rl_bottomMy;
	/** 底部监听文字*/
	private TextView tv_bottomGoods,tv_bottomLine,tv_bottomCar,tv_bottomShipments,tv_bottomGame,tv_bottomMy;
	/** 底部监听图标*/
	
	private ImageView iv_bottomGoods,iv_bottomLine,iv_bottomCar,iv_bottomShipments,iv_bottomGame,iv_bottomMy;
	
	/**
	 * Created lazily and kept for the activity's lifetime so that switching tabs only hides and
	 * shows them and does not recreate them; insuranceFragment and myFragment are shared by both
	 * identities.
	 */
	private GoodsFragment goodsFragment;
	private LineFragment lineFragment;
	private InsuranceFragment insuranceFragment;
	private MyFragment myFragment;
    /** fragment用于接收handler*/
	private Handler handlerFragment;
	/** 货主用户的fragment*/
	private CarSourceFragment carSourceFragment;
	private ShipmentsFragment shipmentsFragment;

	/**
	 * Order matters here: initWidget must run before any call to showFragment or
	 * setShowFragmentGoods, because both write to the tab views it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// When getCurrentNetworkType reports "无" (none), only a toast is shown, and update() never
		// runs, so handler stays null.
		if (getCurrentNetworkType().equals("无")) {
			MyUtil.showToastString(MainActivity.this, "请检查网络并连接");
		}else {
			update();
		}
		initWidget();
		identity = SharePreferenceUtil.getIdentity(MainActivity.this);
		//判断是从哪个界面过来需要展示哪个页面
		if (getIntent().getIntExtra("index", 0) != 0) {
			// A non-zero "index" extra from the calling screen picks the tab directly; for
			// example, 4 opens the My tab, while a value outside 1 to 4 builds the fragments but
			// shows none.
			showFragment(getIntent().getIntExtra("index", 0), identity);
		}else {
			//展示货源
			setShowFragmentGoods(identity);
		}
		// Registers this activity with the application object, which keeps a list of open
		// activities.
		KApplication.getInstance().addActivity(this);
		// The location service is started on every onCreate; starting an already running service
		// just delivers a new start command to it.
		startService(new Intent(this,LocationService.class));
	}
	
	/**
	 * 功能描述: 供fragment设置接收消息的handler
	 */
	public void setHandler(Handler handler){
		// The fragment that registers here receives the identity message that showFragment sends
		// whenever the tab at index 3 is selected; a later call replaces the earlier handler.
		handlerFragment = handler;
	}
	
	/**
	 * 功能描述: 初始化Widget
	 */
	private void initWidget() {
		// All six tab layouts are looked up, but each identity makes one pair of them GONE.
		rl_bottomGoods = (RelativeLayout) findViewById(R.id.rl_bottomGoods);
		rl_bottomLine = (RelativeLayout) findViewById(R.id.rl_bottomLine);
		rl_bottomCar = (RelativeLayout) findViewById(R.id.rl_bottomCar);
		rl_bottomShipments = (RelativeLayout) findViewById(R.id.rl_bottomShipments);
		rl_bottomGame = (RelativeLayout) findViewById(R.id.rl_bottomGame);
		rl_bottomMy = (RelativeLayout) findViewById(R.id.rl_bottomMy);
		tv_bottomGoods = (TextView) findViewById(R.id.tv_bottomGoods);
		tv_bottomLine = (TextView) findViewById(R.id.tv_bottomLine);
		tv_bottomCar = (TextView) findViewById(R.id.tv_bottomCar);
		tv_bottomShipments = (TextView) findViewById(R.id.tv_bottomShipments);
		tv_bottomGame = (TextView) findViewById(R.id.tv_bottomGame);
		tv_bottomMy = (TextView) findViewById(R.id.tv_bottomMy);
		iv_bottomGoods = (ImageView) findViewById(R.id.iv_bottomGoods);
		iv_bottomLine = (ImageView) findViewById(R.id.iv_bottomLine);
		iv_bottomCar = (ImageView) findViewById(R.id.iv_bottomCar);
		iv_bottomShipments = (ImageView) findViewById(R.id.iv_bottomShipments);
		iv_bottomGame = (ImageView) findViewById(R.id.iv_bottomGame);
		iv_bottomMy = (ImageView) findViewById(R.id.iv_bottomMy);
		
		// Every tab sends its click to this activity's onClick, which tells the tabs apart by view
		// id.
		rl_bottomGoods.setOnClickListener(this);
		rl_bottomLine.setOnClickListener(this);
		rl_bottomCar.setOnClickListener(this);
		rl_bottomShipments.setOnClickListener(this);
		rl_bottomGame.setOnClickListener(this);
		rl_bottomMy.setOnClickListener(this);
	}
	
	/**
	 * 功能描述: 显示货源的fragment,和initWidget方法在一起使用，初始化显示
	 */
	private void setShowFragmentGoods(String identity) {
		// Same lazy creation as in showFragment, so whichever of the two methods runs first, the
		// other finds the same instances.
		if (goodsFragment == null) {
			goodsFragment = new GoodsFragment();
		}
		if (lineFragment == null) {
			lineFragment = new LineFragment();
		}
		if (insuranceFragment == null) {
			insuranceFragment = new InsuranceFragment();
		}
		if (myFragment == null) {
			myFragment = new MyFragment();
		}
		if (carSourceFragment == null) {
			carSourceFragment = new CarSourceFragment();
		}
		if (shipmentsFragment == null) {
			shipmentsFragment = new ShipmentsFragment();
		}
		
		// Does the same as showFragment(1, identity). For an identity other than the two known
		// ones no fragment is shown; only the shared tabs are reset to gray.
		if (identity.equals("driver")) {
			if (!goodsFragment.isAdded()) {
				getSupportFragmentManager().beginTransaction().hide(lineFragment).hide(insuranceFragment).hide(myFragment).add(R.id.fl_wlp, goodsFragment).show(goodsFragment).commitAllowingStateLoss();
			}else {
				getSupportFragmentManager().beginTransaction().hide(lineFragment).hide(insuranceFragment).hide(myFragment).show(goodsFragment).commitAllowingStateLoss();
			}
			rl_bottomGoods.setVisibility(View.VISIBLE);
			rl_bottomLine.setVisibility(View.VISIBLE);
			rl_bottomCar.setVisibility(View.GONE);
			rl_bottomShipments.setVisibility(View.GONE);
			tv_bottomGoods.setTextColor(getResources().getColor(R.color.bottom_bar_green_text));
			tv_bottomLine.setTextColor(getResources().getColor(R.color.bottom_bar_gray_text));
			iv_bottomGoods.setBackgroundResource(R.drawable.goods_green);
			iv_bottomLine.setBackgroundResource(R.drawable.line);
		}else if (identity.equals("ownerGoods")){
			if (!carSourceFragment.isAdded()) {
				getSupportFragmentManager().beginTransaction().hide(shipmentsFragment).hide(insuranceFragment).hide(myFragment).add(R.id.fl_wlp, carSourceFragment).show(carSourceFragment).commitAllowingStateLoss();
			}else {
				getSupportFragmentManager().beginTransaction().hide(shipmentsFragment).hide(insuranceFragment).hide(myFragment).show(carSourceFragment).commitAllowingStateLoss();
			}
			rl_bottomGoods.setVisibility(View.GONE);
			rl_bottomLine.setVisibility(View.GONE);
			rl_bottomCar.setVisibility(View.VISIBLE);
			rl_bottomShipments.setVisibility(View.VISIBLE);
			tv_bottomCar.setTextColor(getResources().getColor(R.color.car_user_orange));
			tv_bottomShipments.setTextColor(getResources().getColor(R.color.bottom_bar_gray_text));
			iv_bottomCar.setBackgroundResource(R.drawable.car_source_orange);
			iv_bottomShipments.setBackgroundResource(R.drawable.shipment);
		}
		// The shared insurance and My tabs are reset to their unselected gray look for both
		// identities.
		tv_bottomGame.setTextColor(getResources().getColor(R.color.bottom_bar_gray_text));
		tv_bottomMy.setTextColor(getResources().getColor(R.color.bottom_bar_gray_text));
		iv_bottomGame.setBackgroundResource(R.drawable.insurance);
		iv_bottomMy.setBackgroundResource(R.drawable.my);
	}
	
	/**
	 * 功能描述: fragmentManager控制fragment
	 */
	public void showFragment(int index,String typeUser) { 
		// Each branch hides the other three fragments of the identity's set, adds the target to
		// R.id.fl_wlp on its first show (isAdded is false) and otherwise just shows it.
		// commitAllowingStateLoss lets the switch run even after the state has been saved, though
		// such a change may be lost on restore.
		if (goodsFragment == null) {
			goodsFragment = new GoodsFragment();
		}
		if (lineFragment == null) {
			lineFragment = new LineFragment();
		}
		if (insuranceFragment == null) {
			insuranceFragment = new InsuranceFragment();
		}
		if (myFragment == null) {
			myFragment = new MyFragment();
		}
		if (carSourceFragment == null) {
			carSourceFragment = new CarSourceFragment();
		}
		if (shipmentsFragment == null) {
			shipmentsFragment = new ShipmentsFragment();
		}
		// Index 1 is the first tab: goods for a driver (green highlight), car source for
		// ownerGoods (orange highlight).
		if (index == 1) {
			if (typeUser.equals("driver")) {
				if (!goodsFragment.isAdded()) {
					getSupportFragmentManager().beginTransaction().hide(lineFragment).hide(insuranceFragment).hide(myFragment).add(R.id.fl_wlp, goodsFragment).show(goodsFragment).commitAllowingStateLoss();
				}else {
					getSupportFragmentManager().beginTransaction().hide(lineFragment).hide(insuranceFragment).hide(myFragment).show(goodsFragment).commitAllowingStateLoss();
				}
				rl_bottomGoods.setVisibility(View.VISIBLE);
				rl_bottomLine.setVisibility(View.VISIBLE);
				rl_bottomCar.setVisibility(View.GONE);
				rl_bottomShipments.setVisibility(View.GONE);
				tv_bottomGoods.setTextColor(getResources().getColor(R.color.bottom_bar_green_text));
				tv_bottomLine.setTextColor(getResources().getColor(R.color.bottom_bar_gray_text));
				iv_bottomGoods.setBackgroundResource(R.drawable.goods_green);
				iv_bottomLine.setBackgroundResource(R.drawable.line);
			}else if (typeUser.equals("ownerGoods")){
				if (!carSourceFragment.isAdded()) {
					getSupportFragmentManager().beginTransaction().hide(shipmentsFragment).hide(insuranceFragment).hide(myFragment).add(R.id.fl_wlp, carSourceFragment).show(carSourceFragment).commitAllowingStateLoss();
				}else {
					getSupportFragmentManager().beginTransaction().hide(shipmentsFragment).hide(insuranceFragment).hide(myFragment).show(carSourceFragment).commitAllowingStateLoss();
				}
				rl_bottomGoods.setVisibility(View.GONE);
				rl_bottomLine.setVisibility(View.GONE);
				rl_bottomCar.setVisibility(View.VISIBLE);
				rl_bottomShipments.setVisibility(View.VISIBLE);
				tv_bottomCar.setTextColor(getResources().getColor(R.color.car_user_orange));
				tv_bottomShipments.setTextColor(getResources().getColor(R.color.bottom_bar_gray_text));
				iv_bottomCar.setBackgroundResource(R.drawable.car_source_orange);
				iv_bottomShipments.setBackgroundResource(R.drawable.shipment);
			}
			tv_bottomGame.setTextColor(getResources().getColor(R.color.bottom_bar_gray_text));
			tv_bottomMy.setTextColor(getResources().getColor(R.color.bottom_bar_gray_text));
			iv_bottomGame.setBackgroundResource(R.drawable.insurance);
			iv_bottomMy.setBackgroundResource(R.drawable.my);
		}else if (index == 2) {
			// Index 2 is the second tab: line for a driver, shipments for ownerGoods; the tab pair
			// that does not belong to this identity is hidden again as well.
			if (typeUser.equals("driver")) {
				rl_bottomGoods.setVisibility(View.VISIBLE);
				rl_bottomLine.setVisibility(View.VISIBLE);
				rl_bottomCar.setVisibility(View.GONE);
				rl_bottomShipments.setVisibility(View.GONE);
				if (!lineFragment.isAdded()) {
					getSupportFragmentManager().beginTransaction().hide(goodsFragment).hide(insuranceFragment).hide(myFragment).add(R.id.fl_wlp, lineFragment).show(lineFragment).commitAllowingStateLoss();
				}else {
					getSupportFragmentManager().beginTransaction().hide(goodsFragment).hide(insuranceFragment).hide(myFragment).show(lineFragment).commitAllowingStateLoss();
				}
				tv_bottomGoods.setTextColor(getResources().getColor(R.color.bottom_bar_gray_text));
				tv_bottomLine.setTextColor(getResources().getColor(R.color.bottom_bar_green_text));
				iv_bottomGoods.setBackgroundResource(R.drawable.goods);
				iv_bottomLine.setBackgroundResource(R.drawable.line_green);
			}else if (typeUser.equals("ownerGoods")){
				rl_bottomGoods.setVisibility(View.GONE);
				rl_bottomLine.setVisibility(View.GONE);
				rl_bottomCar.setVisibility(View.VISIBLE);
				rl_bottomShipments.setVisibility(View.VISIBLE);
				if (!shipmentsFragment.isAdded()) {
					getSupportFragmentManager().beginTransaction().hide(carSourceFragment).hide(insuranceFragment).hide(myFragment).add(R.id.fl_wlp, shipmentsFragment).show(shipmentsFragment).commitAllowingStateLoss();
				}else {
					getSupportFragmentManager().beginTransaction().hide(carSourceFragment).hide(insuranceFragment).hide(myFragment).show(shipmentsFragment).commitAllowingStateLoss();
				}
				tv_bottomCar.setTextColor(getResources().getColor(R.color.bottom_bar_gray_text));
				tv_bottomShipments.setTextColor(getResources().getColor(R.color.car_user_orange));
				iv_bottomCar.setBackgroundResource(R.drawable.car_source);
				iv_bottomShipments.setBackgroundResource(R.drawable.shipment_orange);
			}
			tv_bottomGame.setTextColor(getResources().getColor(R.color.bottom_bar_gray_text));
			tv_bottomMy.setTextColor(getResources().getColor(R.color.bottom_bar_gray_text));
			iv_bottomGame.setBackgroundResource(R.drawable.insurance);
			iv_bottomMy.setBackgroundResource(R.drawable.my);
		}else if (index == 3) {
			// Index 3 is the shared insurance tab, highlighted green for a driver and orange for
			// ownerGoods, the same colours each identity uses for its other tabs.
			if (typeUser.equals("driver")) {
				rl_bottomGoods.setVisibility(View.VISIBLE);
				rl_bottomLine.setVisibility(View.VISIBLE);
				rl_bottomCar.setVisibility(View.GONE);
				rl_bottomShipments.setVisibility(View.GONE);
				if (!insuranceFragment.isAdded()) {
					getSupportFragmentManager().beginTransaction().hide(goodsFragment).hide(lineFragment).hide(myFragment).add(R.id.fl_wlp, insuranceFragment).show(insuranceFragment).commitAllowingStateLoss();
				}else {
					getSupportFragmentManager().beginTransaction().hide(goodsFragment).hide(lineFragment).hide(myFragment).show(insuranceFragment).commitAllowingStateLoss();
				}
				tv_bottomGoods.setTextColor(getResources().getColor(R.color.bottom_bar_gray_text));
				tv_bottomLine.setTextColor(getResources().getColor(R.color.bottom_bar_gray_text));
				iv_bottomGoods.setBackgroundResource(R.drawable.goods);
				iv_bottomLine.setBackgroundResource(R.drawable.line);
				tv_bottomGame.setTextColor(getResources().getColor(R.color.bottom_bar_green_text));
				tv_bottomMy.setTextColor(getResources().getColor(R.color.bottom_bar_gray_text));
				iv_bottomGame.setBackgroundResource(R.drawable.insurance_green);
				iv_bottomMy.setBackgroundResource(R.drawable.my);
			}else if (typeUser.equals("ownerGoods")){
				rl_bottomGoods.setVisibility(View.GONE);
				rl_bottomLine.setVisibility(View.GONE);
				rl_bottomCar.setVisibility(View.VISIBLE);
				rl_bottomShipments.setVisibility(View.VISIBLE);
				if (!insuranceFragment.isAdded()) {
					getSupportFragmentManager().beginTransaction().hide(carSourceFragment).hide(shipmentsFragment).hide(myFragment).add(R.id.fl_wlp, insuranceFragment).show(insuranceFragment).commitAllowingStateLoss();
				}else {
					getSupportFragmentManager().beginTransaction().hide(carSourceFragment).hide(shipmentsFragment).hide(myFragment).show(insuranceFragment).commitAllowingStateLoss();
				}
				tv_bottomCar.setTextColor(getResources().getColor(R.color.bottom_bar_gray_text));
				tv_bottomShipments.setTextColor(getResources().getColor(R.color.bottom_bar_gray_text));
				iv_bottomCar.setBackgroundResource(R.drawable.car_source);
				iv_bottomShipments.setBackgroundResource(R.drawable.shipment);
				tv_bottomGame.setTextColor(getResources().getColor(R.color.car_user_orange));
				tv_bottomMy.setTextColor(getResources().getColor(R.color.bottom_bar_gray_text));
				iv_bottomGame.setBackgroundResource(R.drawable.insurance_orange);
				iv_bottomMy.setBackgroundResource(R.drawable.my);
			}
			// Tells the registered fragment which identity is active: what is 1 for "driver", 2
			// for "ownerGoods", and otherwise keeps Message's default of 0; obj carries the
			// identity string itself.
			Message msg = new Message();
			msg.obj = SharePreferenceUtil.getIdentity(MainActivity.this);
			if (SharePreferenceUtil.getIdentity(MainActivity.this).equals("driver")) {
				msg.what = 1;
			}else if (SharePreferenceUtil.getIdentity(MainActivity.this).equals("ownerGoods")) {
				msg.what = 2;
			}
			// Without a registered fragment handler the message is simply dropped.
			if (handlerFragment != null && !"".equals(handlerFragment)) {	
				 handlerFragment.sendMessage(msg);
			}
			 
		}else if (index == 4) {
			// Index 4 is the shared My tab; the fragment is the same for both identities, and only
			// the colours and the fragments it hides differ.
			if (typeUser.equals("driver")) {
				rl_bottomGoods.setVisibility(View.VISIBLE);
				rl_bottomLine.setVisibility(View.VISIBLE);
				rl_bottomCar.setVisibility(View.GONE);
				rl_bottomShipments.setVisibility(View.GONE);
				if (!myFragment.isAdded()) {
					getSupportFragmentManager().beginTransaction().hide(goodsFragment).hide(lineFragment).hide(insuranceFragment).add(R.id.fl_wlp, myFragment).show(myFragment).commitAllowingStateLoss();
				}else {
					getSupportFragmentManager().beginTransaction().hide(goodsFragment).hide(lineFragment).hide(insuranceFragment).show(myFragment).commitAllowingStateLoss();
				}
				tv_bottomGoods.setTextColor(getResources().getColor(R.color.bottom_bar_gray_text));
				tv_bottomLine.setTextColor(getResources().getColor(R.color.bottom_bar_gray_text));
				iv_bottomGoods.setBackgroundResource(R.drawable.goods);
				iv_bottomLine.setBackgroundResource(R.drawable.line);
				tv_bottomGame.setTextColor(getResources().getColor(R.color.bottom_bar_gray_text));
				tv_bottomMy.setTextColor(getResources().getColor(R.color.bottom_bar_green_text));
				iv_bottomGame.setBackgroundResource(R.drawable.insurance);
				iv_bottomMy.setBackgroundResource(R.drawable.my_green);
			}else if (typeUser.equals("ownerGoods")){
				rl_bottomGoods.setVisibility(View.GONE);
				rl_bottomLine.setVisibility(View.GONE);
				rl_bottomCar.setVisibility(View.VISIBLE);
				rl_bottomShipments.setVisibility(View.VISIBLE);
				if (!myFragment.isAdded()) {
					getSupportFragmentManager().beginTransaction().hide(carSourceFragment).hide(shipmentsFragment).hide(insuranceFragment).add(R.id.fl_wlp, myFragment).show(myFragment).commitAllowingStateLoss();
				}else {
					getSupportFragmentManager().beginTransaction().hide(carSourceFragment).hide(shipmentsFragment).hide(insuranceFragment).show(myFragment).commitAllowingStateLoss();
				}
				tv_bottomCar.setTextColor(getResources().getColor(R.color.bottom_bar_gray_text));
				tv_bottomShipments.setTextColor(getResources().getColor(R.color.bottom_bar_gray_text));
				iv_bottomCar.setBackgroundResource(R.drawable.car_source);
				iv_bottomShipments.setBackgroundResource(R.drawable.shipment);
				tv_bottomGame.setTextColor(getResources().getColor(R.color.bottom_bar_gray_text));
				tv_bottomMy.setTextColor(getResources().getColor(R.color.car_user_orange));
				iv_bottomGame.setBackgroundResource(R.drawable.insurance);
				iv_bottomMy.setBackgroundResource(R.drawable.my_orange);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that MyUtil.isFastClick reports as too quick are ignored, which keeps rapid taps
		// from stacking transactions.
		if (!MyUtil.isFastClick()) {
			switch (v.getId()) {
			/**
			 * 描述:底部监听（司机，货源、车源切换）
			 */
			case R.id.rl_bottomGoods:
				// The goods and line tabs are visible only for a driver, and the car and shipments
				// tabs only for ownerGoods, so their identity can be a constant.
				showFragment(1, "driver");
				break;
			case R.id.rl_bottomLine:
				showFragment(2, "driver");
				break;
				
			case R.id.rl_bottomCar:
				showFragment(1, "ownerGoods");
				break;
			case R.id.rl_bottomShipments:
				showFragment(2, "ownerGoods");
				break;
			// The shared tabs have no fixed identity, so it is read from preferences again on each
			// click.
			case R.id.rl_bottomGame:
				showFragment(3, SharePreferenceUtil.getIdentity(MainActivity.this));
				break;
			case R.id.rl_bottomMy:
				showFragment(4, SharePreferenceUtil.getIdentity(MainActivity.this));
				break;
			default:
				break;
			}
		}
	}
	
	  /**
	 * 功能描述: 在子线程中下载最新版本信息
	 */
	private void downUpdateInfo() {
		// Runs the blocking HTTP request off the main thread; the Message is created when the
		// thread object is built and is sent exactly once.
		new Thread() {
			Message msg = new Message();
			public void run() {
				// 网络请求放在子线程中
				HttpDownload httpDownload = new HttpDownload();
				String update_info = httpDownload
						.download(ConfigUtil.UPDATE_PATH);
				
				// HttpDownload signals a failed request with the string "error"; any other text is
				// passed on as the JSON body.
				if (update_info.equals("error")) {
					msg.what = FAIL;
					handler.sendMessage(msg);
				}else {
					msg.obj = update_info;
					msg.what = SUCCESS;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}
	
	/**
	 * 功能描述: 更新最新版本
	 */
	private void update() {
		// A Handler built with no Looper argument on the main thread delivers handleMessage on the
		// UI thread, which is what lets it build the dialog.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS:
					String update_json = (String) msg.obj;
				try {
					// Expects a body shaped like
					// {"result":{"version":..,"filesize":..,"updatetext":..}}; a missing key or
					// bad JSON throws JSONException and skips the dialog.
					JSONObject jsonObject = new JSONObject(update_json).getJSONObject("result");
					final String version = jsonObject.getString("version");
					//需要更新
					if (!version.equals(MyUtil.getAppVersionName(MainActivity.this))) {
						// 返回版本号与当前版本号不同，显示对话框
						final AlertDialog myDialog = new AlertDialog.Builder(MainActivity.this).create();
						// The dialog can only be closed with its own buttons, not by touching
						// outside it.
						myDialog.setCanceledOnTouchOutside(false);
						myDialog.show();
						// The custom layout is set after show(), once the dialog's own layout
						// setup has run, so findViewById below finds views from dialog_update.
						myDialog.getWindow().setContentView(R.layout.dialog_update);
						myDialog.getWindow().findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								myDialog.dismiss();
							}
						});
						// Confirming hands the download to DownloadService, so it goes on after
						// the dialog is dismissed.
						myDialog.getWindow().findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 启动后台下载Service
								Intent intent = new Intent(MainActivity.this, DownloadService.class);
								startService(intent);
								myDialog.dismiss();
							}
						});
						
						TextView tv_version = (TextView) myDialog.getWindow().findViewById(R.id.tv_version);
						tv_version.setText("软件版本："+version);
						TextView tv_filesize = (TextView) myDialog.getWindow().findViewById(R.id.tv_filesize);
						// If this or the next getString throws, the dialog is already on screen
						// with its buttons wired, and only these labels stay unset.
						tv_filesize.setText("文件大小："+jsonObject.getString("filesize"));
						TextView tv_update_text = (TextView) myDialog.getWindow().findViewById(R.id.tv_update_text);
						tv_update_text.setText("更新内容："+"\n"+jsonObject.getString("updatetext"));
						
					}
				} catch (JSONException e) {
					// A parse failure is only printed; the user gets no message.
					e.printStackTrace();
				}
				break;
				case FAIL:
					// FAIL shows the shared network-failure toast.
					MyUtil.showToastIntentFail(MainActivity.this);
					break;

				default:
					break;
				}
			}
		};
		// handler需在下载线程发送消息之前创建
		downUpdateInfo();
	}
	
	
	@Override
	public void onBackPressed() {
		// Example: a press at 0 s shows the toast and a press at 1.5 s exits; if the second press
		// comes at 2.5 s, the flag has already been reset, so the toast shows again.
		if (isExit) {
			super.onBackPressed();
		}else{
			isExit = true;
			MyUtil.showToastString(MainActivity.this, "再按一次退出程序");
			// Posted to the main thread, so isExit is only ever read and written on that one
			// thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// The analytics agent's onPause and onResume calls are paired with the activity's own
		// lifecycle so it can time each visit to this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
}
