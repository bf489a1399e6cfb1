package com.talveza.transport.net;

import android.content.Context;

// 微信网页接口: 带 access_token 与 openid 的 GET, 监听器沿用 HttpHelper 的
public class WxHttpHelper extends HttpHelper {

	public static void request(Context context, String url, OnSuccessListener successListener, OnErrorListener errorListener, String accessToken, String openId) {
		request(context, url + "?access_token=" + accessToken + "&openid=" + openId, successListener, errorListener);
	}
}
