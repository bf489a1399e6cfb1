/*
 * Dialog showing the share content, link and app version, with buttons to share to a WeChat
 * friend, share to moments, or cancel. Each button dismisses the dialog; the two share buttons
 * first call ShareUtil.share, which sends on its own thread.
 */
package com.talveza.transport.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ShareDialog extends Dialog {

	public ShareDialog(Context context, String version, final String title, final String link, final String content, final String imageUrl) {
		super(context);
		setTitle(title);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Three text rows in order: content, link, then the version; for example, version "1.0.0"
		// shows "版本: 1.0.0".
		for (String text : new String[] { content, link, "版本: " + version }) {
			TextView textView = new TextView(context);
			textView.setText(text);
			layout.addView(textView);
		}
		// One ShareUtil serves both share buttons; it holds no state between calls.
		final ShareUtil shareUtil = new ShareUtil();
		String[] labels = { "分享给微信好友", "分享到朋友圈", "取消" };
		for (int i = 0; i < labels.length; i++) {
			// 分享类型 1 好友, 2 朋友圈; 最后一个为取消
			final String type = i < 2 ? String.valueOf(i + 1) : null;
			Button button = new Button(context);
			button.setText(labels[i]);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (type != null) {
						shareUtil.share(link, title, content, type, imageUrl);
					}
					// The dialog can close at once because share returns immediately and does its
					// work on a background thread.
					dismiss();
				}
			});
			layout.addView(button);
		}
		setContentView(layout);
	}
}
