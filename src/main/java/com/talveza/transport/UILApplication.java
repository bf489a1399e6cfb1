package com.talveza.transport;

import android.app.Application;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class UILApplication extends Application {

	// 占位值: 公司自己的微信 AppID、AppSecret 与商户 API 密钥不在代码中, 上线前换成真实值
	public static String wxAppId = "wx0000000000000000";
	public static String wxAppSecret = "placeholder-app-secret";
	public static String wxApiKey = "placeholder-api-key";
	// 支付宝参数, 支付前由后台 findKeys 接口取得
	public static String alipayPid;
	public static String alipayPrivateKey;
	public static String alipayPublicKey;
	public static String alipaySeller;
	public static IWXAPI wxApi;
	public static String unionId;
	// 微信登录授权 code, 由 WXEntryActivity 写入, HomeActivity.onResume 取用
	public static String wxCode;

	@Override
	public void onCreate() {
		super.onCreate();
		wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
		wxApi.registerApp(wxAppId);
	}
}
