/*
 * Runs an HTTP GET on a new thread and delivers one result on the main thread: onSuccess with the
 * whole body as a String, or onError with the IOException that stopped it.
 */
package com.talveza.transport.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class HttpHelper {

	public interface OnSuccessListener {
		void onSuccess(Object result);
	}

	public interface OnErrorListener {
		void onError(Object error);
	}

	// 后台线程 GET, 结果回到主线程
	public static void request(Context context, final String url, final OnSuccessListener successListener, final OnErrorListener errorListener) {
		// Bound to the main looper, so the listeners run on the main thread whichever thread
		// called request.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			@Override
			public void run() {
				Object result;
				boolean success = false;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					int status = connection.getResponseCode();
					// Any status outside 200–299 becomes an error; for example, 404 / 100 = 4,
					// which is not 2, so 404 goes to onError.
					if (status / 100 != 2) {
						throw new IOException("HTTP " + status + ": " + url);
					}
					// The "\\A" delimiter makes the whole stream a single token; an empty body
					// yields no token, hence the "".
					Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
					result = body.hasNext() ? body.next() : "";
					success = true;
				} catch (IOException e) {
					// Only IOException (including a malformed URL) is caught; any other exception
					// escapes the thread, and neither listener is called.
					result = e;
				}
				final Object answer = result;
				final boolean ok = success;
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (ok) {
							successListener.onSuccess(answer);
						} else {
							errorListener.onError(answer);
						}
					}
				});
			}
		}).start();
	}
}
