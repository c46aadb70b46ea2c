/*
 * Opens the app's SQLite database, copying syvovik.db out of the assets on first use. When the
 * file exists it is opened directly. Otherwise the directory is created, the asset is streamed
 * over in 1 KB chunks, and the method calls itself to open the copied file. A failed copy returns
 * null.
 */
package com.syvovik.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ReadAssets {
	String pathStr = "data/data/com.syvovik.activity/databases";
	String filePath = "data/data/com.syvovik.activity/databases/syvovik.db";
	SQLiteDatabase database;

	public SQLiteDatabase openDatabase(Context context) {
		SQLiteDatabase database = null;
		File jhPath = new File(filePath);
		if (jhPath.exists()) {
			database = SQLiteDatabase.openOrCreateDatabase(jhPath, null);
		} else {
			// 首次使用时从 assets 拷贝数据库
			File path = new File(pathStr);
			path.mkdirs();
			try {
				InputStream is = context.getAssets().open(
						"syvovik.db");
				FileOutputStream fos = new FileOutputStream(jhPath);

				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.flush();
				fos.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				return database;
			}
			return openDatabase(context);
		}
		return database;

	}

}
