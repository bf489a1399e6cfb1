/*
 * Hosts one WebView that loads the web app and lets its pages call native features through a
 * JavaScript bridge: QR scanning, sharing, device id, app version, phone calls, WeChat login, and
 * Alipay or WeChat payments. Bridge handlers mostly save values into activity fields and post
 * numbered messages to messageHandler. Each message case runs one request and posts the next code,
 * giving chains such as 122→120→1 for Alipay and 311→315→313→314 for WeChat login. setupWebView is
 * rerun whenever a new url must be shown, and it installs a fresh bridge each time. onResume picks
 * up a pending url and a WeChat auth code left in static fields.
 */
package com.talveza.transport.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.talveza.transport.R;
import com.talveza.transport.UILApplication;
import com.talveza.transport.bridge.BridgeWebViewClient;
import com.talveza.transport.model.ShareInfo;
import com.talveza.transport.model.WxAccessToken;
import com.talveza.transport.model.WxUserInfo;
import com.talveza.transport.net.HttpHelper;
import com.talveza.transport.net.NetworkUtils;
import com.talveza.transport.net.WxHttpHelper;
import com.talveza.transport.pay.PayResult;
import com.talveza.transport.util.CommonUtils;
import com.talveza.transport.util.JsonParser;
import com.talveza.transport.util.OrderInfoUtil;
import com.talveza.transport.util.ShareDialog;
import com.talveza.transport.util.ShareUtil;
import com.talveza.transport.util.Urls;
import com.talveza.transport.wxapi.SignUtil;
import com.talveza.transport.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so every case below runs there and may show toasts and touch the WebView directly.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each msg.what is one step of a chain. Bridge handlers, network callbacks, the
			// payment thread, onCreate and onResume post these codes, and several cases read
			// fields that an earlier step must already have set.
			switch (msg.what) {
				// 支付宝支付结果
				case 1:
					// Code 1 is posted only by the payment thread started in case 120, and msg.obj
					// is the raw string returned by PayTask.pay.
					PayResult alipayResult = new PayResult((String) msg.obj);
					String resultStatus = alipayResult.getResultStatus();
					// On "9000" the result page is chosen from paymentType: 1 for an order payment
					// and 2 for a recharge. Any other value keeps the current url, which is then
					// reloaded. The reload happens only after setupWebView has set activeInstance.
					if (TextUtils.equals(resultStatus, "9000")) {
						if (paymentType == 1) {
							url = "http://h5.app.example/paySuccess";
						}
						if (paymentType == 2) {
							url = "http://h5.app.example/rechargeSuccess";
						}
						if (activeInstance != null) {
							setupWebView();
						}
					} else if (TextUtils.equals(resultStatus, "8000")) {
						// On "8000" only a toast is shown and the page stays as it is. Every other
						// status counts as a failure.
						Toast.makeText(HomeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
						System.out.println("------------------->:支付结果确认中!");
					} else {
						Toast.makeText(HomeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
						System.out.println("------------------->:支付失败!");
					}
					break;
				case 213:
					// Code 213 comes from the "share" bridge handler with the page's raw data. All
					// five keys must be present, because getString throws for a missing key and
					// the share is then dropped after the stack trace.
					String fx_msg = msg.obj.toString();
					try {
						JSONObject json = new JSONObject(fx_msg);
						String type = json.getString("type");
						String share_link = json.getString("url");
						String title = json.getString("title");
						String description = json.getString("description");
						String thumbImageUrl = json.getString("thumbImageUrl");
						// Types "1", "2" and "3" are passed to shareUtil unchanged. Any other type
						// only shows a toast.
						switch (type) {
							case "1":
								shareUtil.share(share_link, title, description, type, thumbImageUrl);
								break;
							case "2":
								shareUtil.share(share_link, title, description, type, thumbImageUrl);
								break;
							case "3":
								shareUtil.share(share_link, title, description, type, thumbImageUrl);
								break;
							default:
								Toast.makeText(HomeActivity.this, "抱歉，无法使用分享！", Toast.LENGTH_SHORT).show();
								break;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 214:
					// Code 214 comes from the page's "netRefresh" call. It rebuilds the WebView
					// and reloads the current url, or the default home page if url is null.
					setupWebView();
					break;
				case 215:
					Toast.makeText(HomeActivity.this, "网络连接错误!", Toast.LENGTH_SHORT).show();
					break;
				case 120:
					// Code 120 is posted only by case 122, after the payment keys have been
					// stored. The order fields saved here stay in the activity, and case 620 later
					// reads totalMoney for recharges.
					String orderJson = (String) msg.obj;
					JSONObject orderInfo;
					try {
						orderInfo = new JSONObject(orderJson);
						outContext = orderInfo.getString("out_context");
						despostId = orderInfo.getString("despostid");
						totalMoney = orderInfo.getString("totalMoney");
						orderId = orderInfo.getString("orderId");
						// Traced against buildAlipayOrderJson's parameters: outContext becomes
						// body, totalMoney becomes total_amount, despostId becomes out_trade_no
						// and orderId becomes subject.
						String sign_context = buildAlipayOrderJson(outContext, totalMoney, despostId, orderId);
						// The pid and private key read here were written into UILApplication by
						// case 122, so this step is valid only when it follows that one.
						Map<String, String> params = OrderInfoUtil.buildOrderParamMap(UILApplication.alipayPid, sign_context, true);
						String orderParam = OrderInfoUtil.buildOrderParam(params);
						// The final string is the encoded parameter list, then "&", then the sign
						// part returned by OrderInfoUtil.getSign over the same map.
						final String signedParams = orderParam + "&" + OrderInfoUtil.getSign(params, UILApplication.alipayPrivateKey, true);
						Runnable payRunnable = new Runnable() {

							@Override
							public void run() {
								// PayTask.pay blocks until the payment UI finishes, so it runs on
								// its own thread. The result comes back to the main thread as
								// message code 1.
								PayTask payTask = new PayTask(HomeActivity.this);
								String result = payTask.pay(signedParams, true);
								Message msg = new Message();
								msg.what = 1;
								msg.obj = result;
								messageHandler.sendMessage(msg);
							}
						};
						// 处理签名,并将结果封装发送
						Thread payThread = new Thread(payRunnable);
						payThread.start();
					} catch (JSONException e1) {
						CommonUtils.logInfo("HomeActivity解析失败!");
					}
					break;
				case 121:
					// Code 121 comes from the "scan" bridge handler. The capture screen is started
					// with request code 1, which onActivityResult matches.
					Intent intent = new Intent();
					intent.setClass(HomeActivity.this, ActivityCapture.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 1);
					//返回值在onActivityResult()方法中
					break;
				//初始化信息
				case 200:
					// Code 200 is posted once from onCreate through loadConfigUrl. A successful
					// response is reposted as 201 so that the dialog is built from a handler
					// message.
					HttpHelper.request(HomeActivity.this, configUrl, new HttpHelper.OnSuccessListener() {

						@Override
						public void onSuccess(Object result) {
							Message msg = messageHandler.obtainMessage();
							msg.what = 201;
							msg.obj = result;
							messageHandler.sendMessage(msg);
						}
					}, new HttpHelper.OnErrorListener() {

						@Override
						public void onError(Object error) {
							showMessage("网络连接错误!");
						}
					});
					break;
				case 201:
					String infoResult = (String) msg.obj;
					// The response counts as successful if "000000" appears anywhere in it.
					// Otherwise nothing is shown.
					if (infoResult.contains("000000")) {
						ShareInfo shareInfo = JsonParser.parseShareInfo(infoResult);
						String imageUrl = shareInfo.getImageUrl();
						String content = shareInfo.getContent();
						String title = shareInfo.getTitle();
						String link = shareInfo.getLink();
						// An empty link from the server is replaced by the fixed package download
						// address.
						link = TextUtils.isEmpty(link) ? "http://h5.app.example/com.transport.apk" : link;
						ShareDialog share = new ShareDialog(HomeActivity.this, CommonUtils.getAppVersion(HomeActivity.this), title, link, content, imageUrl);
						share.show();
					}
					break;

				case 122:
					// Code 122 comes from "onlineSubPay" or from "rechargePayment" with trade type
					// "1", and msg.obj is the order JSON. The payment keys are fetched again
					// before every Alipay payment and copied into UILApplication static fields.
					// Only then is code 120 posted with the same order.
					String alipayOrder = (String) msg.obj;
					// When there is no network, only a log line is written. The user sees nothing,
					// and paymentType keeps the value the bridge handler set.
					if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
						HttpHelper.request(getApplicationContext(), "http://h5.app.example//bank/dis/prepose.action?corpCode=1111&channelCode=2222&transCode=EB204&funcType=findKeys", new HttpHelper.OnSuccessListener() {

							@Override
							public void onSuccess(Object result) {
								String payResult = (String) result;
								// If the response lacks "000000", the callback ends without any
								// message to the user.
								if (payResult.contains("000000")) {
									try {
										JSONObject respJson = new JSONObject(payResult);
										String formatPrivateKey = respJson.getString("formatPrivateKey");
										String publicKEY = respJson.getString("publicKey");
										String seller = respJson.getString("seller");
										String pID = respJson.getString("pID");
										UILApplication.alipayPrivateKey = formatPrivateKey;
										UILApplication.alipayPublicKey = publicKEY;
										UILApplication.alipaySeller = seller;
										UILApplication.alipayPid = pID;
										Message payMsg = messageHandler.obtainMessage();
										payMsg.what = 120;
										payMsg.obj = alipayOrder;
										messageHandler.sendMessage(payMsg);
									} catch (Exception e) {
										CommonUtils.logError("----解析支付宝相关数据出错----" + e.toString());
										showMessage("获取相关证明数据出错");
									}
								}
							}
						}, new HttpHelper.OnErrorListener() {

							@Override
							public void onError(Object error) {
								// The error text is shown only while loadingDialog is non-null and
								// showing. Otherwise the failure passes without a message.
								if (loadingDialog != null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
									showMessage("网络异常,请检查网络设置");
								}
							}
						});
					} else {
						CommonUtils.logInfo("网络连接异常，请检查网络!");
					}
					break;
				case 620:
					// The return leaves handleMessage entirely, so no order request is made when
					// WeChat is missing or too old.
					if (!UILApplication.wxApi.isWXAppInstalled()) {
						Toast.makeText(HomeActivity.this, "您未安装微信,请重新选择支付方式.", Toast.LENGTH_SHORT).show();
						return;
					} else {
						if (!UILApplication.wxApi.isWXAppSupportAPI()) {
							Toast.makeText(HomeActivity.this, "当前微信版本不支持支付功能.", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// 订单详情,微信app支付
					String appWx_order_url = "";
					// With paymentType 1, the URL uses the fields saved by the "weChatPayment"
					// handler. With 2, it uses the recharge order id and totalMoney, which
					// "rechargePayment" set to the face amount. Any other value leaves the URL
					// empty. The kind is also stored in the static WXPayEntryActivity.payType.
					if (paymentType == 1) {
						appWx_order_url = "http://h5.app.example//bank/dis/prepose.action?corpCode=1111&channelCode=2222&transCode=EB204&funcType=findPrepayId&orderId=" + orderId + "&order_price=" + orderPrice + "&bingIp=" + bindIp + "&order_id=" + payId;
						WXPayEntryActivity.payType = "1";
					}
					if (paymentType == 2) {
						appWx_order_url = "http://h5.app.example//bank/dis/prepose.action?corpCode=1111&channelCode=2222&transCode=EB204&funcType=findPrepayId&orderId=" + rechargeOrderId + "&order_price=" + totalMoney + "&bingIp=" + bindIp;
						WXPayEntryActivity.payType = "2";
					}
					if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
						HttpHelper.request(getApplicationContext(), appWx_order_url, new HttpHelper.OnSuccessListener() {

							@Override
							public void onSuccess(Object result) {
								String wx_payInfo = (String) result;
								if (wx_payInfo.contains("000000")) {
									try {
										JSONObject jsonObject = new JSONObject(wx_payInfo);
										JSONObject contentObject = new JSONObject(jsonObject.getString("content"));
										// A TreeMap keeps the keys in sorted order, because
										// SignUtil.createSign takes a SortedMap. The server's
										// "prepay_id" is stored under the key "prepayid".
										SortedMap<Object, Object> wxPayRespData = new TreeMap<>();
										wxPayRespData.put("appid", contentObject.getString("appid"));
										wxPayRespData.put("partnerid", contentObject.getString("partnerid"));
										wxPayRespData.put("prepayid", contentObject.getString("prepay_id"));
										wxPayRespData.put("package", contentObject.getString("package"));
										wxPayRespData.put("noncestr", contentObject.getString("noncestr"));
										wxPayRespData.put("timestamp", contentObject.getString("timestamp"));
										String sign = SignUtil.createSign("UTF-8", wxPayRespData, UILApplication.wxApiKey);
										// The request fields are filled from the same content
										// values that went into the signed map, so the sign
										// matches what is sent.
										PayReq req = new PayReq();
										req.appId = contentObject.getString("appid");
										req.partnerId = contentObject.getString("partnerid");
										req.prepayId = contentObject.getString("prepay_id");
										req.nonceStr = contentObject.getString("noncestr");
										req.timeStamp = contentObject.getString("timestamp");
										req.packageValue = contentObject.getString("package");
										req.sign = sign;
										// sendReq only hands the request to WeChat. A false return
										// shows a toast, and the final payment result does not
										// come back through this handler.
										boolean reqResult = UILApplication.wxApi.sendReq(req);
										if (!reqResult) {
											Toast.makeText(HomeActivity.this, "支付失败，请稍后重新支付！", Toast.LENGTH_SHORT).show();
											return;
										}
									} catch (JSONException e1) {
										CommonUtils.logError("----解析支付相关数据出错----" + e1.toString());
										showMessage("获取相关证明数据出错");
									}
								} else {
									Toast.makeText(HomeActivity.this, "支付信息加载失败，请稍后重新支付！", Toast.LENGTH_SHORT).show();
								}
							}
							
						}, new HttpHelper.OnErrorListener() {

							@Override
							public void onError(Object error) {
								if (loadingDialog != null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
									showMessage("网络异常,请检查网络设置");
								}
							}
						});
						
					} else {
						CommonUtils.logInfo("网络连接异常，请检查网络!");
					}
					break;
				
				case 311:
					// Code 311 is posted from onResume once a WeChat auth code has arrived. The
					// token reply supplies the unionId, and the registration-check URL is built
					// from it with the current date and time before code 315 is posted.
					HttpHelper.request(HomeActivity.this, accessTokenUrl, new HttpHelper.OnSuccessListener() {

						@Override
						public void onSuccess(Object result) {
							String jsonInfo = result.toString();
							if (!TextUtils.isEmpty(jsonInfo)) {
								wxAuthInfo = JsonParser.parseAccessToken(jsonInfo);
								if (wxAuthInfo != null) {
									UILApplication.unionId = wxAuthInfo.getUnionId();
									if (!TextUtils.isEmpty(UILApplication.unionId)) {
										String reqTime = CommonUtils.getTime();
										String reqDate = CommonUtils.getDate();
										userRegisterUrl = "http://h5.app.example//bank/dis/prepose.action?corpCode=1111&channelCode=2222&transCode=MUSR02&userSource=2&funType=valifyWxUserRegister&reqDate=" + reqDate + "&reqTime=" + reqTime + "&unionid=" + UILApplication.unionId;
										messageHandler.sendEmptyMessage(315);
									}
								}
							}
						}
					}, new HttpHelper.OnErrorListener() {

						@Override
						public void onError(Object error) {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
								showMessage("网络异常,请检查网络设置");
							}
						}
					});
					break;
				
				case 313:
					// Code 313 is reached only from case 315, and it needs the access token and
					// openId that case 311 stored in wxAuthInfo.
					WxHttpHelper.request(HomeActivity.this, wxUserInfoUrl, new WxHttpHelper.OnSuccessListener() {

						@Override
						public void onSuccess(Object result) {
							String wxUserInfoJson = result.toString();
							if (!TextUtils.isEmpty(wxUserInfoJson)) {
								wxUserInfo = JsonParser.parseUserInfo(wxUserInfoJson);
								if (wxUserInfo != null) {
									if (!TextUtils.isEmpty(UILApplication.unionId)) {
										// The registration URL carries the nickname, unionId and
										// head image URL from the user-info reply. Code 314 then
										// performs the registration.
										wxAppRegisterUrl = "http://h5.app.example//bank/dis/prepose.action?corpCode=1111&channelCode=2222&transCode=MUSR02&userSource=2&funType=appWxUserRegister&nickname=" + wxUserInfo.getNickname() + "&unionid=" + UILApplication.unionId + "&headimgurl=" + wxUserInfo.getHeadImgUrl();
										// 请求微信注册接口
										messageHandler.sendEmptyMessage(314);
									}
								}
							}

						}
					}, new WxHttpHelper.OnErrorListener() {

						@Override
						public void onError(Object error) {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
								showMessage("网络异常,请检查网络设置");
							}
						}
					}, wxAuthInfo.getAccessToken(), wxAuthInfo.getOpenId());
					break;
				
				case 314:
					// After a reply containing "000000", the whole reply is passed to the page's
					// "loginUserInfo" handler. If parsing fails, null is passed instead.
					HttpHelper.request(HomeActivity.this, wxAppRegisterUrl, new HttpHelper.OnSuccessListener() {

						@Override
						public void onSuccess(Object result) {
							String wxAppRegisterJson = result.toString();
							if (wxAppRegisterJson.contains("000000")) {
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject(wxAppRegisterJson);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								bridge.callHandler("loginUserInfo", jsonObject, new BridgeWebViewClient.ResponseCallback() {

									@Override
									public void callback(Object data) {
									}
								});
							}
						}
					}, new HttpHelper.OnErrorListener() {

						@Override
						public void onError(Object error) {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
								showMessage("网络异常,请检查网络设置");
							}
						}
					});
					break;
				case 315:
					// Code 315 asks whether this unionId is already registered. If it is, the page
					// receives the login info at once. If not, the chain continues through 313,
					// which fetches the WeChat profile, and then 314, which registers it.
					HttpHelper.request(HomeActivity.this, userRegisterUrl, new HttpHelper.OnSuccessListener() {

						@Override
						public void onSuccess(Object result) {
							String userInfoJson = result.toString();
							if (userInfoJson.contains("000000")) {
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject(userInfoJson);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								bridge.callHandler("loginUserInfo", jsonObject, new BridgeWebViewClient.ResponseCallback() {

									@Override
									public void callback(Object data) {

									}
								});
							} else {
								wxUserInfoUrl = "https://api.weixin.qq.com/sns/userinfo";
								// 请求微信用户信息接口
								messageHandler.sendEmptyMessage(313);
							}
						}
					}, new HttpHelper.OnErrorListener() {

						@Override
						public void onError(Object error) {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
								showMessage("网络异常,请检查网络设置");
							}
						}
					});
					break;
			
				default:
					break;
			}
		}
	};
	
	/**
	 * Static so that other classes can set it. A non-empty value is loaded on the next onResume
	 * and then cleared.
	 */
	public static String pendingUrl = "";
	private String configUrl;
	private String accessTokenUrl;
	private String wxUserInfoUrl;
	private String wxAppRegisterUrl;
	private String userRegisterUrl;
	private WebView webView;
	/**
	 * The page shown by setupWebView. If it is null, the default home page is loaded.
	 */
	private String url;
	private WebViewBridgeClient bridge;
	/**
	 * 1 means an order payment and 2 means a recharge. Bridge handlers set it before posting, and
	 * cases 1 and 620 read it.
	 */
	private int paymentType;
	private String outContext;
	private String despostId;
	private String totalMoney;
	private String orderId;
	private String payId;
	private String tradeType;
	private String faceAmount;
	private String giveAmount;
	private String orderPrice;
	private String rechargeModeId;
	private String rechargeOrderId;
	private String bindIp;
	/**
	 * The page has 10000 ms (10 s) after onPageStarted to reach full progress before the error
	 * page replaces it.
	 */
	private long timeoutMillis = 10000;
	private Timer timeoutTimer;
	private WxUserInfo wxUserInfo;
	private WxAccessToken wxAuthInfo;
	private long firstBackTime = 0;
	private long secondBackTime = 0;
	private long backPressInterval = 0;
	/**
	 * Counts back presses for onBackPressed's double-press exit. It is reset only when the two
	 * presses are too far apart.
	 */
	private int backPressCount;
	private Dialog loadingDialog;
	private ShareUtil shareUtil;
	/**
	 * Set by every setupWebView call. Case 1 checks it before reloading, and "rechargePayment"
	 * uses it as the toast context.
	 */
	public static HomeActivity activeInstance;
	
	/**
	 * Filled by the "getVersion" handler. It stays empty if the package lookup fails.
	 */
	private String versionName = "";

	/**
	 * Builds the business-content JSON with a fixed 30-minute timeout and product code. Case 120
	 * passes its order fields in the order body, amount, trade number, subject.
	 */
	private String buildAlipayOrderJson(String body, String totalFee, String partnerOutTradeNo, String subject) throws JSONException {
		JSONObject bodyJSON = new JSONObject();
		bodyJSON.put("timeout_express", "30m");
		bodyJSON.put("product_code", "QUICK_MSECURITY_PAY");
		bodyJSON.put("total_amount", totalFee);
		bodyJSON.put("subject", subject);
		bodyJSON.put("body", body);
		bodyJSON.put("out_trade_no", partnerOutTradeNo);
		return bodyJSON.toString();
	}

	//判断手机是否安装微信app方法
	public static boolean isWeChatInstalled(Context context) {
		PackageManager manager = context.getPackageManager();
		List<PackageInfo> infoList = manager.getInstalledPackages(0);
		if (infoList != null) {
			for (int i = 0; i < infoList.size(); i++) {
				String pn = infoList.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Called from onCreate after setupWebView. It posts 200 so the config request runs from the
	 * handler.
	 */
	private void loadConfigUrl() {
		configUrl = Urls.CONFIG_URL;
		messageHandler.sendEmptyMessage(200);
	}
	
	/**
	 * Each call finds the same view again, reapplies the settings, loads a page and attaches a new
	 * bridge client. JavaScript must be enabled for the bridge to reach the page.
	 */
	public void setupWebView() {
		activeInstance = this;
		webView = findViewById(R.id.distributor_web_view);
		WebSettings settings = webView.getSettings();
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.setWebChromeClient(new WebChromeClientWrapper(new WebChromeClient()) {
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
			
		});
		if (this.url == null) {
			this.url = "http://h5.app.example/home?isApp=true";
		}
		configUrl = Urls.CONFIG_URL;
		// Without WeChat installed, the bundled error page with type=1 is loaded instead of the
		// app page. This is the same page used for load errors and timeouts.
		if (isWeChatInstalled(this)) {
			webView.loadUrl(this.url);
		} else {
			webView.loadUrl("file:///android_asset/error/no-network.html?type=1");
		}
		// A new client replaces the earlier one, so handlers are registered again on every reload.
		bridge = new WebViewBridgeClient(webView);
		bridge.init();
		webView.setWebViewClient(bridge);
	}

	/**
	 * Routes named calls from the page to native code, and times out slow page loads. The handler
	 * given to the superclass answers with a fixed string.
	 */
	class WebViewBridgeClient extends BridgeWebViewClient {
		
		public WebViewBridgeClient(WebView view) {
			super(view, new BridgeHandler() {
				
				@Override
				public void handle(Object data, ResponseCallback responseCallback) {
					responseCallback.callback("Response for message from ObjC!");
				}
				
			});
			init();
			// 返回
			registerHandler("closeActivity", new BridgeHandler() {
				
				@Override
				public void handle(Object data, ResponseCallback responseCallback) {
					finish();
				}
				
			});
			// 二维码
			registerHandler("scan", new BridgeHandler() {
				
				@Override
				public void handle(Object data, ResponseCallback responseCallback) {
					messageHandler.sendEmptyMessage(121);
				}

			});
			
			registerHandler("share", new BridgeHandler() {
				
				@Override
				public void handle(Object data, ResponseCallback responseCallback) {
					Message msg = messageHandler.obtainMessage();
					msg.what = 213;
					msg.obj = data;
					messageHandler.sendMessage(msg);
				}
				
			});

			//手机码
			registerHandler("responseUUID", new BridgeHandler() {
				
				@Override
				public void handle(Object data, ResponseCallback responseCallback) {
					// Replies to the page with a JSON string of the form {"uuid": deviceId}.
					String deviceId = CommonUtils.getDeviceId(HomeActivity.this);
					JSONObject json = new JSONObject();
					try {
						json.put("uuid", deviceId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					responseCallback.callback(json.toString());
				}

			});

			//微信登录
			registerHandler("weChatLogin", new BridgeHandler() {
				
				@Override
				public void handle(Object data, ResponseCallback responseCallback) {
					// Sends the WeChat auth request. The returned code is read from
					// UILApplication.wxCode in onResume, which starts the login chain at 311.
					if (isWeChatInstalled(HomeActivity.this)) {
						SendAuth.Req req = new SendAuth.Req();
						req.scope = "snsapi_userinfo";
						req.state = "wechat_sdk_demo_test";
						UILApplication.wxApi.sendReq(req);
					} else {
						Toast.makeText(HomeActivity.this, "在您的手机上未检测到微信！", Toast.LENGTH_SHORT).show();
					}
					
				}

			});
			
			registerHandler("netRefresh", new BridgeHandler() {
				
				@Override
				public void handle(Object data, ResponseCallback responseCallback) {
					messageHandler.sendEmptyMessage(214);
				}
				
			});
			
			registerHandler("netTimeOut", new BridgeHandler() {
				
				@Override
				public void handle(Object data, ResponseCallback responseCallback) {
					messageHandler.sendEmptyMessage(215);
				}
				
			});
			
			registerHandler("isApp", new BridgeHandler() {
				
				@Override
				public void handle(Object data, ResponseCallback responseCallback) {
					responseCallback.callback("true");
				}
				
			});
			
			registerHandler("service", new BridgeHandler() {
				
				@Override
				public void handle(Object data, ResponseCallback responseCallback) {
					Intent intent = new Intent(HomeActivity.this, ActivityLianXiKeFu.class);
					startActivity(intent);
				}
			});

			registerHandler("getVersion", new BridgeHandler() {
				
				@Override
				public void handle(Object data, ResponseCallback responseCallback) {
					// Replies with a JSONObject, not a string, holding "android" and the version
					// name, which is empty if the lookup failed.
					PackageManager manager = getPackageManager();
					try {
						PackageInfo pkInfo = manager.getPackageInfo(getPackageName(), 0);
						versionName = pkInfo.versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					JSONObject json = new JSONObject();
					try {
						json.put("os", "android");
						json.put("version", versionName);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					responseCallback.callback(json);
				}

			});

			registerHandler("onlineSubPay", new BridgeHandler() {
				
				@Override
				public void handle(Object data, ResponseCallback responseCallback) {
					Message msg = messageHandler.obtainMessage();
					msg.what = 122;
					// Marks an order payment and forwards the page data unchanged as the order
					// JSON for case 122.
					paymentType = 1;
					msg.obj = data.toString();
					messageHandler.sendMessage(msg);
				}

			});

			registerHandler("weChatPayment", new BridgeHandler() {
				
				@Override
				public void handle(Object data, ResponseCallback responseCallback) {
					Message msg = messageHandler.obtainMessage();
					msg.what = 620;
					JSONObject json = null;
					try {
						json = new JSONObject(data.toString());
						// All four keys are required. If one is missing, the handler logs the
						// exception and returns without posting, so no payment starts.
						payId = json.getString("id");
						orderId = json.getString("orderId");
						orderPrice = json.getString("totalMoney");
						bindIp = json.getString("bingIp");
						paymentType = 1;
						msg.obj = data.toString();
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
					messageHandler.sendMessage(msg);
				}

			});

			registerHandler("rechargePayment", new BridgeHandler() {
				
				@Override
				public void handle(Object data, ResponseCallback responseCallback) {
					Message msg = messageHandler.obtainMessage();
					JSONObject json = null;
					try {
						json = new JSONObject(data.toString());
						tradeType = json.get("tradeType").toString();
						faceAmount = json.get("faceAmount").toString();
						// The optional keys are detected by a substring search of the raw data. A
						// missing giveAsAmount becomes "0" and a missing rechargeModeId becomes
						// empty.
						rechargeModeId = data.toString().contains("rechargeModeId") ? json.get("rechargeModeId").toString() : "";
						giveAmount = data.toString().contains("giveAsAmount") ? json.get("giveAsAmount").toString() : "0";
						rechargeOrderId = json.getString("orderId");
						bindIp = json.getString("bingIp");
						outContext = json.getString("out_context");
						despostId = json.getString("despostid");
						// The amount charged is the face amount. giveAmount is not added to it.
						totalMoney = faceAmount;
						paymentType = 2;
						JSONObject content = new JSONObject();
						content.put("out_context", outContext);
						content.put("despostid", despostId);
						content.put("totalMoney", totalMoney);
						content.put("orderId", rechargeOrderId);
						// Trade type "1" goes to Alipay through 122 and "6" goes to WeChat through
						// 620. Any other type shows a toast, and the message sent afterwards keeps
						// what 0, which the handler's default case ignores.
						if ("1".equals(tradeType)) {
							// 支付宝
							msg.what = 122;
							msg.obj = content.toString();
						} else if ("6".equals(tradeType)) {
							// 微信
							msg.what = 620;
							msg.obj = content.toString();
						} else {
							Toast.makeText(activeInstance, "支付方式有误！", Toast.LENGTH_SHORT).show();
						}
						messageHandler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});
			
			registerHandler("call", new BridgeHandler() {
				
				@Override
				public void handle(Object data, ResponseCallback responseCallback) {
					try {
						String phoneNumber = data.toString();
						// ACTION_CALL dials at once and needs the call permission. Any exception
						// it throws is caught and only logged.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Every load error replaces the page with the bundled error page, type=1.
			String errorPage = "file:///android_asset/error/no-network.html?type=1";
			view.loadUrl(errorPage);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Stops the timeout started in onPageStarted once the page has finished.
			timeoutTimer.cancel();
			timeoutTimer.purge();
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("Timeout", "onPageStarted...........");
			super.onPageStarted(view, url, favicon);
			// A previous timer is cancelled so that only the latest page load can trigger the
			// timeout.
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
			}
			timeoutTimer = new Timer();
			TimerTask timeoutTask = new TimerTask() {

				@Override
				public void run() {
					// TimerTask runs on the Timer's own thread, so the check is moved to the UI
					// thread, where WebView may be used.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (WebViewBridgeClient.this.webView.getProgress() < 100) {
								Log.d("Timeout", "timeout...........");
								timeoutTimer.cancel();
								timeoutTimer.purge();
								WebViewBridgeClient.this.webView.loadUrl("file:///android_asset/error/no-network.html?type=1");
							}
						}

					});
				}
				
			};
			// For example, a page still below 100% progress 10 s after it started is replaced by
			// the error page.
			timeoutTimer.schedule(timeoutTask, timeoutMillis);
		}
		
	}

	// 二维码返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1, the QR scan started by case 121, is handled here.
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					String scanned = bundle.getString("url");
					// A scanned URL is loaded only if it starts with the app's own host prefix.
					// Any other result is ignored.
					if (scanned != null && scanned.startsWith("http://h5.app.example/")) {
						url = scanned;
						setupWebView();
					}
				}
				break;
			default:
				break;
		}
	}
	
	 @Override
	 public void onBackPressed() {
		 // For example, a press at t=0 goes back in the WebView, and a press at t=600 ms leaves
		 // the activity. If the second press comes at t=1500 ms instead, the counter is reset to 0
		 // and the page goes back, so the next press counts as the first again.
		 backPressCount++;
		 if (backPressCount == 1) {
			 firstBackTime = System.currentTimeMillis();
			 webView.goBack();
		 }
		 if (backPressCount == 2) {
			 secondBackTime = System.currentTimeMillis();
			 backPressInterval = secondBackTime - firstBackTime;
			 if (backPressInterval < 1000) {
				 super.onBackPressed();
			 } else {
				 backPressCount = 0;
				 firstBackTime = 0;
				 secondBackTime = 0;
				 backPressInterval = 0;
				 webView.goBack();
			 }
		 }
	 }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// From Lollipop on, the layout extends under a transparent status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			View decorView = getWindow().getDecorView();
			int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			decorView.setSystemUiVisibility(option);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
		setContentView(R.layout.activity_main);
		// shareUtil is created before setupWebView, so it exists by the time the "share" handler
		// posts 213.
		shareUtil = new ShareUtil();
		setupWebView();
		loadConfigUrl();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loads a URL that other code left in pendingUrl, then clears it so it is loaded only
		// once.
		if (!pendingUrl.equals("")) {
			url = pendingUrl;
			setupWebView();
			pendingUrl = "";
		}
		if (!TextUtils.isEmpty(UILApplication.wxCode)) {
			// The code saved after the WeChat login is exchanged for an access token through case
			// 311. It is cleared right after posting, so each code starts the chain only once.
			accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?grant_type=authorization_code&appid=" + UILApplication.wxAppId + "&secret=" + UILApplication.wxAppSecret + "&code=" + UILApplication.wxCode;
			// 请求授权access_token
			messageHandler.sendEmptyMessage(311);
			UILApplication.wxCode = "";
		}
	}

}
