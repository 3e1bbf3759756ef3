/*
 * Builds a URL-encoded form from a map, posts it with fixed timeouts and reads the whole reply as
 * text in the same charset, turning any non-200 status or I/O failure into null.
 */
package com.Valrivio.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form requests to the app's server.
 */
public class HttpUtil {

	/**
	 * Posts params as an application/x-www-form-urlencoded form, each field encoded in charset.
	 * 
	 * @return the reply's body, or null when the request fails
	 */
	public static String queryStringForPost(String url, Map<String, String> params, String charset) {
		try {
			StringBuilder form = new StringBuilder();
			// Fields are joined in the map's iteration order with '&' between them, for example
			// {"a": "1 2"} in UTF-8 gives "a=1+2"; an empty map posts an empty body.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
						.append(URLEncoder.encode(entry.getValue(), charset));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + charset);
			OutputStream os = conn.getOutputStream();
			os.write(form.toString().getBytes(charset));
			os.close();
			// Any status other than 200, including other 2xx codes, gives null without reading the
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			is.close();
			conn.disconnect();
			return body.toString(charset);
		} catch (IOException e) {
			Log.i("HttpUtil", "post failed: " + url, e);
			return null;
		}
	}
}
