// Stand-in for the WeChat SDK's BaseResp, not the real SDK: WeChat's answer; errCode 0 would mean
// paid, which this stand-in never answers (see WXAPIFactory).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;
}
