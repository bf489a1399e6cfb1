/*
 * Shares a web page to WeChat through the application-wide wxApi, which UILApplication.onCreate
 * must have created. It builds a WXWebpageObject message with title and description, tries to
 * attach a thumbnail fetched from a URL, chooses the scene from type, and sends the request.
 */
package com.talveza.transport.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talveza.transport.UILApplication;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.net.URL;

public class ShareUtil {

	// type: 1 微信好友, 2 朋友圈, 3 收藏; 缩略图要联网取, 故在后台线程发送
	public void share(final String link, final String title, final String description, final String type, final String thumbImageUrl) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = link;
				WXMediaMessage message = new WXMediaMessage(webpage);
				message.title = title;
				message.description = description;
				try {
					// Any failure here, such as a bad URL, a network error, or decodeStream
					// returning null so that scaling throws, is only logged, and the message is
					// sent without a thumbnail.
					Bitmap thumb = BitmapFactory.decodeStream(new URL(thumbImageUrl).openStream());
					// Scaled to exactly 120x120 with filtering, whatever the source aspect ratio.
					message.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
				} catch (Exception e) {
					CommonUtils.logError("分享缩略图加载失败: " + e);
				}
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The prefix plus the current milliseconds tags this request.
				req.transaction = "webpage" + System.currentTimeMillis();
				req.message = message;
				// Any type other than "2" or "3", including null or the "1" that ShareDialog
				// passes for a friend, goes to a chat session.
				if ("2".equals(type)) {
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				} else if ("3".equals(type)) {
					req.scene = SendMessageToWX.Req.WXSceneFavorite;
				} else {
					req.scene = SendMessageToWX.Req.WXSceneSession;
				}
				UILApplication.wxApi.sendReq(req);
			}
		}).start();
	}
}
