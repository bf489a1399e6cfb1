/*
 * Robolectric tests of the jobs the page asks HomeActivity to do through the bridge: starting with
 * and without WeChat, app queries, network-error handling and refresh, QR scanning, customer
 * service, phone calls, closing, and back navigation.
 */
package com.talveza.transport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talveza.transport.activity.ActivityCapture;
import com.talveza.transport.activity.ActivityLianXiKeFu;
import com.talveza.transport.util.Urls;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PageJobsTest extends AppTest {

	/**
	 * The page loaded at start when WeChat is installed.
	 */
	private static final String HOME = "http://h5.app.example/home?isApp=true";
	/**
	 * The error page loaded both when WeChat is missing at start and after a network error.
	 */
	private static final String ERROR_PAGE = "file:///android_asset/error/no-network.html?type=1";

	@Test
	public void startLoadsHomeWithWeChatElseErrorPage() {
		start(true);
		assertEquals(HOME, loadedUrl());
		assertEquals(Color.TRANSPARENT, home.getWindow().getStatusBarColor());
		// The package installed by start(true) persists within the test, so it is removed before
		// start(false).
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.tencent.mm");
		start(false);
		assertEquals(ERROR_PAGE, loadedUrl());
	}

	@Test
	public void pageAsksAboutTheApp() throws Exception {
		// ANDROID_ID is set before start so that the responseUUID reply carries a known id.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
		start(true);
		page("isApp", null);
		assertEquals("js_1", sentToPage().getString("responseId"));
		// isApp is answered with the string "true", not a boolean.
		assertEquals("true", sentToPage().get("responseData"));
		page("getVersion", null);
		JSONObject version = sentToPage().getJSONObject("responseData");
		assertEquals("android", version.getString("os"));
		assertEquals("1.0.0", version.getString("version"));
		page("responseUUID", null);
		// The responseUUID answer is itself a JSON string that has to be parsed again.
		assertEquals("device-42", new JSONObject(sentToPage().getString("responseData")).getString("uuid"));
		// A message with no handler name reaches the default handler, which answers with fixed
		// text.
		page(null, "hello");
		assertEquals("Response for message from ObjC!", sentToPage().get("responseData"));
	}

	@Test
	public void networkTroubleShowsErrorPageAndRefreshReloads() throws Exception {
		start(true);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// A DNS failure while loading home switches the WebView to the error page.
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", HOME);
		assertEquals(ERROR_PAGE, loadedUrl());
		client.onPageStarted(webView, ERROR_PAGE, null);
		client.onPageFinished(webView, ERROR_PAGE);
		// Finishing the error page's load injects the bridge, so that page can call netRefresh.
		assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge"));
		page("netRefresh", null);
		assertEquals(HOME, loadedUrl());
		page("netTimeOut", null);
		assertEquals("网络连接错误!", ShadowToast.getTextOfLatestToast());
		// timeoutMillis is shortened to 1 ms, so a page start that never finishes times out. The
		// error page appears only after the looper drains, which is why HOME is still loaded
		// before idle.
		ReflectionHelpers.setField(home, "timeoutMillis", 1L);
		client.onPageStarted(webView, HOME, null);
		Thread.sleep(200);
		assertEquals(HOME, loadedUrl());
		idle();
		assertEquals(ERROR_PAGE, loadedUrl());
	}

	@Test
	public void scannedQrCodeIsLoaded() throws Exception {
		start(true);
		page("scan", null);
		Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(ActivityCapture.class.getName(), scan.getComponent().getClassName());
		ActivityCapture capture = Robolectric.buildActivity(ActivityCapture.class, scan).setup().get();
		capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.capture_preview)).getHolder());
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode("http://h5.app.example/ticket/7", BarcodeFormat.QR_CODE, size.width, size.height);
		// An NV21 frame holds width*height luminance bytes plus half as many chroma bytes; a
		// 640x480 preview gives 460800 bytes. The value 128 is neutral chroma.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Dark modules become luminance 0 and light ones 255; the matrix is exactly the
				// preview size, so each pixel maps one to one.
				frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		// Delivers the frame to ActivityCapture.onPreviewFrame as if the camera produced it.
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// Passing the capture result back to home makes it load the scanned URL.
		shadowOf(home).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals("http://h5.app.example/ticket/7", loadedUrl());
		// A second result whose URL is on another host leaves the loaded page unchanged.
		shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("url", "http://other.example/"));
		assertEquals("http://h5.app.example/ticket/7", loadedUrl());
	}

	@Test
	public void serviceOpensCustomerServicePage() throws Exception {
		start(true);
		page("service", null);
		Intent service = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityLianXiKeFu.class.getName(), service.getComponent().getClassName());
		ActivityLianXiKeFu kefu = Robolectric.buildActivity(ActivityLianXiKeFu.class, service).setup().get();
		assertEquals(Urls.SERVICE_URL, shadowOf((WebView) kefu.findViewById(R.id.kefu_web_view)).getLastLoadedUrl());
	}

	@Test
	public void callStartsPhoneCall() throws Exception {
		start(true);
		page("call", "10086");
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
	}

	@Test
	public void closeActivityFinishes() throws Exception {
		start(true);
		page("closeActivity", null);
		assertTrue(home.isFinishing());
	}

	@Test
	public void backGoesBackThenClosesOnQuickSecondPress() {
		start(true);
		// Two history entries make going back possible, so the first press navigates back instead
		// of closing.
		shadowOf(webView).pushEntryToHistory(HOME);
		shadowOf(webView).pushEntryToHistory("http://h5.app.example/orders");
		home.onBackPressed();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(home.isFinishing());
		// A second press straight after the first closes the activity.
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
