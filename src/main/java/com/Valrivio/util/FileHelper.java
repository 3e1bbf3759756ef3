/*
 * Reads and writes whole text files as UTF-8, logging I/O failures instead of throwing them;
 * writeFile creates missing parent folders and replaces any existing file.
 */
package com.Valrivio.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes text files in UTF-8.
 */
public class FileHelper {

	public static void writeFile(String path, String text) {
		try {
			new File(path).getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(path);
			fos.write(text.getBytes("utf-8"));
			fos.close();
		} catch (IOException e) {
			Log.i("FileHelper", "write failed: " + path, e);
		}
	}

	/** The file's text, or null when it can't be read. */
	public static String readFile(String path) {
		try {
			FileInputStream fis = new FileInputStream(path);
			// The buffer is sized to the file's length at this moment.
			byte[] data = new byte[(int) new File(path).length()];
			int off = 0;
			int len;
			// A single read may return fewer bytes than asked, so reading repeats until the buffer
			// is full or the stream ends.
			while (off < data.length && (len = fis.read(data, off, data.length - off)) != -1) {
				off += len;
			}
			fis.close();
			// Decodes only the bytes actually read, so a file that shrank in between does not
			// leave trailing zeros.
			return new String(data, 0, off, "utf-8");
		} catch (IOException e) {
			Log.i("FileHelper", "read failed: " + path, e);
			return null;
		}
	}
}
