/*
 * Entry activity that the WeChat SDK launches with a payment result. It hands the intent to wxApi
 * and finishes at once. On success it leaves a result-page URL in HomeActivity.pendingUrl for
 * HomeActivity to load; on failure it shows a toast.
 */
package com.talveza.transport.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.talveza.transport.UILApplication;
import com.talveza.transport.activity.HomeActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

// 微信支付结果: 成功后由 HomeActivity.onResume 打开结果页
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	// 1 订单支付, 2 充值
	public static String payType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UILApplication.wxApi.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == 0) {
			// payType "2" chooses the recharge result page; any other value, including the default
			// "", chooses the order result page.
			HomeActivity.pendingUrl = "2".equals(payType) ? "http://h5.app.example/rechargeSuccess" : "http://h5.app.example/paySuccess";
		} else {
			// Any non-zero errCode, including a cancel, shows the toast and leaves pendingUrl
			// unchanged.
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}
}
