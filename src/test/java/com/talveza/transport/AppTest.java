/*
 * Base for Robolectric tests that drive HomeActivity through its JS bridge. start builds and
 * resumes the activity, page plays a page message into the bridge, sentToPage reads the app's last
 * reply, and idle and await drain the main looper. Draining is needed because the bridge and the
 * HTTP helper deliver work by posting to that looper. The stub server is started once per test
 * class, before any test.
 */
package com.talveza.transport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import backend.StubServer;
import com.talveza.transport.activity.HomeActivity;
import com.talveza.transport.bridge.BridgeWebViewClient;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// HomeActivity started from its launcher intent with the stub server up; the test plays the page
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected ActivityController<HomeActivity> controller;
	protected HomeActivity home;
	protected WebView webView;

	@BeforeClass
	public static void startStubServer() throws Exception {
		StubServer.start();
	}

	/**
	 * WeChat's presence is faked by installing the com.tencent.mm package. start(false) does not
	 * remove a package installed earlier, so a test that needs it absent must delete it first.
	 */
	protected void start(boolean weChatInstalled) {
		if (weChatInstalled) {
			PackageInfo weChat = new PackageInfo();
			weChat.packageName = "com.tencent.mm";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
		}
		// setup drives create, start and resume, so the first page load has happened before the
		// test continues.
		controller = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		home = controller.get();
		webView = home.findViewById(R.id.distributor_web_view);
	}

	// the page calls a handler (none: a plain send) and asks for an answer
	protected void page(String handlerName, Object data) throws Exception {
		// The callbackId is always "js_1", so every reply carries responseId "js_1". A null
		// handlerName leaves the key out, which routes the message to the default handler.
		JSONObject message = new JSONObject().put("handlerName", handlerName).put("data", data).put("callbackId", "js_1");
		((BridgeWebViewClient) shadowOf(webView).getJavascriptInterface("AndroidBridge")).onMessage(message.toString());
		idle();
	}

	// the last message the app sent to the page
	protected JSONObject sentToPage() throws Exception {
		String script = shadowOf(webView).getLastEvaluatedJavascript();
		// Takes the text between the first "(" and the last ")" of the _handle call, which is
		// valid only when the last evaluated script was a bridge reply rather than the injected
		// bridge script.
		return new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
	}

	protected String loadedUrl() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 400 times at 25 ms each, about 10 seconds, draining the looper every time so
		// that results posted from background threads get to run; if the condition is still false,
		// the assertion fails.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
