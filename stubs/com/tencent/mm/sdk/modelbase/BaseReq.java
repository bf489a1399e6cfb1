// Stand-in for WeChat's SDK: base of the requests the app sends.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
