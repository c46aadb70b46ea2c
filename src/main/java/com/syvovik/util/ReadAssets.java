/*
 * Opens the app's SQLite database from a fixed path under the app's databases directory. On the
 * first call it copies syvovik.db out of the APK assets to that path and then reopens it. On later
 * calls the existing file is opened directly.
 */
package com.syvovik.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ReadAssets {

	SQLiteDatabase database;
	String filePath = "data/data/com.syvovik.activity/databases/syvovik.db";
	String pathStr = "data/data/com.syvovik.activity/databases";

	public SQLiteDatabase openDatabase(Context context) {
		SQLiteDatabase database = null;
		File jhPath = new File(filePath);
		// 查看数据库文件是否存在
		if (jhPath.exists()) {
			// 存在则直接返回打开的数据库
			database = SQLiteDatabase.openOrCreateDatabase(jhPath, null);
			// Once the file exists it is opened as is, so a newer asset copy never replaces an
			// existing database.
			return database;
		} else {

			// 不存在先创建文件夹
			File path = new File(pathStr);
			// Creates the databases directory, which a fresh install may lack, so the
			// FileOutputStream below can create the file.
			path.mkdirs();
			try {
				// 得到资源
				AssetManager am = context.getAssets();
				// 得到数据库的输入流
				InputStream is = am.open("syvovik.db");
				// 用输出流写到应用的数据库目录
				FileOutputStream fos = new FileOutputStream(jhPath);
				// 创建byte数组
				byte[] buffer = new byte[1024];
				int count = 0;
				// 循环写出
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				// 关闭文件流
				fos.flush();
				fos.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				// If any step of the copy throws, the method returns null, so callers must handle
				// a null database.
				return database;
			}

			// 如果没有这个数据库，我们已经把它写入到该路径，直接打开
			database = openDatabase(context);
			return database;
		}
	}
}
