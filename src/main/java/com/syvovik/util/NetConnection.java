/*
 * Sends a GET request with loopj's AsyncHttpClient, using a new client on each call. The outcome
 * goes to CallBack: seccess gets the body as text; exception covers a null body or a request that
 * could not be sent; failure covers HTTP or network errors.
 */
package com.syvovik.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * GET 请求：在后台线程访问给定的完整地址，在主线程回调结果。
 */
public class NetConnection {

	public void connection(String url, RequestParams params, final CallBack callBack) {
		AsyncHttpClient client = new AsyncHttpClient();
		try {
			client.get(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (responseBody != null) {
						callBack.seccess(new String(responseBody));
					} else {
						callBack.exception();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					callBack.failure();
				}
			});
		} catch (Exception e) {// 地址无效，请求未能发出
			e.printStackTrace();
			callBack.exception();
		}
	}

	public interface CallBack {
		/**
		 * The method names form the callback contract and must stay as spelled.
		 */
		void seccess(String data);

		void failure();

		void exception();
	}
}
