// Stand-in for WeChat's SDK: WeChat's answer, errCode 0 on success.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public int errCode;
}
