/*
 * Immutable share title, content, link and image URL, filled by JsonParser.parseShareInfo; any
 * field the JSON lacked is an empty string.
 */
package com.talveza.transport.model;

public class ShareInfo {

	private String title;
	private String content;
	private String link;
	private String imageUrl;

	public ShareInfo(String title, String content, String link, String imageUrl) {
		this.title = title;
		this.content = content;
		this.link = link;
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getLink() {
		return link;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
