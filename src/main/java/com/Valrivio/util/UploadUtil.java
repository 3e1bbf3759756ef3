/*
 * Sends one file to a URL as a multipart form with a single part named "file", streaming the file
 * in 4 KB blocks, and returns the status without reading the reply body.
 */
package com.Valrivio.util;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Uploads a file to the app's server.
 */
public class UploadUtil {

	/**
	 * Posts file as multipart/form-data under its own name.
	 * 
	 * @return the HTTP status, or -1 when the request fails
	 */
	public static int uploadFile(File file, String requestURL) {
		// A random boundary is very unlikely to occur inside the file's bytes, which would end the
		// part early.
		String boundary = UUID.randomUUID().toString();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// The part header ends with a blank line, after which the raw file bytes follow.
			dos.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("utf-8"));
			InputStream is = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				dos.write(buffer, 0, len);
			}
			is.close();
			// The closing boundary needs the CRLF before it and "--" after it to end the form.
			dos.write(("\r\n--" + boundary + "--\r\n").getBytes("utf-8"));
			dos.close();
			int code = conn.getResponseCode();
			conn.disconnect();
			return code;
		} catch (IOException e) {
			Log.i("UploadUtil", "upload failed: " + requestURL, e);
			return -1;
		}
	}
}
