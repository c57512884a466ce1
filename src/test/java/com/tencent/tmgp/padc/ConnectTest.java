/*
 * Runs the HTTP manager and the activity's background downloader against a real HttpServer on a
 * free loopback port. The single handler answers by path. /missing always gives 404 and logs when
 * it was hit. /slow/ paths hold each request 300 ms while counting how many overlap. Any other
 * path echoes the method, path and body. Tests start requests by numeric id and poll until a
 * response for that id is stored.
 */
package com.tencent.tmgp.padc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tmgp.padc.connect.HttpConnectionManager;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** HTTP requests and the background downloader, against a server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	private AppActivity activity;
	private HttpServer server;
	private String base;
	/**
	 * Arrival times, in System.nanoTime units, of each /missing request; server threads write them
	 * while the test thread reads them, hence the concurrent list.
	 */
	private final List<Long> missingHits = new CopyOnWriteArrayList<>();
	/**
	 * How many /slow/ requests are inside the handler at this moment.
	 */
	private final AtomicInteger slowNow = new AtomicInteger();
	/**
	 * The highest value slowNow has ever reached.
	 */
	private final AtomicInteger slowMost = new AtomicInteger();

	@Before
	public void start() throws Exception {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Port 0 lets the system choose a free port, which is read back below to build base; a
		// backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/missing")) {
				missingHits.add(System.nanoTime());
				reply(exchange, 404, "no such file");
			} else if (path.startsWith("/slow/")) {
				// Counts this request in, then keeps the larger of the old peak and the new count:
				// with three in flight, a fourth arrival makes incrementAndGet return 4, which
				// replaces 3.
				slowMost.accumulateAndGet(slowNow.incrementAndGet(), Math::max);
				try {
					// Holding each request for 300 ms keeps the downloads overlapping, so the peak
					// shows how many the client runs together.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the thread's owner can still see it.
					Thread.currentThread().interrupt();
				}
				slowNow.decrementAndGet();
				reply(exchange, 200, path);
			} else {
				// A GET has an empty body, so its echo ends with the space after the path, as in
				// "GET /get ".
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				reply(exchange, 200, exchange.getRequestMethod() + " " + path + " " + body);
			}
		});
		// Without an executor, HttpServer runs handlers one at a time on its dispatcher thread,
		// which would cap the measured peak at 1.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		// Runs after every test, so a download list built in one test is freed before the next
		// test builds its own; stop(0) then closes the server without waiting for open exchanges.
		AppActivity.cBGDLMAN_freeList();
		server.stop(0);
	}

	private static void reply(HttpExchange exchange, int code, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// The length is sent up front; an empty body would give length 0, which HttpServer takes
		// as chunked with no fixed length.
		exchange.sendResponseHeaders(code, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/**
	 * Polls every 20 ms and fails with "timed out" once 15 s pass without the condition holding.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Waits until a response is stored under the id, then decodes its body as UTF-8; an empty body
	 * gives "".
	 */
	private static String response(int id) throws InterruptedException {
		waitFor(() -> HttpConnectionManager.existsResponseData(id));
		return new String(HttpConnectionManager.getResponseBody(id), StandardCharsets.UTF_8);
	}

	@Test
	public void getPostAndAssetRequests() throws Exception {
		// A null body makes the request a GET; a string body, as in the next request, makes it a
		// POST sent as is.
		HttpConnectionManager.startConnect(1, base + "/get", null);
		assertEquals("GET /get ", response(1));
		assertEquals(200, HttpConnectionManager.getResponseCode(1));

		HttpConnectionManager.startConnect(2, base + "/post", "a=1&b=2");
		assertEquals("POST /post a=1&b=2", response(2));

		// An asset URL never reaches the server: the body is the test asset file's text, and the
		// code is the asset response's fixed 200.
		HttpConnectionManager.startConnect(3, "http://asset://hello.txt", null);
		assertEquals("asset body\n", response(3));
		assertEquals(200, HttpConnectionManager.getResponseCode(3));

		// An error status still delivers its body, and the code is the server's 404, not 0.
		HttpConnectionManager.startConnect(5, base + "/missing", null);
		assertEquals("no such file", response(5));
		assertEquals(404, HttpConnectionManager.getResponseCode(5));

		// Once removed, the id reads as unknown, and an unknown id's code is 0.
		HttpConnectionManager.removeResponseData(1);
		assertFalse(HttpConnectionManager.existsResponseData(1));
		assertEquals(0, HttpConnectionManager.getResponseCode(1));
	}

	@Test
	public void refusedConnectionGivesCodeZeroAndEmptyBody() throws Exception {
		int port;
		// Binding port 0 and closing the socket at once leaves a port that nothing listens on, so
		// the connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		HttpConnectionManager.startConnect(4, "http://127.0.0.1:" + port + "/", null);
		// A refused connection still stores a response, so the wait ends; that response has code 0
		// and an empty body.
		assertEquals("", response(4));
		assertEquals(0, HttpConnectionManager.getResponseCode(4));
	}

	@Test
	public void networkStateAndUrlEncoding() {
		ShadowConnectivityManager connectivity = shadowOf(activity.getSystemService(ConnectivityManager.class));
		// With mobile and Wi-Fi both disconnected, no network counts as enabled.
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(HttpConnectionManager.isEnableNetwork());
		// One connected network is enough.
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(HttpConnectionManager.isEnableNetwork());
		// A device without a mobile radio has no mobile network info.
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// A missing mobile entry must not throw, and the connected Wi-Fi still counts.
		assertTrue(HttpConnectionManager.isEnableNetwork());

		// Spaces become '+', '&' becomes %26, and ü (U+00FC) is encoded as its two UTF-8 bytes,
		// %C3%BC.
		assertEquals("a+b%26%C3%BC", HttpConnectionManager._izHttpGetURLEncode("a b&\u00FC"));
	}

	@Test
	public void downloadsSoundAndExternalFilesWithTheirTimes() throws Exception {
		// Before any list exists, the estimate is -1.
		assertEquals(-1f, AppActivity.cBGDLMAN_getEstimatedSeconds(), 0f);
		AppActivity.cBGDLMAN_buildList(2);
		// The first argument picks the target, as the checks below show: 3 saves into the
		// documents folder, and 1 saves under the mount folder with its subfolders dl/dir in
		// place.
		AppActivity.cBGDLMAN_addDownload(3, 1, base + "/snd.bin", "snd.bin", 1000, 14, (short) 0);
		AppActivity.cBGDLMAN_addDownload(1, 2, base + "/ext.bin", "dl/dir/ext.bin", 2000, 14, (short) 0);

		// The wait needs both the file count and the remaining fraction at zero.
		waitFor(() -> AppActivity.cBGDLMAN_getLeftFiles() == 0 && AppActivity.cBGDLMAN_getLeftPercentf() == 0f);

		String sound = AppActivity._izFileGetPathDoc("snd.bin");
		assertArrayEquals("GET /snd.bin ".getBytes(), Files.readAllBytes(new File(sound).toPath()));
		// The time argument comes back multiplied by 60: 1000 gives 60000.0 and 2000 gives
		// 120000.0.
		assertEquals(1000 * 60.0, AppActivity._izFileGetFileModTime(sound), 0.0);
		String external = activity.getMountSD() + "dl/dir/ext.bin";
		assertArrayEquals("GET /ext.bin ".getBytes(), Files.readAllBytes(new File(external).toPath()));
		assertEquals(2000 * 60.0, AppActivity._izFileGetFileModTime(external), 0.0);
	}

	@Test
	public void atMostFourDownloadsRunAtOnce() throws Exception {
		AppActivity.cBGDLMAN_buildList(8);
		for (int i = 0; i < 8; i++) {
			// Eight downloads of 300 ms each, all queued before any finishes.
			AppActivity.cBGDLMAN_addDownload(1, i, base + "/slow/" + i, "slow/" + i, 0, 5, (short) 0);
		}
		waitFor(() -> AppActivity.cBGDLMAN_getLeftFiles() == 0 && AppActivity.cBGDLMAN_getLeftPercentf() == 0f);
		// A peak of exactly 4 means four did overlap, and a fifth never started while four were
		// running.
		assertEquals(4, slowMost.get());
	}

	@Test
	public void failingDownloadIsRetriedAfterAPauseAndNotFinished() throws Exception {
		AppActivity.cBGDLMAN_buildList(1);
		// The server answers /missing with 404 every time, so this download never succeeds.
		AppActivity.cBGDLMAN_addDownload(1, 1, base + "/missing", "missing.bin", 0, 10, (short) 0);

		waitFor(() -> missingHits.size() >= 2);
		// Nanoseconds divided by 1e6 give milliseconds, so the second try must come at least 2500
		// ms after the first.
		assertTrue((missingHits.get(1) - missingHits.get(0)) / 1e6 >= 2500);
		// The failed file still counts as left, the remaining fraction stays at the whole 1, and
		// no file is written under the mount folder.
		assertEquals(1, AppActivity.cBGDLMAN_getLeftFiles());
		assertEquals(1f, AppActivity.cBGDLMAN_getLeftPercentf(), 0f);
		assertFalse(new File(activity.getMountSD() + "missing.bin").exists());
	}
}
