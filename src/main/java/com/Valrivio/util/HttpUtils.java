package com.Valrivio.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads from the app's server.
 */
public class HttpUtils {

	/** A GET of url: the body's stream, or null when there is none. */
	public static InputStream getInputStream(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return conn.getInputStream();
		} catch (IOException e) {
			Log.i("HttpUtils", "get failed: " + url, e);
			return null;
		}
	}
}
