/*
 * Turns JSON reply text into model objects. Parsing fails, giving null, when the text is not a
 * JSON object or a required field is missing; optional fields fall back to an empty string.
 */
package com.talveza.transport.util;

import com.talveza.transport.model.ShareInfo;
import com.talveza.transport.model.WxAccessToken;
import com.talveza.transport.model.WxUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

// 读不了的应答返回 null
public class JsonParser {

	/**
	 * Every field is optional here, so only text that does not parse gives null; missing keys give
	 * empty strings.
	 */
	public static ShareInfo parseShareInfo(String json) {
		try {
			JSONObject object = new JSONObject(json);
			return new ShareInfo(object.optString("title"), object.optString("content"), object.optString("link"), object.optString("imageUrl"));
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * access_token and openid are required, and missing either one gives null; unionid is
	 * optional.
	 */
	public static WxAccessToken parseAccessToken(String json) {
		try {
			JSONObject object = new JSONObject(json);
			return new WxAccessToken(object.getString("access_token"), object.getString("openid"), object.optString("unionid"));
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * nickname is required; headimgurl is optional.
	 */
	public static WxUserInfo parseUserInfo(String json) {
		try {
			JSONObject object = new JSONObject(json);
			return new WxUserInfo(object.getString("nickname"), object.optString("headimgurl"));
		} catch (JSONException e) {
			return null;
		}
	}
}
