/*
 * Runs HTTP requests on background threads and keeps each result in a concurrent map keyed by a
 * caller-chosen request id, so callers poll for completion instead of blocking. startConnect
 * starts a thread that calls connect, which builds an HttpURLConnection (POST when a body is
 * given, GET otherwise), writes the body and reads the reply into an HttpResponseData. Addresses
 * with the asset prefix are answered from a bundled asset instead of the network. Any exception
 * becomes a result with code 0 and an empty body, so a finished request always leaves an entry.
 * Callers poll existsResponseData, read the code and body, then call removeResponseData, the only
 * place entries are deleted.
 */
package com.tencent.tmgp.padc.connect;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.tmgp.padc.AppActivity;
import com.tencent.tmgp.padc.debug.DebugHttpResponseData;
import com.tencent.tmgp.padc.debug.DebugTrace;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class HttpConnectionManager {
	public static final boolean SHOW_LOG = false;
	private static final int TIME_OUT = 20 * 1000;
	/**
	 * Created eagerly when the class loads; every static helper below reaches the map through this
	 * one object.
	 */
	private static final HttpConnectionManager instance = new HttpConnectionManager();

	public final String USE_CHARSET = "utf-8";

	// リクエスト毎のレスポンスデータ
	private ConcurrentHashMap<Integer, HttpResponseData> responseDataMap;

	/**
	 * The map is concurrent because worker threads put results while the caller's thread checks,
	 * reads and removes them.
	 */
	private HttpConnectionManager() {
		responseDataMap = new ConcurrentHashMap<Integer, HttpResponseData>();
	}

	public static final HttpConnectionManager getInstance() {
		return instance;
	}

	/**
	 * Returns null while the request is still running or after its entry was removed; the public
	 * getters turn null into 0 or an empty array.
	 */
	private HttpResponseData getResponseData(int requestId) {
		return this.responseDataMap.get(requestId);
	}

	// コネクション接続
	public void startConnectThread(final int requestId, final String address, final String postBuff,
			final boolean useGZip, final String userAgent) {
		// Each request gets its own new thread with no pooling, so nothing here limits how many
		// run at once.
		new Thread(new Runnable() {
			public void run() {
				HttpResponseData responseData = HttpConnectionManager.this.connect(requestId, address, postBuff,
						useGZip, userAgent);
				// Stored under the id passed in, so a second request reusing an id replaces an
				// earlier result that was not yet removed.
				HttpConnectionManager.this.responseDataMap.put(responseData.getRequestId(), responseData);
			}
		}).start();
	}

	/**
	 * Also called directly on the caller's thread by cDOWNLOADER, in which case the result is
	 * returned and never stored in the map.
	 */
	HttpResponseData connect(int requestId, String address, String postBuff, boolean useGZip, String userAgent) {
		HttpURLConnection http = null;
		HttpResponseData responseData;

		try {
			DebugTrace.d("connect : " + address + " post[" + postBuff + "]");

			URL url = new URL(address);
			http = (HttpURLConnection) url.openConnection();

			// HttpURLConnectionの設定
			if (postBuff != null && postBuff.length() > 0) {
				// POSTの時
				http.setRequestMethod("POST");
				// Output must be enabled before getOutputStream is called below, or writing the
				// body fails.
				http.setDoOutput(true);
			} else {
				// GET requestMethod
				http.setRequestMethod("GET");
			}

			String enpua = new String(userAgent.getBytes(USE_CHARSET), USE_CHARSET);
			http.setRequestProperty("User-Agent", enpua);
			http.setRequestProperty("Accept-Charset", USE_CHARSET);
			http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			if (useGZip)
				http.setRequestProperty("Accept-Encoding", "gzip");
			else
				http.setRequestProperty("Accept-Encoding", "");

			// connectionのオプション設定
			http.setConnectTimeout(TIME_OUT);
			// 20 000 ms applies separately to opening the connection and to each blocking read.
			http.setReadTimeout(TIME_OUT);
			http.setInstanceFollowRedirects(true);

			// POSTデータ書き込み
			if (postBuff != null && postBuff.length() > 0) {
				String enpbuff = new String(postBuff.getBytes(USE_CHARSET), USE_CHARSET);
				// PrintStream encodes the string with the platform default charset when printing,
				// and closing it finishes the request body.
				PrintStream ps = new PrintStream(http.getOutputStream());
				ps.print(enpbuff);
				ps.close();
			}

			// Chooses between reading a packaged asset and a real network exchange.
			boolean isAsset = address.startsWith("http://asset://");
			DebugHttpResponseData debugResponseData;

			// 接続
			if (isAsset) {
				// アセット内のファイルをレスポンスとして読み込む
				AssetManager asset = Cocos2dxActivity.getContext().getAssets();
				debugResponseData = new DebugHttpResponseData(requestId);
				InputStream inputStream = asset.open(http.getURL().toString().substring("http://asset://".length()));
				debugResponseData.parse(http, inputStream);
				responseData = debugResponseData;
			} else {
				// After connecting, parse reads the status, body and headers from this same
				// connection.
				http.connect();
				responseData = new HttpResponseData(requestId);
				DebugTrace.d("responsecode : " + http.getResponseCode());
				responseData.parse(http);
			}

		} catch (Exception e) {
			// Catches every failure, including a bad URL, a null userAgent or a timeout, and turns
			// it into code 0 with an empty body.
			responseData = new HttpResponseData(requestId);
			responseData.setError(e);
		} finally {
			// Safe to disconnect here because parse has already copied the whole body into memory.
			if (http != null) {
				http.disconnect();
			}
		}

		return responseData;
	}

	// ネットワークに接続されているか
	public static boolean isEnableNetwork() {
		// ネットワーク状態取得
		ConnectivityManager conMan = (ConnectivityManager) AppActivity.getContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);

		// Only the mobile and Wi-Fi types are checked; a type the device lacks yields null info,
		// which counts as not connected.
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State mobile = (mobileInfo != null) ? mobileInfo.getState() : null;
		NetworkInfo.State wifi = (wifiInfo != null) ? wifiInfo.getState() : null;

		if (mobile == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTED) {
			return true;
		} else {
			return false;
		}

	}

	// リクエストする
	public static void startConnect(int requestId, final String address, final String postBuff) {
		HttpConnectionManager mn = getInstance();
		// Always sends without gzip and with a fixed user-agent string.
		mn.startConnectThread(requestId, address, postBuff, false, "user-agent");
	}

	// レスポンスデータがあるか
	public static boolean existsResponseData(int requestId) {
		HttpConnectionManager mn = getInstance();

		// Becomes true as soon as the worker stores a result, including an error result with code
		// 0.
		return mn.responseDataMap.containsKey(requestId);
	}

	// レスポンスコード取得
	public static int getResponseCode(int requestId) {
		HttpConnectionManager mn = getInstance();

		HttpResponseData responseData = mn.getResponseData(requestId);
		if (responseData != null) {
			return responseData.getResponseCode();
		} else {
			// 0 is returned both while pending and after a failure; existsResponseData tells the
			// two apart.
			return 0;
		}
	}

	// レスポンス取得
	public static byte[] getResponseBody(int requestId) {
		HttpConnectionManager mn = getInstance();

		HttpResponseData responseData = mn.getResponseData(requestId);
		if (responseData != null) {
			return responseData.getResponseBody();
		} else {
			// A fresh empty array rather than null, so callers can read its length without a
			// check.
			return new byte[0];
		}
	}

	// レスポンスデータ削除
	public static void removeResponseData(int requestId) {
		HttpConnectionManager mn = getInstance();

		// Removing an id that is absent or still running does nothing; a running request's result
		// is still stored when it finishes.
		mn.responseDataMap.remove(Integer.valueOf(requestId));
	}

	// URLエンコード
	public static String _izHttpGetURLEncode(String psrc) {
		// Stays null if encoding throws, and null is then returned to the caller.
		String ret = null;
		try {
			ret = URLEncoder.encode(psrc, "UTF-8");
		} catch (Exception e) {
			DebugTrace.e("HttpConnectionManager", e);
		}
		return ret;
	}

	// 応答
	public static class HttpResponseData {
		/**
		 * Fields keep their defaults until parse or setError fills them in.
		 */
		private int requestId;
		private int responseCode;
		private byte[] bytes;
		private Map<String, List<String>> headers;

		public HttpResponseData(int requestId) {
			this.requestId = requestId;
		}

		// 解析
		public void parse(HttpURLConnection http) throws IOException {
			this.responseCode = http.getResponseCode();
			// Statuses of 400 and above are read from the error stream, e.g. a 404 page body; a
			// null stream gives an empty body.
			InputStream in = (this.responseCode >= 400) ? http.getErrorStream() : http.getInputStream();
			this.bytes = (in != null) ? readFromInputStream(in) : new byte[0];
			// 応答からヘッダーをもらう
			this.headers = http.getHeaderFields();
		}

		// リクエストID
		public int getRequestId() {
			return this.requestId;
		}

		// レスポンスコード
		public int getResponseCode() {
			return this.responseCode;
		}

		// ボディーをもらう
		public byte[] getResponseBody() {
			return this.bytes;
		}

		// レスポンスからヘッダーを受け取る
		public String getHeader(String key) {
			List<String> list = headers.get(key);
			// Only the first value of a repeated header is returned, and an empty string when the
			// header is absent.
			return list != null ? list.get(0) : "";
		}

		// エラー時
		public void setError(Exception e) {
			DebugTrace.e("HttpConnectionManager", e);
			// Code 0 is the failure marker that the getters and cDOWNLOADER rely on.
			this.responseCode = 0;
			this.bytes = new byte[0];
			this.headers = new HashMap<String, List<String>>();
		}

		// レスポンスボディを読み込み
		protected byte[] readFromInputStream(InputStream in) throws IOException {
			BufferedInputStream bin;
			ByteArrayOutputStream baout;

			try {
				bin = new BufferedInputStream(in);
				baout = new ByteArrayOutputStream();

				final int BUFFER_SIZE = 1024 * 256;
				byte[] buffer = new byte[BUFFER_SIZE];
				for (;;) {
					// read returns -1 at end of stream, which ends the loop; data is copied in
					// chunks of up to 256 KiB.
					int readSize = bin.read(buffer);
					if (readSize <= 0)
						break;
					baout.write(buffer, 0, readSize);
				}
				return baout.toByteArray();
			} finally {
				// The source stream is closed even when a read throws.
				in.close();
			}
		}
	}
}
