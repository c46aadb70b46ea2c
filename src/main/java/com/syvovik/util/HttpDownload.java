/*
 * Two GET helpers: download reads a whole response into a string, and requestHttp returns the raw
 * body stream only for an HTTP 200 reply, otherwise null.
 */
package com.syvovik.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownload {

	private URL url = null;

	/**
	 * 
	 * @param urlStr
	 * @return 下载的网页内容，出错时返回"error"
	 */
	public String download(String urlStr) {
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {
			url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			urlConn.setReadTimeout(15 * 1000);
			urlConn.setRequestMethod("GET");
			buffer = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream()));
			// readLine drops line breaks, so a body of "a\nb" comes back as "ab".
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		} finally {
			// If opening the connection failed before buffer was set, closing null throws here,
			// and this catch also returns "error".
			try {
				buffer.close();
			} catch (Exception e) {
				e.printStackTrace();
				return "error";
			}
		}
		return sb.toString();
	}

	public static InputStream requestHttp(String urlpath) {
		InputStream is = null;
		try {
			URL url = new URL(urlpath);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.setConnectTimeout(15 * 1000);
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = con.getInputStream();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The caller owns the returned stream and must close it.
		return is;
	}
}
