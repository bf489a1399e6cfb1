/*
 * Robolectric tests of payment: an Alipay order, a WeChat order and an Alipay recharge driven
 * through the bridge, plus direct checks of PayResult parsing, Alipay RSA2 signing and WeChat MD5
 * signing. PayTask.resultStatus sets the Alipay outcome the app receives, and IWXAPI.sent collects
 * the requests sent to WeChat.
 */
package com.talveza.transport;

import static org.junit.Assert.*;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.talveza.transport.pay.PayResult;
import com.talveza.transport.util.OrderInfoUtil;
import com.talveza.transport.wxapi.SignUtil;
import com.talveza.transport.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.net.URLDecoder;
import java.security.*;
import java.util.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends AppTest {

	/**
	 * Order fields as the page sends them to onlineSubPay.
	 */
	private static final JSONObject ORDER = new JSONObject(Map.of("out_context", "车票", "despostid", "D100", "totalMoney", "12.50", "orderId", "O100"));

	@After
	public void leaveUnpaid() {
		// resultStatus is static, so it is reset after each test to keep one test's success from
		// leaking into the next.
		PayTask.resultStatus = "6001";
	}

	@Test
	public void alipayOrderPaidLoadsPaySuccessElseFails() throws Exception {
		start(true);
		// With status 9000 the order ends on paySuccess; with 6001 it shows the 支付失败 toast. await
		// polls because the result arrives asynchronously.
		PayTask.resultStatus = "9000";
		page("onlineSubPay", ORDER);
		await(() -> "http://h5.app.example/paySuccess".equals(loadedUrl()));
		PayTask.resultStatus = "6001";
		page("onlineSubPay", ORDER);
		await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void weChatOrderPaidLoadsPaySuccess() throws Exception {
		start(true);
		// The count is taken beforehand so the request this call sends can be found at that index.
		int sent = IWXAPI.sent.size();
		page("weChatPayment", new JSONObject().put("id", "P7").put("orderId", "O7").put("totalMoney", "30").put("bingIp", "10.0.0.2"));
		await(() -> IWXAPI.sent.size() > sent);
		PayReq req = (PayReq) IWXAPI.sent.get(sent);
		// Rebuilds the six signed fields from the sent PayReq in sorted order and checks that its
		// sign equals SignUtil's signature with wxApiKey.
		SortedMap<Object, Object> signed = new TreeMap<>(Map.of("appid", req.appId, "partnerid", req.partnerId, "prepayid", req.prepayId, "package", req.packageValue, "noncestr", req.nonceStr, "timestamp", req.timeStamp));
		assertEquals(SignUtil.createSign("UTF-8", signed, UILApplication.wxApiKey), req.sign);
		// Pausing, running the pay-entry activity with errcode 0, then resuming mirrors a return
		// from WeChat; resume loads the result page that onResp left.
		controller.pause();
		Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtra("wx_type", 5).putExtra("wx_errcode", 0)).setup();
		controller.resume();
		assertEquals("http://h5.app.example/paySuccess", loadedUrl());
	}

	@Test
	public void rechargeByAlipayEndsInRechargeSuccessUnknownTypeRefused() throws Exception {
		start(true);
		PayTask.resultStatus = "9000";
		// tradeType "1" takes the Alipay route and ends on rechargeSuccess.
		JSONObject recharge = new JSONObject().put("tradeType", "1").put("faceAmount", "50").put("orderId", "R1").put("bingIp", "10.0.0.2").put("out_context", "充值").put("despostid", "D1");
		page("rechargePayment", recharge);
		await(() -> "http://h5.app.example/rechargeSuccess".equals(loadedUrl()));
		// put changes the same object and returns it. The refusal toast for tradeType "9" is
		// checked right after page, with no await.
		page("rechargePayment", recharge.put("tradeType", "9"));
		assertEquals("支付方式有误！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payResultReadsAlipayFields() {
		// The nested braces in the result value do not disturb reading resultStatus.
		PayResult result = new PayResult("resultStatus={9000};memo={成功};result={{\"r\":{\"code\":\"10000\"}}}");
		assertEquals("9000", result.getResultStatus());
	}

	@Test
	public void alipaySignCoversSortedPairsAndVerifies() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// The input map is unordered, but signing sorts it, so the signature is verified over
		// "a=1&b=2 3" with the space left raw.
		String sign = OrderInfoUtil.getSign(new HashMap<>(Map.of("b", "2 3", "a", "1")), Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()), true);
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(keys.getPublic());
		verifier.update("a=1&b=2 3".getBytes("UTF-8"));
		// Strips "sign=", URL-decodes, then Base64-decodes back to the raw signature bytes.
		assertTrue(verifier.verify(Base64.getDecoder().decode(URLDecoder.decode(sign.substring("sign=".length()), "UTF-8"))));
	}

	@Test
	public void weChatSignSkipsEmptyAndSignThenAddsKey() throws Exception {
		// "c" is empty and "sign" is excluded, so only a and b enter the hash before key=K9.
		SortedMap<Object, Object> params = new TreeMap<>(Map.of("b", "2", "a", "1", "c", "", "sign", "old"));
		StringBuilder expected = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest("a=1&b=2&key=K9".getBytes("UTF-8"))) {
			expected.append(String.format("%02X", b));
		}
		assertEquals(expected.toString(), SignUtil.createSign("UTF-8", params, "K9"));
	}
}
