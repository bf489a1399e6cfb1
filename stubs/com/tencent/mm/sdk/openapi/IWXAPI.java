// Stand-in for WeChat's SDK; never reaches WeChat. Installed = the package manager holds
// com.tencent.mm; sendReq only records the request in sent. WeChat's answer comes when a test or run
// starts a wxapi activity as WeChat would: extras wx_type (1 login, else pay), wx_errcode, wx_code.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IWXAPI {

	public static final List<BaseReq> sent = new CopyOnWriteArrayList<>();
	private final Context context;

	IWXAPI(Context context) {
		this.context = context;
	}

	public boolean registerApp(String appId) {
		return true;
	}

	public boolean isWXAppInstalled() {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean isWXAppSupportAPI() {
		return isWXAppInstalled();
	}

	public boolean sendReq(BaseReq req) {
		if (!isWXAppInstalled()) {
			return false;
		}
		sent.add(req);
		return true;
	}

	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (!intent.hasExtra("wx_type")) {
			return false;
		}
		BaseResp resp = new BaseResp();
		if (intent.getIntExtra("wx_type", 0) == 1) {
			SendAuth.Resp auth = new SendAuth.Resp();
			auth.code = intent.getStringExtra("wx_code");
			resp = auth;
		}
		resp.errCode = intent.getIntExtra("wx_errcode", -1);
		handler.onResp(resp);
		return true;
	}
}
