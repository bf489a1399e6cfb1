/*
 * Entry activity that the WeChat SDK launches with a login result. It hands the intent to wxApi,
 * which dispatches to onResp, and it finishes at once without showing anything.
 */
package com.talveza.transport.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.talveza.transport.UILApplication;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

// 微信登录应答: 授权 code 交给 HomeActivity.onResume
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UILApplication.wxApi.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only a successful auth response (errCode 0) stores its code; a cancelled or denied login
		// leaves any earlier wxCode in place.
		if (resp instanceof SendAuth.Resp && resp.errCode == 0) {
			UILApplication.wxCode = ((SendAuth.Resp) resp).code;
		}
	}
}
