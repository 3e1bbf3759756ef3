package com.Valrivio.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's folder on external storage.
 */
public class FileManager {

	/** The app's folder, ending in '/'. */
	public static String getSaveFilePath() {
		return Environment.getExternalStorageDirectory().getPath() + "/tourist/";
	}

	/** Writes bitmap as a JPEG to the save path's folder/name; a null bitmap writes nothing. */
	public static void saveImage(Bitmap bitmap, String folder, String name) {
		if (bitmap == null) {
			return;
		}
		File dir = new File(getSaveFilePath() + folder);
		dir.mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(new File(dir, name));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (IOException e) {
			Log.i("FileManager", "save failed: " + name, e);
		}
	}
}
