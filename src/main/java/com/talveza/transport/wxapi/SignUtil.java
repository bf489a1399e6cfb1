/*
 * Produces the uppercase-hex MD5 signature for WeChat Pay parameters and the API key.
 */
package com.talveza.transport.wxapi;

import java.security.MessageDigest;
import java.util.Map;
import java.util.SortedMap;

// 微信支付签名: 按键顺序拼 k=v&, 末尾 key=API 密钥, MD5 后转大写十六进制
public class SignUtil {

	/**
	 * Text order follows the map's iteration order, which for a TreeMap with natural ordering is
	 * ascending keys. An unsupported characterEncoding surfaces as an IllegalStateException.
	 */
	public static String createSign(String characterEncoding, SortedMap<Object, Object> parameters, String apiKey) {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<Object, Object> entry : parameters.entrySet()) {
			Object value = entry.getValue();
			// Null values, empty values and the keys "sign" and "key" are skipped, so re-signing a
			// map that already holds a sign gives the same result. For example, {a:1, b:2, c:"",
			// sign:"old"} with key K9 hashes "a=1&b=2&key=K9".
			if (value != null && !"".equals(value) && !"sign".equals(entry.getKey()) && !"key".equals(entry.getKey())) {
				builder.append(entry.getKey()).append('=').append(value).append('&');
			}
		}
		builder.append("key=").append(apiKey);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(builder.toString().getBytes(characterEncoding))) {
				// Two uppercase hex digits per byte, so the signature is always 32 characters.
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
