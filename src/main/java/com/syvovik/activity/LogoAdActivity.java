/*
 * Shows the saved ad image fading in over two seconds, then routes by the stored user id. A skip
 * button leaves early instead. LogoActivity starts this screen only after finding a usable stored
 * ad address, and onCreate reads that address from SharePreferenceUtil.getWlpAd. The global
 * ImageLoader is set up in loadImage before the image is requested, and both the fade end and the
 * button decide the next screen from the same user id test. The two paths differ for users who are
 * not logged in: the fade sends them to LeadActivity and the button sends them to LoginActivity.
 */
package com.syvovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.syvovik.util.MyUtil;
import com.syvovik.util.SharePreferenceUtil;

import java.io.File;

public class LogoAdActivity extends Activity implements View.OnClickListener {
	/**
	 * Fade length in milliseconds, twice the length used by LogoActivity.
	 */
	public static final int ANIMATION_TIME = 2000;
	private Button btn_logoAd;
	private ImageView iv_logoAd;
	private DisplayImageOptions options;
	/**
	 * Set by getFirst from the "isFirst" key of the "first" preferences, with true as the default
	 * when the key is absent.
	 */
	private boolean getIsFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logoad);
		// Must run before displayImage, since it initialises the shared ImageLoader and builds
		// options, which is null until then.
		loadImage();
		iv_logoAd = (ImageView) findViewById(R.id.iv_logoAd);
		btn_logoAd = (Button) findViewById(R.id.btn_logoAd);
		btn_logoAd.setOnClickListener(this);
		// Loads asynchronously: loading_ad is shown until the image arrives, and loading_game_fail
		// is shown when the address is empty or the load fails.
		ImageLoader.getInstance().displayImage(
				SharePreferenceUtil.getWlpAd(this), iv_logoAd, options);
		getFirst();
		setAnimation(iv_logoAd);
	}

	private void getFirst() {
		SharedPreferences getSharedPreferences = getSharedPreferences("first",
				MODE_WORLD_READABLE);
		getIsFirst = getSharedPreferences.getBoolean("isFirst", true);
	}

	private void loadImage() {
		// 缓存文件的目录
		File cacheDir = StorageUtils.getOwnCacheDirectory(this,
				"imageloaderAd/Cache");
		// 载入图片的配置信息
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				this)
				.discCache(new UnlimitedDiskCache(cacheDir))// 缓存文件的路径
				.threadPoolSize(3)// 加载图片的线程数
				.discCacheFileNameGenerator(new Md5FileNameGenerator())// 将保存的时候的URI名称用MD5加密
				.writeDebugLogs()// 打印调试log，发布版本时最好去掉
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))// 内存缓存
				.build();

		ImageLoader.getInstance().init(configuration);
		ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_ad)// 图片下载前的显示
				.showImageForEmptyUri(R.drawable.loading_game_fail)// 当URL为空
				.showImageOnFail(R.drawable.loading_game_fail)// 加载失败
				.cacheInMemory(true).cacheOnDisc(true).build();

	}

	private void setAnimation(ImageView iv) {
		AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
		aa.setDuration(ANIMATION_TIME);
		iv.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After the fade, a user id of null, "" or "0" leads to LeadActivity and any other
				// id to MainActivity.
				String loginTag = SharePreferenceUtil.getSharedUserInfo(
						LogoAdActivity.this).getUserId();
				if (loginTag == null || loginTag.equals("0")
						|| "".equals(loginTag)) {
					startActivity(new Intent(LogoAdActivity.this,
							LeadActivity.class));
					LogoAdActivity.this.finish();
				} else {
					startActivity(new Intent(LogoAdActivity.this,
							MainActivity.class));
					LogoAdActivity.this.finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Taps that MyUtil.isFastClick reports as too quick are ignored.
		if (!MyUtil.isFastClick()) {
			switch (v.getId()) {
			case R.id.btn_logoAd:
				// The skip button uses the same user id test as the fade, but sends users who are
				// not logged in to LoginActivity rather than LeadActivity.
				String loginTag = SharePreferenceUtil
						.getSharedUserInfo(this).getUserId();
				if (loginTag == null || loginTag.equals("0")
						|| "".equals(loginTag)) {
					startActivity(new Intent(LogoAdActivity.this,
							LoginActivity.class));
					LogoAdActivity.this.finish();
				} else {
					startActivity(new Intent(LogoAdActivity.this,
							MainActivity.class));
					LogoAdActivity.this.finish();
				}
				break;
			default:
				break;
			}
		}
	}
}
