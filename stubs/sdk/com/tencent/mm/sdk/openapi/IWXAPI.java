// Stand-in for the WeChat SDK's IWXAPI, not the real SDK: sends a request to WeChat and reads
// WeChat's answer from the intent it starts (see WXAPIFactory).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
