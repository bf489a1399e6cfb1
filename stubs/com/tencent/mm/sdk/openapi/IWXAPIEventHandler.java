// Stand-in for WeChat's SDK: receives WeChat's answers.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	void onResp(BaseResp resp);
}
