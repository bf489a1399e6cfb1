/*
 * Two-way JSON message bridge between a WebView page and native code. After each page load, a
 * script that defines window.WebViewJavascriptBridge is injected. The page then posts messages to
 * onMessage through the AndroidBridge interface added by init. Native messages go back through
 * evaluateJavascript into the script's _handle. In onMessage, a responseId completes a callback
 * stored by callHandler, a handlerName is routed to a registered handler, and a message without a
 * name goes to the default handler. init must run before the page can post, and onMessage does all
 * of its work on the main thread.
 */
package com.talveza.transport.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 页面与应用之间的 JS 桥: 消息为 JSON {handlerName, data, callbackId} 或 {responseId, responseData}
public class BridgeWebViewClient extends WebViewClient {

	/**
	 * Receives the data of a page message; an answer given through the callback reaches the page
	 * only if the page sent a callbackId.
	 */
	public interface BridgeHandler {
		void handle(Object data, ResponseCallback responseCallback);
	}

	public interface ResponseCallback {
		void callback(Object data);
	}

	// 页面加载完后注入, 定义 window.WebViewJavascriptBridge
	private static final String BRIDGE_SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;var cbs={},hs={},id=0;"
			+ "function post(m){AndroidBridge.onMessage(JSON.stringify(m));}"
			+ "window.WebViewJavascriptBridge={callHandler:function(n,d,cb){var m={handlerName:n,data:d};if(cb){m.callbackId='js_'+(++id);cbs[m.callbackId]=cb;}post(m);},"
			+ "send:function(d,cb){this.callHandler(undefined,d,cb);},registerHandler:function(n,f){hs[n]=f;},"
			+ "_handle:function(m){if(m.responseId){var cb=cbs[m.responseId];delete cbs[m.responseId];if(cb)cb(m.responseData);return;}"
			+ "var f=hs[m.handlerName];if(f)f(m.data,function(d){if(m.callbackId)post({responseId:m.callbackId,responseData:d});});}};})();";

	protected WebView webView;
	private BridgeHandler defaultHandler;
	/**
	 * Maps handler names to handlers; registering a name again replaces the earlier handler.
	 */
	private Map<String, BridgeHandler> handlers = new HashMap<>();
	/**
	 * Pending native callbacks by id. Each one is removed when its response arrives, so a second
	 * response with the same id finds nothing and is dropped.
	 */
	private Map<String, ResponseCallback> callbacks = new HashMap<>();
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Counter behind native callback ids such as "native_1" and "native_2". The injected script
	 * uses the "js_" prefix, so ids from the two sides cannot collide.
	 */
	private int uniqueId;

	public BridgeWebViewClient(WebView webView, BridgeHandler defaultHandler) {
		this.webView = webView;
		this.defaultHandler = defaultHandler;
	}

	// 同名接口再加一次只会替换, 重复调用无害
	public void init() {
		// Without this call onMessage cannot be reached, and the injected script's post call fails
		// in the page.
		webView.addJavascriptInterface(this, "AndroidBridge");
	}

	public void registerHandler(String handlerName, BridgeHandler handler) {
		handlers.put(handlerName, handler);
	}

	public void callHandler(String handlerName, Object data, ResponseCallback responseCallback) {
		try {
			// Putting a null data value leaves the key out, so the page receives undefined.
			JSONObject message = new JSONObject().put("handlerName", handlerName).put("data", data);
			if (responseCallback != null) {
				// An id is created and stored only when an answer is wanted, so fire-and-forget
				// calls leave nothing behind in the callbacks map.
				String callbackId = "native_" + (++uniqueId);
				callbacks.put(callbackId, responseCallback);
				message.put("callbackId", callbackId);
			}
			sendToPage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 页面经 AndroidBridge.onMessage 发来的消息, 在主线程处理
	@JavascriptInterface
	public void onMessage(final String message) {
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject(message);
					// Responses are checked first, so a message carrying a responseId is never
					// routed to a handler.
					if (json.has("responseId")) {
						ResponseCallback callback = callbacks.remove(json.getString("responseId"));
						if (callback != null) {
							callback.callback(json.opt("responseData"));
						}
						return;
					}
					final String callbackId = json.optString("callbackId", null);
					// For example, {"handlerName":"scan"} looks up "scan"; an unregistered name
					// gives null and the message is silently dropped. A message with no
					// handlerName goes to the default handler.
					BridgeHandler handler = json.has("handlerName") ? handlers.get(json.getString("handlerName")) : defaultHandler;
					if (handler == null) {
						return;
					}
					// The answer callback captures callbackId, so answering a page message that
					// asked for no reply does nothing.
					handler.handle(json.opt("data"), new ResponseCallback() {

						@Override
						public void callback(Object data) {
							if (callbackId == null) {
								return;
							}
							try {
								sendToPage(new JSONObject().put("responseId", callbackId).put("responseData", data));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void sendToPage(JSONObject message) {
		// The JSON text is spliced into the call as a JavaScript object literal; the null callback
		// discards the evaluation result.
		webView.evaluateJavascript("WebViewJavascriptBridge._handle(" + message + ");", null);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The script is injected after every load because each navigation gives a fresh window; if
		// the bridge already exists, the script's own guard returns.
		view.evaluateJavascript(BRIDGE_SCRIPT, null);
	}
}
