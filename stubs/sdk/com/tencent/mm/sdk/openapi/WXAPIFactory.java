// Stand-in for the WeChat SDK's WXAPIFactory, not the real SDK. It is a billing stand-in: no
// payment can happen here. sendReq(PayReq) answers the way WeChat does, by starting
// <package>.wxapi.WXPayEntryActivity (new task) with the answer in its extras, and that answer is
// always unpaid: errCode -2 (user cancelled). handleIntent reads the answer's transaction from
// those extras and calls onResp with the errCode this stand-in gave for it; it returns false when
// the intent carries no answer that this stand-in gave.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WXAPIFactory {

	private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
	private static final int COMMAND_PAY_BY_WX = 5;
	private static final int ERR_USER_CANCEL = -2;
	// the answers given, by transaction: an intent made elsewhere carries none of them
	private static final Map<String, Integer> ANSWERS = new HashMap<String, Integer>();

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(BaseReq req) {
				// Only payment requests are answered here. WeChat's SDK also takes share and login
				// requests through sendReq, and those give false here.
				if (!(req instanceof PayReq)) {
					return false;
				}
				String transaction = UUID.randomUUID().toString();
				synchronized (ANSWERS) {
					ANSWERS.put(transaction, ERR_USER_CANCEL);
				}
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName()
						+ ".wxapi.WXPayEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_COMMAND_TYPE, COMMAND_PAY_BY_WX);
				intent.putExtra(EXTRA_TRANSACTION, transaction);
				intent.putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != COMMAND_PAY_BY_WX) {
					return false;
				}
				Integer errCode;
				synchronized (ANSWERS) {
					errCode = ANSWERS.get(intent.getStringExtra(EXTRA_TRANSACTION));
				}
				if (errCode == null) {
					return false;
				}
				BaseResp resp = new BaseResp() {
				};
				resp.errCode = errCode;
				handler.onResp(resp);
				return true;
			}
		};
	}
}
