/*
 * Immutable result of the WeChat token exchange, holding the token, openid and unionid; unionid is
 * empty when the reply had none.
 */
package com.talveza.transport.model;

public class WxAccessToken {

	private String accessToken;
	private String openId;
	private String unionId;

	public WxAccessToken(String accessToken, String openId, String unionId) {
		this.accessToken = accessToken;
		this.openId = openId;
		this.unionId = unionId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public String getUnionId() {
		return unionId;
	}
}
