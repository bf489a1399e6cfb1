/*
 * Builds the parameters of an Alipay app-pay order, encodes them as a query string and signs them.
 * buildOrderParam and getSign each turn the same map into one part of the order string. The
 * timestamp is fixed when the map is built, so the map must not change between the two calls.
 */
package com.talveza.transport.util;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

// 支付宝 App 支付的订单参数与签名
public class OrderInfoUtil {

	/**
	 * The timestamp is local time at this call. sign_type records the rsa2 flag, so getSign must
	 * be given the same flag or the declared type will not match the signature.
	 */
	public static Map<String, String> buildOrderParamMap(String appId, String bizContent, boolean rsa2) {
		Map<String, String> params = new HashMap<>();
		params.put("app_id", appId);
		params.put("biz_content", bizContent);
		params.put("charset", "utf-8");
		params.put("method", "alipay.trade.app.pay");
		params.put("sign_type", rsa2 ? "RSA2" : "RSA");
		params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		params.put("version", "1.0");
		return params;
	}

	public static String buildOrderParam(Map<String, String> params) {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// HashMap order is arbitrary, which is harmless because every pair is named. Values
			// are encoded with the one-argument encoder, which uses the platform default charset,
			// while keys are not encoded; for example, "2 3" becomes "2+3".
			builder.append(builder.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue()));
		}
		return builder.toString();
	}

	// 按键排序的 key=value 以 & 相连, 用 Base64 PKCS#8 私钥做 SHA256withRSA (RSA2) 或 SHA1withRSA 签名
	public static String getSign(Map<String, String> params, String privateKey, boolean rsa2) {
		StringBuilder content = new StringBuilder();
		// TreeMap sorts the keys, so the signed text is canonical: {b:"2 3", a:"1"} gives "a=1&b=2
		// 3". Unlike buildOrderParam, values are signed raw, without encoding.
		for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
			content.append(content.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
		}
		try {
			Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
			// The key must be a Base64 PKCS#8 RSA private key; any decoding, key or algorithm
			// error is caught below.
			signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
			signature.update(content.toString().getBytes("UTF-8"));
			// The signature is Base64 without line breaks, then URL-encoded so that "+", "/" and
			// "=" survive in a query string; the result already carries the "sign=" prefix.
			return "sign=" + URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8");
		} catch (Exception e) {
			CommonUtils.logError("支付宝订单签名失败: " + e);
			// Failure returns an empty string instead of throwing, so callers have to check the
			// result.
			return "";
		}
	}
}
