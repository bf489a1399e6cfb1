package com.talveza.transport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import backend.StubServer;
import com.talveza.transport.util.JsonParser;
import com.talveza.transport.util.ShareDialog;
import com.talveza.transport.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WeChatTest extends AppTest {

	@Test
	public void startupShowsShareDialogFromConfig() throws Exception {
		start(true);
		await(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
		assertEquals("运输出行", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void startupWithConfigUnreachableSaysNetworkError() throws Exception {
		StubServer.stop();
		try {
			start(true);
			await(() -> "网络连接错误!".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restart in finally so that later tests still find the backend even if the await
			// fails; stop cleared http, so start does not return early.
			StubServer.start();
		}
	}

	@Test
	public void pageSharesToWeChatFriendsOrIsRefused() throws Exception {
		start(true);
		JSONObject share = new JSONObject().put("type", "1").put("url", "http://h5.app.example/line/3").put("title", "3 号线").put("description", "班次").put("thumbImageUrl", "http://h5.app.example/none.png");
		// Count before sharing so that the request this test causes sits at index sent, whatever
		// earlier tests left in the static list.
		int sent = IWXAPI.sent.size();
		page("share", share);
		await(() -> IWXAPI.sent.size() > sent);
		SendMessageToWX.Req req = (SendMessageToWX.Req) IWXAPI.sent.get(sent);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("http://h5.app.example/line/3", req.message.mediaObject.webpageUrl);
		// The refusal toast is asserted without await, so it must appear synchronously.
		page("share", share.put("type", "9"));
		assertEquals("抱歉，无法使用分享！", ShadowToast.getTextOfLatestToast());
	}

	private JSONObject loginThroughWeChat(String code) throws Exception {
		int sent = IWXAPI.sent.size();
		page("weChatLogin", null);
		assertEquals("snsapi_userinfo", ((SendAuth.Req) IWXAPI.sent.get(sent)).scope);
		controller.pause();
		Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("wx_type", 1).putExtra("wx_errcode", 0).putExtra("wx_code", code)).setup();
		// Resets the last evaluated script to empty, so the await cannot match a loginUserInfo
		// left from an earlier login.
		webView.evaluateJavascript("", null);
		controller.resume();
		await(() -> shadowOf(webView).getLastEvaluatedJavascript().contains("loginUserInfo"));
		return sentToPage().getJSONObject("data");
	}

	@Test
	public void weChatLoginRegistersNewUserThenFindsThem() throws Exception {
		start(true);
		// A fresh code gives a new unionid, so the first login registers even though StubServer
		// keeps users across tests.
		String code = "C" + System.nanoTime();
		JSONObject user = loginThroughWeChat(code);
		assertEquals("000000", user.getString("code"));
		assertEquals("UID" + code, user.getString("unionid"));
		// For code C1 the token step gives openid OIDC1, and userinfo names the user "wx" plus
		// openid, giving wxOIDC1.
		assertEquals("wxOID" + code, user.getString("nickname"));
		// A second login with the same code must return identical data, proving the stored record
		// is found rather than re-created.
		assertEquals(user.toString(), loginThroughWeChat(code).toString());
	}

	@Test
	public void withoutWeChatLoginAndPaymentAreRefused() throws Exception {
		start(false);
		page("weChatLogin", null);
		assertEquals("在您的手机上未检测到微信！", ShadowToast.getTextOfLatestToast());
		page("weChatPayment", new JSONObject().put("id", "P7").put("orderId", "O7").put("totalMoney", "30").put("bingIp", "10.0.0.2"));
		assertEquals("您未安装微信,请重新选择支付方式.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weChatErrorRepliesParseToNull() {
		assertNull(JsonParser.parseAccessToken("{\"errcode\":40029,\"errmsg\":\"invalid code\"}"));
		assertNull(JsonParser.parseUserInfo("{\"errcode\":40001}"));
	}
}
