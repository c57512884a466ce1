/*
 * Builds an asset response from a stream rather than from the connection's reply. Until parse()
 * runs, the getters return 0 and null. parse() reads the stream to its end through the inherited
 * readFromInputStream, then fixes the code at 200.
 */
package com.tencent.tmgp.padc.debug;

import com.tencent.tmgp.padc.connect.HttpConnectionManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Response to an "http://asset://NAME" request: the asset's bytes with code 200, read from the
 * stream HttpConnectionManager opened. The connection is never used, as that URL has no host.
 */
public class DebugHttpResponseData extends HttpConnectionManager.HttpResponseData {
	private int responseCode;
	private byte[] bytes;

	public DebugHttpResponseData(int requestId) {
		super(requestId);
	}

	public void parse(HttpURLConnection http, InputStream in) throws IOException {
		this.bytes = readFromInputStream(in);
		// This is set only after the read succeeds, so an IOException from the read leaves the
		// code at 0 and the body null.
		this.responseCode = HttpURLConnection.HTTP_OK;
	}

	@Override
	public int getResponseCode() {
		return this.responseCode;
	}

	@Override
	public byte[] getResponseBody() {
		return this.bytes;
	}
}
