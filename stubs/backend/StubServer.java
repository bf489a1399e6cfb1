// Stand-in for the site's backend (h5.app.example) and WeChat's web API (api.weixin.qq.com):
// HTTP on 127.0.0.1:80 and HTTPS on :443 (stubs/stub.p12); stubs/hosts points both hosts here.
// Answers only what the app asks; Alipay keys are made at start, registered users kept in memory,
// access_token and userinfo derived from the code and token given.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

	private static final Map<String, JSONObject> users = new ConcurrentHashMap<>();
	private static HttpServer http;
	private static HttpsServer https;
	private static KeyPair alipayKeys;

	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		alipayKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		char[] password = "stubpass".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(new FileInputStream("stubs/stub.p12"), password);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		http.createContext("/", StubServer::handle);
		https.createContext("/", StubServer::handle);
		http.start();
		https.start();
	}

	public static synchronized void stop() {
		http.stop(0);
		https.stop(0);
		http = null;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
		}
		String path = exchange.getRequestURI().getPath();
		String body;
		try {
			body = answer(path.endsWith("prepose.action") ? query.getOrDefault("funcType", query.get("funType")) : path, query);
		} catch (JSONException e) {
			body = null;
		}
		byte[] bytes = String.valueOf(body).getBytes("UTF-8");
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static String answer(String action, Map<String, String> query) throws JSONException {
		JSONObject ok = new JSONObject().put("code", "000000");
		String unionId = query.get("unionid");
		String code = query.get("code");
		String token = query.getOrDefault("access_token", "");
		switch (String.valueOf(action)) {
			case "shareConfig":
				return ok.put("title", "运输出行").put("content", "下载运输 App, 购票更方便").put("link", "http://h5.app.example/download").put("imageUrl", "http://h5.app.example/logo.png").toString();
			case "findKeys":
				return ok.put("formatPrivateKey", Base64.getEncoder().encodeToString(alipayKeys.getPrivate().getEncoded())).put("publicKey", Base64.getEncoder().encodeToString(alipayKeys.getPublic().getEncoded())).put("seller", "pay@h5.app.example").put("pID", "2088000000000001").toString();
			case "findPrepayId":
				return ok.put("content", new JSONObject().put("appid", "wxstubappid").put("partnerid", "1230000001").put("prepay_id", "wx" + query.get("orderId") + System.nanoTime()).put("package", "Sign=WXPay").put("noncestr", UUID.randomUUID().toString().replace("-", "")).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).toString()).toString();
			case "appWxUserRegister":
				users.put(unionId, new JSONObject().put("unionid", unionId).put("nickname", query.get("nickname")).put("headimgurl", query.get("headimgurl")));
				// fall through: answer as a registered user
			case "valifyWxUserRegister":
				JSONObject user = unionId == null ? null : users.get(unionId);
				return user == null ? "{\"code\":\"100404\",\"msg\":\"用户未注册\"}" : new JSONObject(user.toString()).put("code", "000000").toString();
			// Unlike WeChat's API, which also requires a valid appid, secret and grant_type, this
			// stub ignores those and issues a token for any code, deriving access_token, openid
			// and unionid from the code.
			case "/sns/oauth2/access_token":
				return code == null ? "{\"errcode\":40029}" : new JSONObject().put("access_token", "AT" + code).put("openid", "OID" + code).put("unionid", "UID" + code).put("expires_in", 7200).toString();
			// WeChat checks that the access_token is one it issued; this stub accepts any token
			// starting with AT and derives unionid from the rest.
			case "/sns/userinfo":
				String openId = query.get("openid");
				return !token.startsWith("AT") || openId == null ? "{\"errcode\":40001}" : new JSONObject().put("openid", openId).put("nickname", "wx" + openId).put("headimgurl", "http://h5.app.example/head/" + openId + ".png").put("unionid", "UID" + token.substring(2)).toString();
			default:
				return null;
		}
	}
}
