/*
 * Immutable WeChat nickname and avatar URL; the avatar URL is empty when the reply omitted it.
 */
package com.talveza.transport.model;

public class WxUserInfo {

	private String nickname;
	private String headImgUrl;

	public WxUserInfo(String nickname, String headImgUrl) {
		this.nickname = nickname;
		this.headImgUrl = headImgUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}
}
