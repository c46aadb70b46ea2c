/*
 * Started service that downloads the app package on a worker thread and writes it to the app's
 * external files folder. It then switches back to the main thread through a Handler, where it
 * either opens the system installer on the file or shows a failure toast. The downloading flag
 * keeps a repeated start command from launching a second download, and the service stops itself
 * after either outcome.
 */
package com.syvovik.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.syvovik.util.ConfigUtil;
import com.syvovik.util.HttpDownload;
import com.syvovik.util.MyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 后台下载新版本安装包，下载完成后打开安装界面
 */
public class DownloadService extends Service {

	/**
	 * Set on the main thread before the worker starts; the service stops itself when the work is
	 * done.
	 */
	private boolean downloading;
	/**
	 * Created with the service on the main thread, so posted work runs there, where startActivity
	 * and toasts are made.
	 */
	private Handler handler = new Handler();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 正在下载时不重复下载
		if (!downloading) {
			downloading = true;
			new Thread() {
				public void run() {
					final File apk = download();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (apk != null) {
								// 安装
								Intent intentInstall = new Intent(Intent.ACTION_VIEW);
								intentInstall.setDataAndType(Uri.fromFile(apk),
										"application/vnd.android.package-archive");
								// Needed because a Service has no activity task to start the
								// installer in.
								intentInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intentInstall);
							} else {
								MyUtil.showToastIntentFail(DownloadService.this);
							}
							stopSelf();
						}
					});
				}
			}.start();
		}
		// If the process is killed mid-download, the system does not restart the service.
		return START_NOT_STICKY;
	}

	// 下载到 app.apk，失败返回 null
	private File download() {
		// A null stream means the request failed, and the method returns null.
		InputStream is = HttpDownload.requestHttp(ConfigUtil.KEY_PATH_DOWN);
		if (is == null) {
			return null;
		}
		// Every download writes the same file name, so a new package overwrites the old one.
		File apk = new File(getExternalFilesDir(null), "app.apk");
		try {
			OutputStream os = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.close();
			is.close();
			return apk;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
